/*
 * Lists the signed-in user's past orders and opens an invoice screen for the order the user taps.
 * onCreate sets up the RecyclerView with an empty OrderHistoryAdapter and a toolbar with an up
 * arrow, then calls getOrderHistory. That method POSTs the user id and access token, parses each
 * order into an OrderBean and passes the new list to the adapter. The request is tagged with the
 * activity, so onDestroy can cancel it and close the progress dialog. Each order's type flag
 * chooses between the subscription invoice and the regular invoice when a row is tapped.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.adapter.OrderHistoryAdapter;
import in.dortalin.beans.OrderBean;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends AppCompatActivity implements OrderHistoryAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private OrderHistoryAdapter adapter;
    private List<OrderBean> list;
    private Context mContext;
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_history);
        mContext=this;
        recyclerView=(RecyclerView) findViewById(R.id.oh_order_rv);
        RecyclerView.LayoutManager manager=new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        // The adapter starts empty and is filled by getOrderHistory's updateList call.
        list=new ArrayList<>();
        adapter=new OrderHistoryAdapter(list,mContext);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // The toolbar shows an up arrow. Its built-in title is hidden, and the heading is set on a
        // TextView in the layout.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_d);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("My Order");

        getOrderHistory();
    }

    private void getOrderHistory()
    {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        // A cancelled dialog only disappears; the request keeps running until it finishes or
        // onDestroy cancels it.
        pd.setCancelable(true);
        pd.show();
        StringRequest request=new StringRequest(Request.Method.POST, ServiceUrl.ORDERHISTORY, s -> {
            try {
                JSONObject object=new JSONObject(s);
                // When success is false, the server's message is shown in a dialog titled "Error".
                boolean isTrue=object.getBoolean("success");
                if(isTrue)
                {
                    // A new list on each success replaces the rows instead of adding to them.
                    list=new ArrayList<>();
                    JSONArray array=object.getJSONArray("list");
                    for(int i=0;i<array.length();i++)
                    {
                        JSONObject orderObject=array.getJSONObject(i);
                        OrderBean bean=new OrderBean();
                        bean.orderid=orderObject.getString("sale_id");
                        bean.productDetails=orderObject.getString("product_details");
                        bean.saleDateTime=orderObject.getString("sale_datetime");
                        bean.grandTotal=orderObject.getString("grand_total");
                        // The payment status is read from the "payment_list" key.
                        bean.paymentStatus=orderObject.getString("payment_list");
                        // A missing or non-boolean "type" throws, and the catch then discards the
                        // whole response, because updateList is never reached for the orders
                        // parsed so far.
                        bean.type=orderObject.getBoolean("type");
                        list.add(bean);
                    }
                    adapter.updateList(list);
                }
                else
                {
                    Constant.displayDialog(object.getString("message"),"Error",mContext);
                }
            }catch (JSONException jsonex)
            {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.","Error",mContext);
            }
            // The dialog is dismissed only if it is still showing, since the user may already have
            // cancelled it.
            if(pd.isShowing())
            {
                pd.dismiss();
            }
        }, volleyError -> {
            Toast.makeText(mContext,"Please try later",Toast.LENGTH_SHORT).show();
            if(pd.isShowing())
            {
                pd.dismiss();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> map=new HashMap<>();
                // The form body carries the user id and access token from PrefMgmt, read when
                // Volley sends the request.
                map.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                map.put("access_token",PrefMgmt.getInstance(mContext).getToken());
                return map;
            }
        };
        // The tag lets onDestroy find and cancel this request with cancelAll(this).
        request.setTag(this);
        AppController.getInstance().getRequestQueue().add(request);
    }

    /**
     * A reply that comes after the screen is gone is dropped, and its progress dialog goes with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        // pd is always set here, because onCreate calls getOrderHistory, which creates it.
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void onItemClick(OrderBean bean) {
        Intent intent = null;
        // A true type means a subscription order, which opens SubscribeProductInvoice. All other
        // orders open InvoiceDetail.
        if(bean.type){
            intent = new Intent(mContext, SubscribeProductInvoice.class);
        }else{
            intent = new Intent(mContext, InvoiceDetail.class);
        }

        // Both invoice screens receive only the order id and the grand total.
        intent.putExtra("orderId", bean.orderid).putExtra("grandTotal",bean.grandTotal);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home. It sets the slide-out animation
            // and closes the screen.
            case android.R.id.home:
                this.overridePendingTransitionExit();
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
