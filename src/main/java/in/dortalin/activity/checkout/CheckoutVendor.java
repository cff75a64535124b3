/*
 * Groups the stored cart by vendor and lists each vendor with its item count and discounted total,
 * so the user can pick one store to check out. updateCart rebuilds this list from CartHandler on
 * create and again on every resume. It closes the screen once no vendor remains. Choosing a vendor
 * leads to payment with that vendor id when PrefMgmt reports a login, and to the mobile login
 * screen otherwise.
 */
package in.dortalin.activity.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.adapter.CVAdapter;
import in.dortalin.beans.CVBeans;
import in.dortalin.beans.ProductBean;
import in.dortalin.beans.VendorBean;
import in.dortalin.util.CartHandler;
import in.dortalin.util.MathCal;
import in.dortalin.util.PrefMgmt;

import java.util.ArrayList;
import java.util.List;

public class CheckoutVendor extends AppCompatActivity implements CVAdapter.OnNextClickListener{
    Toolbar toolbar;
    private Context context;
    private RecyclerView vendorlist_rv;
    private List<CVBeans> cvList;
    private CVAdapter adapter;
    private CartHandler cartHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = CheckoutVendor.this;
        setContentView(R.layout.checkout_vendor);
        ((TextView) findViewById(R.id.td_title_tv)).setText("Select Store");
        vendorlist_rv = findViewById(R.id.cv_vendorlist_rv);
        toolbar = findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        cvList = new ArrayList<>();
        cartHandler = CartHandler.getInstance(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        vendorlist_rv.setLayoutManager(linearLayoutManager);
        // Starts the adapter over an empty list; updateCart below supplies the real rows through
        // updateList.
        adapter = new CVAdapter(context, cvList);
        adapter.setOnNextClick(CheckoutVendor.this);
        vendorlist_rv.setAdapter(adapter);
        updateCart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Sets the slide-out animation for the finish that follows the up button.
                overridePendingTransitionExit();
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row per distinct vendor from the stored cart. A row's total sums quantity times
     * the sale price less the discount amount. For example, 2 × 100 with no discount plus 1 × (50
     * − 10), when MathCal returns 10, gives 240. items counts product rows, not units.
     */
    private void updateCart() {
        cvList = new ArrayList<>();
        List<VendorBean> vendorBeansList = cartHandler.getDistinctVendor();
        for (int i = 0; i < vendorBeansList.size(); i++) {

            CVBeans data = new CVBeans();
            data.vendorid = vendorBeansList.get(i).vendor_id;
            List<ProductBean> productBeansList = cartHandler.getItemByVendor(data.vendorid);
            Double total = 0.0;
            for (int j = 0; j < productBeansList.size(); j++) {
                ProductBean productBean = productBeansList.get(j);
                Double s;
                double discnt;
                // An empty discount string skips MathCal and charges the plain sale price.
                if (!productBean.discount.isEmpty()) {
                    discnt = MathCal.getDiscountAmount(productBean.salePrice, productBean.discountType, productBean.discount);
                    s = Double.valueOf(productBean.salePrice) - discnt;
                    s = productBean.quantity * s;

                } else {
                    s = productBean.quantity * Double.parseDouble(productBean.salePrice);

                }
                total = total + s;
            }
            // The total is kept as a raw double; no rounding is done here.
            data.total = total;
            data.items = productBeansList.size();
            cvList.add(data);
        }

        adapter.updateList(cvList);
        // Runs after updateList. With no vendors left, for example after the cart was emptied on
        // another screen, the activity closes instead of showing an empty list.
        if(vendorBeansList.size()==0){
            finish();
            overridePendingTransitionExit();
        }
    }

    @Override
    public void onNextClick(String vendorid) {
        // The chosen vendor id reaches ProcessToPay as the vendorId extra. The login path does not
        // carry it on.
        if(PrefMgmt.getInstance(context).getLogin()){
            startActivity(new Intent(context, ProcessToPay.class).putExtra("vendorId",vendorid).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            overridePendingTransitionEnter();
        }     else {
            startActivity(new Intent(context, MobileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onResume() {
        ((TextView) findViewById(R.id.td_title_tv)).setText("Select Store");
        super.onResume();
        updateCart();
    }
}
