/*
 * Shows the invoice for one subscription order whose id and grand total arrive as intent extras.
 * onCreate binds the views, then getOrderDetails posts the order id, the stored user id and the
 * token to the invoice endpoint. From the JSON reply it fills the address, then setProductList
 * fills the product block and starts a DownLoadImageTask for its picture, then
 * setSubscriptionDetails fills the delivery schedule, and finally the charges are shown. The
 * request is tagged with the activity so onDestroy can cancel it, and both buttons just close the
 * screen with a slide-out animation.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import in.dortalin.R;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeProductInvoice extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity; used as the context for the progress dialog, toasts, error dialogs and
     * preference lookups.
     */
    private Context mContext;
    private TextView transaction_charge_tv, promotional_value_tv, discount_value_tv, sid_area_tv, product_name_tv, product_price_qty_tv, item_total_value_tv, productqty_tv, delivery_address_tv;
    private ProgressDialog pd;
    /**
     * Sale id taken from the extras; it is shown in the header and sent as saleId.
     */
    String orderId;
    /**
     * Last discount string read by setProductList. It keeps its value between array entries, so an
     * entry without a discount key keeps the previous entry's value.
     */
    private String discount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_invoice_detail);
        mContext = this;
        transaction_charge_tv = findViewById(R.id.sid_transaction_charge_tv);
        promotional_value_tv = findViewById(R.id.sid_promotional_value_tv);
        discount_value_tv = findViewById(R.id.sid_discount_value_tv);
        sid_area_tv = findViewById(R.id.sid_area_tv);
        product_name_tv = findViewById(R.id.sid_product_name_tv);
        product_price_qty_tv = findViewById(R.id.sp_product_price_qty_tv);
        item_total_value_tv = findViewById(R.id.sid_item_total_value_tv);
        productqty_tv = findViewById(R.id.sp_productqty_tv);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is requested and neither button gets a listener, so the screen
        // stays unfilled.
        if (bundle != null) {
            orderId = bundle.getString("orderId");
            String grandTotal = bundle.getString("grandTotal");
            ((TextView) findViewById(R.id.sid_orderid_tv)).setText("Order-Id #" + orderId);
            ((TextView) findViewById(R.id.sid_to_pay_value_tv)).setText(grandTotal);
            findViewById(R.id.sid_close_iv).setOnClickListener(this);
            findViewById(R.id.sid_trackbtn_ll).setOnClickListener(this);

            getOrderDetails(orderId);
        }
    }

    /**
     * Fills the subscription block. Any missing key, or a delivery count that is not a whole number,
     * stops the remaining fields from being filled, because the exception is swallowed.
     */
    private void setSubscriptionDetails(JSONObject object) {
        try {
            ((TextView) findViewById(R.id.sid_deliveryqty_value_tv)).setText(object.getString("supply_qty"));
            // Only the exact string "0" hides the free-delivery row; any other value shows it.
            if (object.getString("free_delivery").equals("0")) {
                ((RelativeLayout) findViewById(R.id.sid_free_delivery_rl)).setVisibility(View.GONE);
            } else {
                ((RelativeLayout) findViewById(R.id.sid_free_delivery_rl)).setVisibility(View.VISIBLE);
            }
            ((TextView) findViewById(R.id.sid_free_delivery_value_tv)).setText(object.getString("free_delivery"));

            String free_delivery = object.getString("free_delivery");
            String delivery = object.getString("delivery");
            // Total deliveries is free plus paid: free_delivery "2" and delivery "30" give 32.
            int deliveryCount = Integer.parseInt(free_delivery) + Integer.parseInt(delivery);

            ((TextView) findViewById(R.id.sid_deliverycount_value_tv)).setText("" + deliveryCount);
            // Each day is shortened to its first letter. "MON, TUE,WED" becomes [M, T, W], and
            // stripping the brackets shows "M, T, W". Empty entries are skipped.
            String[] days = object.getString("repeat_day").split(",");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < days.length; i++) {
                if (!days[i].trim().isEmpty()) {
                    list.add(days[i].trim().substring(0, 1));
                }
            }
            String daylist = Arrays.toString(list.toArray()).replace("[", "").replace("]", "");

            ((TextView) findViewById(R.id.sid_repeat_value_tv)).setText(daylist);
            ((TextView) findViewById(R.id.sid_startdate_value_tv)).setText(object.getString("start_date"));
            ((TextView) findViewById(R.id.sid_enddate_value_tv)).setText(object.getString("end_date"));
            ((TextView) findViewById(R.id.sid_doorbell_value_tv)).setText(object.getString("doorbell"));

        } catch (JSONException | NumberFormatException e) {

        }

    }

    // getting order details
    private void getOrderDetails(final String orderId) {
        // A new dialog is made on each call and kept in pd so the reply handlers and onDestroy can
        // dismiss it. It is cancelable, so the user can hide it while the request keeps running.
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        // Posts the form fields from getParams to the invoice URL; the response lambda parses the
        // reply and the error lambda only shows a toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.INVOICEURL, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A false success flag shows the server's message. A missing key anywhere on the
                // success path throws JSONException and falls through to the generic dialog,
                // leaving the remaining fields unfilled.
                if (jsonObject.getBoolean("success")) {
                    JSONObject info = jsonObject.getJSONObject("info");
                    JSONObject address = info.getJSONObject("shipping_address");
                    String customerName = address.getString("firstname") + " " + address.getString("lastname");
                    customerName = customerName.trim();
                    // Joins address1, address2 and zip with no separator before zip, then
                    // collapses a doubled comma. For example, address1 "A", an empty address2 and
                    // zip "Z" give "A,Z".
                    String deliveryAddress = (address.getString("address1") + "," + address.getString("address2") + address.getString("zip")).replace(",,", ",");
                    deliveryAddress = deliveryAddress.trim();
                    sid_area_tv.setText(deliveryAddress);
                    setProductList(info.getJSONArray("product_details"));
                    // The subscription object sits at the top level of the reply, beside info
                    // rather than inside it.
                    setSubscriptionDetails(jsonObject.getJSONObject("subscription"));
                    String orderTime = info.getString("sale_datetime");
                    ((TextView) findViewById(R.id.sid_time_price_tv)).setText(orderTime);
                    // POPULATING VIEWS
                    transaction_charge_tv.setText("\u20B9" + info.getString("transactionCharge"));
                    // Without a promotion key the field shows "0" instead of staying blank.
                    if (info.has("promotion")) {
                        promotional_value_tv.setText(info.getString("promotion"));
                    } else {
                        promotional_value_tv.setText("0");
                    }
                } else {
                    Constant.displayDialog(jsonObject.getString("message"), "Error", mContext);
                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);

            }
            // Reached after both the success path and the caught-exception path, so the dialog is
            // dismissed either way.
            if (pd.isShowing())
                pd.dismiss();
        }, error -> {
            // On a network or error-status failure only this toast appears; the views stay
            // unfilled.
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            if (pd.isShowing())
                pd.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent with the POST; saleId is the order id captured by
                // getOrderDetails.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                params.put("access_token", PrefMgmt.getInstance(mContext).getToken());
                params.put("saleId", orderId);
                return params;
            }
        };
        // The tag lets onDestroy cancel this request through cancelAll(this).
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    /**
     * A reply that comes after the screen is gone is dropped, and its progress dialog goes with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getInstance().getRequestQueue().cancelAll(this);
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    // set Product list
    private void setProductList(JSONArray productArray) {
        RecyclerView rvproducts = findViewById(R.id.od_product_list_rv);
        List<ProductBean> productBeanList = new ArrayList<>();
        Double billAmount = 0.0, save = 0.0;
        // Every entry writes to the same single-product views, so with several products the last
        // readable entry stays on screen. A bad entry is logged and skipped.
        for (int i = 0; i < productArray.length(); i++) {
            try {
                JSONObject object = productArray.getJSONObject(i);
                int quantity = object.getInt("qty");
                int price = object.getInt("price");
                String image = object.getString("image");
                String productName = object.getString("name");
                product_name_tv.setText(productName);
                product_price_qty_tv.setText("\u20b9" + price);
                productqty_tv.setText("Qty:" + quantity);

                String prouductUrl = image.replace(" ", "%20");
                // Each entry starts its own download into the same image view, and whichever task
                // finishes last sets the picture. Spaces in the URL are escaped as %20 first.
                new DownLoadImageTask((CircleImageView) findViewById(R.id.sid_product_image_civ)).execute(prouductUrl);
                if (object.has("discount")) {
                    if (object.getString("discount") != null) {
                        discount = object.getString("discount");
                    }
                }
                // A null or empty discount becomes "0" before it is shown.
                if (discount == null || discount.equals("")) {
                    discount = "0";
                }
                // The server's subtotal is shown as is; no total is worked out here.
                int itemTotal = object.getInt("subtotal");
                item_total_value_tv.setText("" + itemTotal);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With an empty array and no earlier value, discount is still null here and ""+discount
        // renders "null".
        discount_value_tv.setText(""+discount);
    }

    @Override
    public void onClick(View v) {
        // Close and track do the same thing: they finish the screen with the exit animation.
        switch (v.getId()) {

            case R.id.sid_close_iv:
                overridePendingTransitionExit();
                finish();
                break;
            case R.id.sid_trackbtn_ll:
                overridePendingTransitionExit();
                finish();
                break;
        }
    }

    protected void overridePendingTransitionExit() {
        // Slides in from the left and out to the right when leaving.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Fetches one image off the main thread. If opening or decoding fails, the task returns null
     * and onPostExecute passes that null on to the view.
     */
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownLoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /*
            doInBackground(Params... params)
                Override this method to perform a computation on a background thread.
         */
        protected Bitmap doInBackground(String... urls) {
            String urlOfImage = urls[0];
            Bitmap logo = null;
            // try-with-resources closes the stream after decoding and also on failure.
            try (InputStream is = new URL(urlOfImage).openStream()) {
                /*
                    decodeStream(InputStream is)
                        Decode an input stream into a bitmap.
                 */
                logo = BitmapFactory.decodeStream(is);
            } catch (Exception e) { // Catch the download exception
                e.printStackTrace();
            }
            return logo;
        }

        /*
            onPostExecute(Result result)
                Runs on the UI thread after doInBackground(Params...).
         */
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
}
