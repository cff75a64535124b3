/*
 * Shows one order's invoice. The order id and grand total come from the intent extras, and the
 * order's details are then posted for by saleId and spread across text views and a product list.
 * getOrderDetails parses the reply and passes product_details to setProductList, which builds the
 * row beans, sums the subtotals and fills the item-total, delivery-charge and discount views. The
 * request is tagged with the activity so that onDestroy can cancel it. The close and track buttons
 * both leave with a slide-out animation.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.adapter.OrderDetailProductAdapter;
import in.dortalin.beans.OrderProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDetail extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private ProgressDialog pd;
    String orderId;
    private TextView transaction_charge_tv;
    private TextView delivery_type_tv;
    private TextView delivery_date_tv;
    private TextView deliveryTime_tv;
    private TextView payment_type_tv;
    private TextView discount_tv;
    private TextView promotion_tv;
    /**
     * Shared across setProductList's loop. Each product with a non-empty discount overwrites it,
     * so the value displayed is the last one found.
     */
    private String discount;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        mContext = this;
        // Shown as -₹0.0 when no product supplies a discount.
        discount="0.0";
        transaction_charge_tv=findViewById(R.id.od_transaction_charge_tv);
        delivery_type_tv=findViewById(R.id.od_delivery_type_value_tv);
        delivery_date_tv=findViewById(R.id.od_delivery_date_value_tv);
        deliveryTime_tv=findViewById(R.id.od_deliveryTime_tv);
        payment_type_tv=findViewById(R.id.od_payment_type_tv);
        discount_tv=findViewById(R.id.od_gst_value_tv);
        promotion_tv=findViewById(R.id.od_promotion_value_tv);
        Bundle extras = getIntent().getExtras();
        // Without extras no request is made, and the views keep their layout defaults.
        if (extras != null) {
            orderId = extras.getString("orderId");
            String grandTotal = extras.getString("grandTotal");
            ((TextView) findViewById(R.id.od_orderid_tv)).setText("Order #" + orderId);
            ((TextView) findViewById(R.id.od_total_invoice_tv)).setText(grandTotal);
            getOrderDetails(orderId);
        }
        findViewById(R.id.od_close_iv).setOnClickListener(this);
        findViewById(R.id.od_trackbtn_ll).setOnClickListener(this);
    }

    private void getOrderDetails(String orderId) {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, ServiceUrl.INVOICEURL, s -> {
            try {
                JSONObject json = new JSONObject(s);
                if (json.getBoolean("success")) {
                    JSONObject info = json.getJSONObject("info");
                    JSONObject shipping_address = info.getJSONObject("shipping_address");
                    String username = shipping_address.getString("firstname") + " " + shipping_address.getString("lastname");
                    // address2 and zip are joined with no separator. For example, address1 "12
                    // Main St", address2 "Block B" and zip "560001" give "12 Main St,Block
                    // B560001". The replace collapses a double comma, such as the one formed when
                    // address1 already ends in a comma.
                    String shippingAddress = shipping_address.getString("address1") + "," + shipping_address.getString("address2") + shipping_address.getString("zip");
                    shippingAddress = shippingAddress.replace(",,", ",").trim();
                    ((TextView) findViewById(R.id.od_item_name_tv)).setText(username.trim());
                    ((TextView) findViewById(R.id.od_delivery_address_tv)).setText(shippingAddress);
                    String orderStatus = "";
                    JSONArray statusArray = info.getJSONArray("delivery_status");
                    // Only the first entry of delivery_status is shown, and an empty array leaves
                    // the status blank.
                    if (statusArray.length() > 0) {

                        orderStatus = statusArray.getJSONObject(0).getString("status");
                    }
                    ((TextView) findViewById(R.id.od_status_tv)).setText(orderStatus);
                    // The product list is built before the summary line, which joins the array
                    // length and grand_total. For example, 3 products and grand_total 450 give
                    // "3Item,₹450".
                    JSONArray productArray = info.getJSONArray("product_details");
                    setProductList(productArray);
                    ((TextView) findViewById(R.id.od_time_price_tv)).setText(productArray.length() + "Item," + "\u20B9" + info.getString("grand_total"));
                    transaction_charge_tv.setText("\u20B9" + info.getString("transactionCharge"));
                    // deliveryType 1 means scheduled delivery and shows the time as given. Any
                    // other number is shown as express with "Hours" appended, so a deliveryime of
                    // 2 shows "2Hours".
                    if(info.getInt("deliveryType")==1){
                        delivery_type_tv.setText("Schedule Delivery");
                        deliveryTime_tv.setText(info.getString("deliveryime"));
                    }
                    else{
                        delivery_type_tv.setText("Express Delivery");
                        deliveryTime_tv.setText(info.getString("deliveryime")+"Hours");
                    }
                    delivery_date_tv.setText(info.getString("delivaryDatetime"));
                    if(info.getString("payment_type")!=null) {
                        if (info.getString("payment_type").equals("cash_on_delivery")) {
                            payment_type_tv.setText("COD");
                        } else {
                            payment_type_tv.setText("Online Payment");
                        }
                    }
                    else{
                        payment_type_tv.setText("...");
                    }
                    // A reply without promotion shows -₹0 rather than throwing.
                    if(info.has("promotion")){
                        promotion_tv.setText("-\u20B9"+info.getString("promotion"));
                    }
                    else{
                        promotion_tv.setText("-\u20B90");
                    }

                } else {
                    Constant.displayDialog(json.getString("message"),"Error",mContext);
                }

            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.","Error",mContext);
            }

            // pd is cancelable, so the user may already have closed it; the isShowing check covers
            // that case.
            if (pd.isShowing())
                pd.dismiss();

        }, error -> {
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            if (pd.isShowing())
                pd.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                params.put("access_token", PrefMgmt.getInstance(mContext).getToken());
                // The order is looked up by saleId, using the orderId from the extras, alongside
                // the stored user id and access token.
                params.put("saleId", orderId);
                return params;
            }
        };
        // Tagging with the activity lets onDestroy cancel this request by the same tag.
        sr.setTag(this);

        queue.add(sr);


    }

    /**
     * Builds one OrderProductBean per array element. A JSONException in an element skips only that
     * element after logging it, and later elements are still read. When the loop ends it sets the
     * total and charge views and attaches the adapter.
     */
    private void setProductList(JSONArray productArray) {
        RecyclerView product_list_rv = (RecyclerView) findViewById(R.id.od_product_list_rv);
        List<OrderProductBean> products = new ArrayList<>();
        JSONObject jo;
        Double itemTotal = 0.0;
        Double shipping = 0.0;
        for (int i = 0; i < productArray.length(); i++) {

            try {
                OrderProductBean b = new OrderProductBean();
                jo = productArray.getJSONObject(i);
                b.id = (jo.getString("id"));
                b.qty = jo.getString("qty");
                b.option = jo.getString("option");

                // A missing or empty discount leaves the last value found in place; an empty
                // string becomes "0" so the view never shows a bare "-₹".
                if (jo.has("discount") && jo.getString("discount") != null) {
                    discount=(jo.getString("discount"));
                }
                if(discount.equals("")){
                    discount="0";
                }
                // categoryId defaults to "0" when the key is absent.
                b.categoryId = "0";
                if (jo.has("categoryId") && jo.getString("categoryId") != null) {
                    b.categoryId = (jo.getString("categoryId"));
                }


                // A matching option entry becomes a suffix. For example, name "Cake" and option
                // {"a":{"title":"Option","value":"1kg"}} give "Cake -1kg". If option does not
                // parse as an object, the outer catch keeps the plain name.
                String name = jo.getString("name");
                String option_value = "";
                try {
                    // The "option" field holds a JSON object; the entry titled "Option" gives the suffix for the name
                    String options = jo.getString("option");
                    JSONObject optionObject = new JSONObject(options);
                    JSONObject object;
                    Iterator<String> iterator = optionObject.keys();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        try {
                            object = optionObject.getJSONObject(next);
                            Iterator<String> iterator1 = object.keys();
                            while (iterator1.hasNext()) {
                                String key = iterator1.next();
                                try {
                                    if (key.equalsIgnoreCase("title") && object.getString(key).equalsIgnoreCase("Option")) {
                                        option_value = object.getString("value");
                                    }
                                } catch (JSONException e) {
                                    // A value that cannot be read as a string ends the scan of
                                    // this entry's keys, but the next entry is still checked.
                                    break;

                                }
                            }

                        } catch (JSONException e) {
                            continue;
                        }
                    }
                    if (!option_value.equals("")) {
                        name = name + " -" + option_value;
                    }

                } catch (Exception e) {
                }
                b.price = (jo.getString("price"));
                b.name = name;
                // Each product overwrites shipping, so the delivery charge shown is the value from
                // the last product parsed.
                shipping = Double.valueOf(jo.getString("shipping"));
                b.shipping = (jo.getString("shipping"));
                b.tax = (jo.getString("tax"));
                b.coupon = (jo.getString("coupon"));
                Double subTotal = Double.valueOf(jo.getString("subtotal"));
                // Subtotals are added as doubles and shown through floatValue. For example, 100
                // and 50.5 give 150.5.
                itemTotal += subTotal;
                b.subTotal = (jo.getString("subtotal"));
                products.add(b);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ((TextView) findViewById(R.id.od_item_total_value_tv)).setText(itemTotal.floatValue()+"");
        ((TextView) findViewById(R.id.od_delivery_charge_value_tv)).setText(shipping+"");
        // Shows the shared discount field as set during the loop above.
        discount_tv.setText("-\u20B9"+discount);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        product_list_rv.setLayoutManager(layoutManager);
        product_list_rv.setAdapter(new OrderDetailProductAdapter(mContext, products));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close and track behave the same: both finish with the slide-out animation.
        if (id == R.id.od_close_iv) {
            overridePendingTransitionExit();
            finish();
        } else if (id == R.id.od_trackbtn_ll) {
            overridePendingTransitionExit();
            finish();
        }
    }


    protected void overridePendingTransitionExit() {
        overridePendingTransition(in.dortalin.R.anim.slide_from_left,
                in.dortalin.R.anim.slide_to_right);
    }


    @Override
    public void onBackPressed() {
        // The transition is overridden after super.onBackPressed so that it applies to this
        // activity's finishing animation.
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    /**
     * A reply that comes after the screen is gone is dropped, and its progress dialog goes with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request tagged in getOrderDetails.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
