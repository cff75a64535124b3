/*
 * Runs a one-product subscription checkout. It reads the product, per-delivery quantity, repeat
 * days and paid delivery count from the launching intent, shows the price breakdown, and posts the
 * order to the checkout service. Totals live in shared fields: onCreate calls updateTotal and then
 * getWalletBalance, whose success chains getPromotionalBalance, and their listeners call
 * updateTotal again so wallet and promotional amounts reach finalTotal and amountToPay. The coupon
 * and address screens return through onActivityResult and refresh the same fields. Proceed either
 * places a wallet-only order or fetches a payment hash and runs the PayUmoney flow, whose
 * successful result then triggers the order request.
 */
package in.dortalin.activity.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import de.hdodenhof.circleimageview.CircleImageView;

import in.dortalin.R;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.activity.product.CoponList;
import in.dortalin.activity.profile.AddressList;
import in.dortalin.beans.AddressBean;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.Constant;
import in.dortalin.util.MathCal;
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

/**
 * Registered in onCreate as the click listener for the coupon arrow and the proceed button. The
 * coupon list (request 1), the address list (request 2) and the payment flow all report back
 * through onActivityResult.
 */
public class SubscriptionPay extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private ProductBean bean;
    /**
     * grand_total is the subtotal after the coupon discount, and finalTotal is grand_total minus
     * promotional credit. amountToPay is the part of finalTotal the wallet does not cover. Each
     * updateTotal call rewrites all three.
     */
    private Double grand_total, amountToPay = 0.0, finalTotal;
    /**
     * Every updateTotal resets shipping to 0. walletUsed is the wallet share of finalTotal and
     * never exceeds walletBalance. promotionalBalance comes from the promotional credit request
     * and is 0 until that request answers.
     */
    private double shipping, walletUsed, promotionalBalance;
    /**
     * isOrderCreating blocks the proceed button while an order request is in flight, and both
     * listeners of sendOrderRequest set it back to false. canPay is cleared when updateTotal
     * fails.
     */
    private boolean isDisableExitConfirmation = false, canPay, isOrderCreating;
    /**
     * repeatDays is a comma-separated list of day names from the intent. couponCode and couponId
     * come back from the coupon screen. dicountedvalue holds the coupon discount as a whole-number
     * string for the product details payload.
     */
    private String repeatDays, couponCode, vendorId = "", timeslot = "", couponId, discountValue, dicountedvalue = "0", discountType,doorbell,startDate = "";
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    /**
     * count holds the successful payment results since the last launch of the payment flow.
     * deliveryDay is the number of paid deliveries. freeDelivery holds the extra deliveries
     * granted by the wallet response, which are shown and sent but never priced.
     */
    private int count = 0, deliveryDay,freeDelivery;
    private Button proceed_btn;
    private AppPreference mAppPreference;
    /**
     * discount is the coupon amount from the coupon screen, capped in updateTotal. walletBalance
     * stays 0 until the wallet request succeeds, so early totals assume no wallet money.
     */
    private double discount = 0, walletBalance = 0;
    /**
     * Built in launchPayUMoneyFlow and completed with the server-issued hash before the payment
     * flow starts.
     */
    private PayUmoneySdkInitializer.PaymentParam mPaymentParams = null;
    private TextView walet_value_tv,discount_price_tv,product_price_qty_tv,free_delivery_value_tv,promotional_value_tv;
    private AddressBean addressBean = new AddressBean();
    private TextView delivery_address_tv, area_tv;
    /**
     * One dialog field is shared by every request. Each request replaces it, so a listener
     * dismisses whichever dialog was created last.
     */
    private ProgressDialog pd;
    private RelativeLayout promotion_rl,free_delivery_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_pay);
        // Defaults are set before anything else so that updateTotal can run with no promotion, no
        // free deliveries and no coupon.
        finalTotal = 0.0;
        promotionalBalance = 0.0;
        isOrderCreating = false;
        freeDelivery = 0;
        mAppPreference = new AppPreference();
        mContext = this;
        discountValue = "0";
        discountType = "";
        couponCode = "";
        addressBean = new AddressBean();
        Toolbar mTopToolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleTextView = (TextView) findViewById(R.id.td_title_tv);
        titleTextView.setText("Checkout");
        // Product fields arrive one extra at a time. When there are no extras, the bean keeps its
        // defaults.
        Bundle b = getIntent().getExtras();

        discount_price_tv = (TextView) findViewById(R.id.spay_dicount_price_tv);
        product_price_qty_tv = (TextView) findViewById(R.id.sp_product_price_qty_tv);
        free_delivery_rl = (RelativeLayout) findViewById(R.id.ssp_free_delivery_rl);
        // Stays hidden until the wallet response grants free deliveries.
        free_delivery_rl.setVisibility(View.GONE);
        free_delivery_value_tv = (TextView) findViewById(R.id.ssp_free_delivery_value_tv);
        bean = new ProductBean();
        if (b != null) {
            bean.productId = b.getString("productId");
            bean.productName = b.getString("productName");
            bean.subCategoryName = b.getString("subCategoryName");
            bean.salePrice = b.getString("salePrice");
            bean.serverImage = b.getString("serverImage");
            bean.thumbImageUrl = b.getString("thumbImageUrl");
            bean.unit = b.getString("unit");
            bean.discount = b.getString("discount");
            bean.discountType = b.getString("discountType");
            // discountedPrice is read as a double and discountAmount as an int, while most other
            // product fields are read as strings.
            bean.discountedPrice = b.getDouble("discountedPrice");
            bean.discountAmount = b.getInt("discountAmount");
            bean.deliveryTime = b.getString("deliveryTime");
            bean.catId = b.getString("catId");
            bean.categoryName = b.getString("categoryName");
            bean.subCategoryId  = b.getString("subCategoryId") ;
            bean.deliveryCharge = b.getString("deliveryCharge");
            bean.vendorId = b.getString("vendorId");
            bean.optionName = b.getString("optionName");
            bean.timeslot = b.getString("timeslot");
            bean.freeDeliveryOnAbove = b.getString("freeDeliveryOnAbove");
            bean.stock = b.getInt("stock");
            bean.selectedPosition = b.getInt("selectedPosition");
            // repeatDays, deliveryDay, doorbell and startDate are stored on the activity rather
            // than the bean, and go straight into the order request.
            repeatDays = b.getString("repeatDays");
            deliveryDay = b.getInt("deliveryDay");
            doorbell = b.getString("doorbell");
            bean.quantity = b.getInt("quantity");
            startDate = b.getString("startDate");
            // The option list arrives as a JSON string. A parse failure leaves optionsArray unset
            // and is only logged.
            try {
                bean.optionsArray = new JSONArray(b.getString("optionsArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bean.selectedValue = b.getString("selectedValue");
            // valueArray and qtyArray share one try, so a bad valueArray also skips qtyArray.
            try {
                bean.valueArray = new JSONArray(b.getString("valueArray"));
                bean.qtyArray = new JSONArray(b.getString("qtyArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);

        findViewById(R.id.ssp_proceed_btn).setOnClickListener(this);

        promotional_value_tv = (TextView) findViewById(R.id.ssp_promotional_value_tv);
        promotion_rl = (RelativeLayout) findViewById(R.id.ssp_promotion_rl);
        // Shown only after the promotional credit response arrives.
        promotion_rl.setVisibility(View.GONE);

        findViewById(R.id.ssp_apply_coupon_forward_iv).setOnClickListener(this);

        walet_value_tv = findViewById(R.id.ssp_walet_value_tv) ;

        // The active address comes from the cart store. A null address1 is treated as no address,
        // which the proceed button checks before ordering.
        addressBean =  CartHandler.getInstance(mContext).getActiveAddress();
        area_tv = findViewById(R.id.ssp_area_tv);
        delivery_address_tv =  findViewById(R.id.ssp_delivery_address_tv) ;

        if(addressBean.address1!=null){
            area_tv.setText(addressBean.city);
            delivery_address_tv.setText("Deliver to "+addressBean.saveAs);
        }else {
            area_tv.setText("");
            delivery_address_tv.setText("");
        }

        canPay = true;
        ((TextView)findViewById(R.id.ssp_product_name_tv)).setText(bean.productName);
        ((TextView)findViewById(R.id.sp_productqty_tv)).setText("QTY:"+bean.quantity);
        // Example: repeatDays "Monday, Thursday" becomes ["M","T"], and after the brackets are
        // stripped below it shows as "M, T".
        String repeat[] = repeatDays.split(",");
        List<String> days = new ArrayList<>();
        for (int i = 0; i < repeat.length; i++) {
            String day = repeat[i];
            days.add(day.trim().substring(0,1));
        }
        // First letter of each repeat day, without the list brackets
        String formatted = Arrays.toString(days.toArray())
                .replace("[", "")
                .replace("]", "");
        ((TextView) findViewById(R.id.ssp_repeat_value_tv)).setText(formatted);
        // freeDelivery is still 0 at this point. The wallet response may raise it and rewrite this
        // count.
        int deliveryCount = deliveryDay+freeDelivery;
        ((TextView)findViewById(R.id.ssp_deliverycount_value_tv)).setText(""+ deliveryCount);
        ((TextView)findViewById(R.id.ssp_deliveryqty_value_tv)).setText("" + bean.quantity);
        // The sale price gets a strike-through only when a product discount exists, with the
        // discounted price shown beside it. Otherwise the discount view is made invisible, which
        // keeps its layout space.
        if(bean.discountedPrice!=null && !bean.discount.equals("")&& !bean.discount.equals("0")){
            discount_price_tv.setVisibility(View.VISIBLE);
            product_price_qty_tv.setText("₹"+bean.salePrice);
            product_price_qty_tv.setPaintFlags(product_price_qty_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discount_price_tv.setText("₹"+bean.discountedPrice);
        }else {
            product_price_qty_tv.setText("₹"+bean.salePrice);
            discount_price_tv.setVisibility(View.INVISIBLE);
        }
        if (bean.thumbImageUrl != null && !bean.thumbImageUrl.isEmpty()) {
            // Spaces are percent-encoded before the URL is opened, and the download runs in the
            // background task below.
            String imageUrl = bean.thumbImageUrl.replace(" ", "%20");
            new DownLoadImageTask((CircleImageView) findViewById(R.id.ssp_product_image_civ)).execute(imageUrl);
        }
        // Totals are computed at once with no wallet or promotional balance yet. This sets
        // grand_total before getPromotionalBalance sends it as bill_amount, and getWalletBalance
        // then refreshes the totals.
        updateTotal();
        getWalletBalance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the coupon list with request code 1, passing the vendor id, the product id
            // from getProductInfo and the price string from getProductsPrice.
            case R.id.ssp_apply_coupon_forward_iv:
                startActivityForResult(new Intent(mContext, CoponList.class)
                        .putExtra("vendorId", bean.vendorId).putExtra("products",getProductInfo()).putExtra("productPrice",getProductsPrice()),1);
                overridePendingTransitionEnter();
                break;

            case R.id.ssp_proceed_btn:
                // Taps are ignored while an order request is in flight, which stops repeated taps
                // from creating duplicate orders.
                if(!isOrderCreating){
                    // A user who is not logged in is sent to the mobile login screen instead.
                    if(!PrefMgmt.getInstance(mContext).getLogin()){
                        startActivity(new Intent(SubscriptionPay.this, MobileActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }else{
                        // Without an address, the address list opens with request code 2, and its
                        // result reloads the active address in onActivityResult.
                        if(addressBean.address1==null){
                            Toast.makeText(mContext, "Please update address before process order.",Toast.LENGTH_SHORT).show();
                            startActivityForResult(new Intent(mContext, AddressList.class).putExtra("isFrom","processToPay"),2);
                            overridePendingTransitionEnter();
                            return;
                        }else {
                            // When the wallet covers finalTotal (after coupon and promotional
                            // credit), the order goes out as a wallet order with no online
                            // payment. Otherwise the payment flow charges amountToPay. Example:
                            // finalTotal 500 with walletBalance 600 gives a wallet order.
                            if (finalTotal <= walletBalance)
                                sendOrderRequest("wallet");
                            else {
                                launchPayUMoneyFlow();
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Returns the order subtotal as a string. It multiplies discountedPrice (when a product
     * discount exists) or salePrice by deliveryDay and quantity. Example: no discount, salePrice
     * "40", deliveryDay 30 and quantity 1 give "1200.0".
     */
    private String getProductsPrice(){
        StringBuilder prices = new StringBuilder();
        Double subtotal= 0.0;
        if (!bean.discount.isEmpty() && !bean.discount.equals("0")) {
            subtotal = (bean.discountedPrice * (deliveryDay * bean.quantity));
        } else {
            subtotal = (Double.parseDouble(bean.salePrice) * (deliveryDay * bean.quantity));
        }
        if (prices.length() == 0) {
            prices = new StringBuilder("" + subtotal);
        } else {
            prices.append(",");
            prices.append("" + subtotal);
        }
        return prices.toString();
    }
    /**
     * Builds the shipping_address JSON from the user profile and the active address, and chooses
     * its payment_type label. Online and paytm payments become "wallet" when the wallet covers
     * finalTotal, and "wallet_+" plus the type with "+wallet" stripped when it covers part (so
     * "online+wallet" yields "wallet_+online"); otherwise the type is kept. Other types map to
     * "wallet", "cash_on_delivery_+wallet" or "cash_on_delivery" by the same wallet tests.
     */
    private JSONObject getShipping(String payment_type) {
        JSONObject billingAddress = new JSONObject();
        try {
            PrefMgmt mPrefMgmt = PrefMgmt.getInstance(mContext);
            billingAddress.put("firstname", mPrefMgmt.getUserName());
            billingAddress.put("lastname", "");
            billingAddress.put("address1", addressBean.address1);
            // address2 joins address2, pincode and city with commas, e.g. "Near park,560001,Pune".
            billingAddress.put("address2", addressBean.address2+","+addressBean.pincode+","+addressBean.city);
            billingAddress.put("zip", addressBean.pincode);
            billingAddress.put("email", mPrefMgmt.getUserEmail());
            billingAddress.put("phone", mPrefMgmt.getUserMobile());
            // The address latLng string is wrapped in parentheses.
            billingAddress.put("langlat", "("+addressBean.latLng+")");

            if (payment_type.startsWith("online") || payment_type.equalsIgnoreCase("paytm")) {
                if (finalTotal <= walletBalance) {
                    billingAddress.put("payment_type", "wallet");
                } else if(walletBalance>0){
                    billingAddress.put("payment_type", "wallet"+"_+"+payment_type.replace("+wallet", ""));
                }else {
                    billingAddress.put("payment_type", payment_type);
                }
            } else {
                if (finalTotal <= walletBalance)
                    billingAddress.put("payment_type", "wallet");
                else if(walletBalance>0){
                    billingAddress.put("payment_type", "cash_on_delivery_+wallet");
                }else {
                    billingAddress.put("payment_type", "cash_on_delivery");
                }
            }
        } catch (JSONException e) {
        }
        // JSON failures are swallowed, so the object can come back partly filled.
        return billingAddress;
    }


    /**
     * Posts the order to the checkout service with the fields gathered in getParams below.
     * payment_type is "wallet", "online", "online+wallet" or "cash_on_delivery" as this class
     * calls it. It drives the shipping payment label, the payment status and which error message
     * shows.
     */
    private void sendOrderRequest(final String payment_type) {
        isOrderCreating = true;
        pd = new ProgressDialog(mContext);
        pd.setMessage("Order is creating.");
        pd.setCancelable(true);
        pd.show();
        int method = Request.Method.POST;
        String url = ServiceUrl.CHECK_OUT;

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String success = resultObject.getString("success");
                    // success is compared as the string "1". On success the cart for vendorId is
                    // cleared, and a non-cancelable dialog waits for OK. OK returns RESULT_OK with
                    // code 1 to the caller and closes the screen.
                    if (success.equals("1")) {
                        CartHandler.getInstance(mContext).removeCartByVendor(vendorId);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Success");
                        String message = resultObject.getString("message");
                        alertDialog.setMessage(message)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent resultIntent = new Intent();
                                                resultIntent.putExtra("code", 1);
                                                setResult(Activity.RESULT_OK, resultIntent);
                                                finish();
                                                overridePendingTransitionExit();
                                            }
                                        });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }else{
                        // A server refusal shows the server's message and leaves the screen open
                        // for another attempt.
                        String message = resultObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    // Any exception while reading the response, including a missing field, ends
                    // here with the payment-received message whatever the payment type.
                    Toast.makeText(mContext, "We received your payment but order not created due to some error,Our team will call you or call our executive.", Toast.LENGTH_LONG).show();

                }

                // The dialog closes after the response is handled, and errors from a dialog whose
                // window is gone are ignored.
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
                isOrderCreating = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or server error, the payment-received message shows only for online
                // or paytm payments. Wallet and cash orders only see the dialog close.
                isOrderCreating = false;
                if (payment_type.startsWith("online") || payment_type.equalsIgnoreCase("paytm")) {
                    Toast.makeText(mContext, "We received payment but order not created due to some error,Our team will call you or call our executive.", Toast.LENGTH_LONG).show();

                }
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_details", getProductDetails().toString());
                params.put("shipping_address", getShipping(payment_type).toString());
                params.put("payment_type", payment_type);
                params.put("payment_status", getPaymentStatus(payment_type));
                params.put("delivery_status", getDeliveryStatus());
                params.put("shipping", String.valueOf(shipping));
                params.put("grand_total", ""+String.valueOf(grand_total));
                params.put("final_total", ""+String.valueOf(finalTotal));
                params.put("amountToPay", ""+String.valueOf(amountToPay));
                params.put("wallet_used", ""+walletUsed);
                params.put("buyer", PrefMgmt.getInstance(mContext).getUserId());
                params.put("transaction_charge", "0");
                // Every order from this screen is marked as a subscription with a fixed delivery
                // type, delivery slot and zero transaction charge.
                params.put("delivery_type", "1");
                params.put("delivery_time", "6AM-8AM");
                params.put("subscription", "YES");
                // quantity is the per-delivery quantity times the paid deliveries, e.g. 2 a day
                // over 30 deliveries sends 60. Free deliveries go separately in freeDelivery.
                params.put("quantity", ""+(bean.quantity*deliveryDay));
                params.put("delivery", ""+deliveryDay);
                params.put("freeDelivery", ""+freeDelivery);
                params.put("repeat", repeatDays);
                params.put("productid", bean.productId);
                params.put("discount",""+discount);
                // A missing coupon is sent as an empty string, and the field keeps that value
                // afterwards.
                if(couponId==null){
                    couponId = "";
                }
                params.put("couponId",couponId);

                // A deliveryDay of 2 is sent as 0, and every other count passes through unchanged.
                int day = deliveryDay;
                if(day==2){
                    day = 0;
                }
                params.put("delivery_day",""+day);

                params.put("doorbell",doorbell);

                params.put("startDate",startDate);

                return params;
            }

        };
        queue.add(sr);
    }

    /**
     * Builds a one-element array for the product's vendor, e.g.
     * [{"vendor":"7","status":"due","comment":"","delivery_time":""}]. New orders start as due.
     */
    private String getDeliveryStatus() {
        JSONArray array = new JSONArray();
        JSONArray vendors = new JSONArray().put(bean.vendorId);
        for (int i = 0; i < vendors.length(); i++) {
            JSONObject status = new JSONObject();
            try {
                status.put("vendor", vendors.get(i));
                status.put("status", "due");
                status.put("comment", "");
                status.put("delivery_time", "");
                array.put(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * Gives one status entry for the product's vendor. Online or paytm payments are "paid". Other
     * types are "paid" when the wallet covers finalTotal and "due" otherwise. Example:
     * "cash_on_delivery" with finalTotal 300 and walletBalance 100 gives "due".
     */
    private String getPaymentStatus(String payment_data) {
        JSONArray array = new JSONArray();
        JSONArray vendors = new JSONArray().put(bean.vendorId);
        for (int i = 0; i < vendors.length(); i++) {
            JSONObject status = new JSONObject();
            try {
                status.put("vendor", vendors.get(i));
                if (payment_data.startsWith("online") || payment_data.equals("paytm"))
                    status.put("status", "paid");
                else{
                    if(finalTotal<=walletBalance)
                        status.put("status", "paid");
                    else
                        status.put("status", "due");
                }
                array.put(status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow closes the screen with the exit slide, the same way back
            // does.
            case android.R.id.home:
                overridePendingTransitionExit();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not call the default handling and finishes with the exit slide.
        overridePendingTransitionExit();
        finish();
    }

    /**
     * Recomputes all totals from the bean, coupon, promotional credit and wallet, and writes them
     * to the views. Example: salePrice "50", no product discount, deliveryDay 30 and quantity 2
     * give a subtotal of 3000. A coupon of 200 is cut to 150, so grand_total is 2850. Promotional
     * credit of 100 makes finalTotal 2750, and a wallet of 1000 gives walletUsed 1000 and
     * amountToPay 1750.
     */
    private void updateTotal() {
        Double subtotal = 0.0;
        if (!bean.discount.isEmpty() && !bean.discount.equals("0")) {
            // The per-unit discount comes from MathCal using the product's discount type and
            // value. It is taken off salePrice before multiplying by deliveries and quantity.
            subtotal = (Double.valueOf(bean.salePrice) - MathCal.getDiscountAmount(bean.salePrice,bean.discountType, bean.discount)) * (deliveryDay * bean.quantity);
        } else {
            subtotal = (deliveryDay * bean.quantity) * Double.parseDouble(bean.salePrice);
        }
        try {
            shipping = 0;
            // Coupon discount is capped at 150
            if (discount > 150) {
                discount = 150;
            }
            // Copy of the capped coupon amount. It is shown and stored in dicountedvalue truncated
            // to a whole number, while grand_total uses the unrounded value.
            double couponDicount = discount;
            grand_total = subtotal - discount;
            finalTotal = grand_total - promotionalBalance;

            amountToPay = finalTotal;
            ((TextView)findViewById(R.id.ssp_item_total_value_tv)).setText("" + subtotal);
            ((TextView)findViewById(R.id.ssp_gst_value_tv)).setText("" + (int) couponDicount);
            dicountedvalue = "" + (int) couponDicount;
            ((TextView)findViewById(R.id.ssp_delivery_charge_value_tv)).setText("" + 0);
            try {
                // When the wallet exceeds finalTotal, only finalTotal is used and nothing is left
                // to pay. When the two are equal, the else branch also gives amountToPay 0.
                // Example: a wallet of 3000 against finalTotal 2750 sets walletUsed to 2750.
                if (walletBalance > finalTotal) {
                    walletUsed = finalTotal;
                    amountToPay = 0.0;
                } else {
                    walletUsed = walletBalance;
                    amountToPay = finalTotal - walletUsed;
                }
            } catch (Exception e) {
            }

            walet_value_tv.setText("" + walletUsed);
            ((TextView)findViewById(R.id.ssp_to_pay_value_tv)).setText("" + amountToPay);
        } catch (Exception ex) {
            // A failure while computing or showing totals clears canPay and shows a generic toast.
            canPay = false;
            Toast.makeText(mContext, "Something happened wrong ,Please try after some time.", Toast.LENGTH_SHORT).show();
        }
    }

    private String getProductInfo() {
        // The product info sent to the coupon list and to the hash request is just the product id.
        StringBuilder productIds = new StringBuilder(bean.productId);
        return productIds.toString();
    }

    /**
     * Builds the product_details payload as one item: id, total quantity (quantity times paid
     * deliveries), option, unit price, subtotal, coupon code and the whole-number coupon discount
     * from updateTotal. The unit price is discountedPrice when a product discount exists and
     * salePrice otherwise. shipping is the value updateTotal set, and tax is 0.
     */
    private JSONArray getProductDetails() {
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject optionObject = new JSONObject();
        Double unitPrice,subtotal;
        try {
            if (!bean.discount.isEmpty() && !bean.discount.equalsIgnoreCase("0")) {
                unitPrice = bean.discountedPrice;
                subtotal = (bean.discountedPrice * (bean.quantity*deliveryDay));
            } else {
                unitPrice = Double.parseDouble(bean.salePrice);
                subtotal = (Double.parseDouble(bean.salePrice) * (bean.quantity*deliveryDay));
            }
            jsonObject.put("id", bean.productId);
            jsonObject.put("qty", (bean.quantity*deliveryDay));

            try {
                // When options exist, the chosen option is keyed by optionName, with the value at
                // selectedPosition plus the unit. For example, "500" and unit "ml" give
                // {"title":"Option","value":"500ml"}. An out-of-range position is caught and
                // leaves the option empty.
                if (bean.optionsArray != null && bean.optionsArray.length() > 0) {
                    String key = bean.optionName;
                    String keyValue = bean.selectedValue;
                    JSONObject json = new JSONObject();
                    json.put("title", "Option");
                    json.put("value", bean.optionsArray.get(bean.selectedPosition) + bean.unit);
                    optionObject.put(key, json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The option object is nested as a JSON string, not as an object.
            jsonObject.put("option", optionObject.toString());
            jsonObject.put("price", unitPrice);
            jsonObject.put("name", bean.productName);
            jsonObject.put("shipping", shipping);
            jsonObject.put("tax", 0);
            jsonObject.put("image", bean.thumbImageUrl);
            jsonObject.put("coupon", couponCode);
            jsonObject.put("discount", dicountedvalue);
            jsonObject.put("categoryId", bean.catId);
            jsonObject.put("subtotal", subtotal);
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }


    /**
     * Slide used when leaving this screen. The enter slide below is used when opening another
     * screen.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
    /**
     * Prepares the payment params, asks the server for the payment hash, and starts the PayUmoney
     * flow only once the hash arrives. The flow's result comes back to onActivityResult. count is
     * reset so that the first successful result of this launch can create the order.
     */
    private void launchPayUMoneyFlow() {
        count = 0;
        final PrefMgmt mPrefMgmt = PrefMgmt.getInstance(mContext);
        PayUmoneyConfig payUmoneyConfig = PayUmoneyConfig.getInstance();
        payUmoneyConfig.setDoneButtonText("Continue");
        payUmoneyConfig.setPayUmoneyActivityTitle("Add Money");
        PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();
        // The transaction id is the current time in milliseconds, shared by the params and the
        // hash request.
        final String txnId = "" + System.currentTimeMillis();
        final String phone = mPrefMgmt.getUserMobile();
        String productName = getProductInfo();
        final String firstName = mPrefMgmt.getUserName();
        final String email = mPrefMgmt.getUserEmail();
        final String udf1 = "a";
        final String udf2 = "b";
        final String udf3 = "c";
        final String udf4 = "d";
        final String udf5 = "e";
        // The amount is amountToPay, the part of finalTotal the wallet does not cover.
        builder.setAmount(amountToPay.toString())                          // Payment amount
                .setTxnId(txnId)                                     // Transaction ID
                .setPhone(phone)                                   // User Phone number
                .setProductName(productName)                   // Product Name or description
                .setFirstName(firstName)                              // User First name
                .setEmail(email)                                    // User Email ID
                .setsUrl("https://www.payumoney.com/mobileapp/payumoney/success.php")                   // Success URL (surl)
                .setfUrl("https://www.payumoney.com/mobileapp/payumoney/failure.php")                     //Failure URL (furl)
                .setUdf1(udf1)
                .setUdf2(udf2)
                .setUdf3(udf3)
                .setUdf4(udf4)
                .setUdf5(udf5)
                .setIsDebug(false)                              // Integration environment - true (Debug)/ false(Production)
                .setKey("YOUR_MERCHANT_KEY")                        // Merchant key
                .setMerchantId("YOUR_MERCHANT_ID");                            // Merchant ID

        // A failure while building the params or queuing the request is shown as a toast, and no
        // hash is requested.
        try {
            mPaymentParams = builder.build();
            pd = new ProgressDialog(mContext);
            pd.setMessage("Order is creating.");
            pd.setCancelable(true);
            pd.show();
            RequestQueue queue = AppController.getInstance().getRequestQueue();
            StringRequest sr = new StringRequest(Request.Method.POST, ServiceUrl.GenerateHashCode, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // The flag is read as a boolean here. The returned hash is set on the
                        // params, then the flow starts with the selected theme, or with the app
                        // default when selectedTheme is -1.
                        if (object.getBoolean("success")) {
                            String merchantHash = object.getString("payment_hash");
                            mPaymentParams.setMerchantHash(merchantHash);
                            if (AppPreference.selectedTheme != -1) {
                                PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams,
                                        SubscriptionPay.this,
                                        AppPreference.selectedTheme,
                                        mAppPreference.isOverrideResultScreen());
                            } else {
                                PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams,
                                        SubscriptionPay.this,
                                        R.style.AppTheme_default,
                                        mAppPreference.isOverrideResultScreen());
                            }


                        } else {
                            // A false flag shows the server message, and the payment flow does not
                            // start.
                            Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                    }

                    // The loading dialog closes after the flow starts or after the error shows.
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception e) {
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error closes the dialog without starting payment, and proceed can
                    // be tapped again.
                    Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sends the same transaction id, amount, product info, name, email and udf
                    // values that were given to the builder above.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("key", "YOUR_MERCHANT_KEY");
                    params.put("txnid", txnId);
                    params.put("amount", amountToPay.toString());
                    params.put("productInfo", getProductInfo());
                    params.put("firstName", mPrefMgmt.getUserName());
                    params.put("email", mPrefMgmt.getUserEmail());
                    params.put("udf1", "a");
                    params.put("udf2", "b");
                    params.put("udf3", "c");
                    params.put("udf4", "d");
                    params.put("udf5", "e");
                    return params;
                }
            };
            queue.add(sr);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 is the coupon list and request 2 the address list. Neither matches the payment
        // check below.
        switch (requestCode) {
            case 1:
                try {
                    // The coupon's code, id, type, value and discount are stored, and the totals
                    // are recomputed, which applies the cap. Missing extras are swallowed, leaving
                    // the earlier values.
                    if (resultCode == Activity.RESULT_OK) {
                        couponCode = data.getExtras().getString("code");
                        couponId = data.getExtras().getString("id");
                        discountType = data.getExtras().getString("discountType");
                        discountValue = data.getExtras().getString("discountValue");
                        discount = data.getExtras().getInt("discount");
                        ((TextView)findViewById(R.id.ssp_coupon_applied_tv)).setText(couponCode + " Applied");
                        updateTotal();
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    // The active address is reloaded whatever the result code, so an address added
                    // or chosen in the list shows here.
                    addressBean = CartHandler.getInstance(mContext).getActiveAddress();
                    if(addressBean.address1!=null){
                        area_tv.setText(addressBean.city);
                        delivery_address_tv.setText("Deliver to "+addressBean.saveAs);
                    }else {
                        area_tv.setText("");
                        delivery_address_tv.setText("");
                    }
                } catch (Exception e) {
                }
                break;
        }
        // Result of the PayUmoney payment flow
        if (requestCode == 10000 && resultCode == RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");
            // Check which object is non-null
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                    try {
                        //Success Transaction
                        JSONObject jsonObject = new JSONObject(transactionResponse.getPayuResponse());
                        JSONObject result = jsonObject.getJSONObject("result");
                        String payid = result.getString("paymentId");
                        String tid = result.getString("txnid");
                        // count stops repeated successful results from one launch from creating
                        // the order twice, so only the first calls sendOrderRequest. The order is
                        // "online+wallet" when the wallet covered part of finalTotal and "online"
                        // otherwise.
                        count += 1;
                        if (count < 2) {
                            if (walletBalance < finalTotal && walletBalance > 0)
                                sendOrderRequest("online+wallet");
                            else
                                sendOrderRequest("online");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // Any non-successful status offers to place the same order as cash on
                    // delivery. Cancel just closes the dialog.
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage("Your payment not completed due to some reason ,Do you want to place it with Cash on delivery")
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                sendOrderRequest("cash_on_delivery");
                                dialog.dismiss();
                            })
                            .setNegativeButton("Cancel", (dialog, which) -> {

                                dialog.dismiss();
                            })
                            .show();

                }

                String payuResponse = transactionResponse.getPayuResponse();
                String merchantResponse = transactionResponse.getTransactionDetails();

            } else if (resultModel != null && resultModel.getError() != null) {
                // Error results and results with neither object are only logged.
                Log.d("TAG", "Error response : " + resultModel.getError().getTransactionResponse());
            } else {
                Log.d("TAG", "Both objects are null!");
            }
        }
    }

    /**
     * Posts the user id to the wallet balance service. On success it stores the balance, may grant
     * free deliveries, closes its dialog and chains getPromotionalBalance. On a failed flag, bad
     * JSON or a network error it shows a message and recomputes totals with what it already has.
     */
    private void getWalletBalance() {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        int method = Request.Method.POST;
        String url = ServiceUrl.GetWalletBalance;
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.has("success") && result.getInt("success") == 1) {
                        walletBalance = result.getDouble("balance");

                        int subscription = result.getInt("subsciption");
                        int deliveryDayFromServer = result.getInt("deliveryDay");
                        // Free deliveries apply only when the server reports subscription 0, the
                        // product is in one fixed sub-category, and the paid delivery count
                        // reaches the server's deliveryDay. The server's count is then shown and
                        // added to the delivery count. Example: server deliveryDay 30 and
                        // subsciptioncount 3, with 30 paid deliveries, show 33.
                        if (subscription == 0 &&  bean.subCategoryId.equals("209") && deliveryDay >= deliveryDayFromServer ){

                                int freeDeliveryFromServer = result.getInt("subsciptioncount");
                                free_delivery_rl.setVisibility(View.VISIBLE);

                                free_delivery_value_tv.setText(""+freeDeliveryFromServer);

                                freeDelivery = freeDeliveryFromServer;

                            int deliveryCount = deliveryDay + freeDelivery;

                            ((TextView)findViewById(R.id.ssp_deliverycount_value_tv)).setText(""+deliveryCount);

                        }else{
                            // In every other case free deliveries reset to 0. The delivery count
                            // view keeps what onCreate wrote, which had no free deliveries.
                            freeDelivery = 0;
                            free_delivery_rl.setVisibility(View.GONE);
                        }

                        try {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        // The wallet dialog is closed first because getPromotionalBalance replaces
                        // the shared dialog field.
                        getPromotionalBalance();
                    } else {
                        Constant.displayDialog(result.getString("message"), "Error", mContext);
                        updateTotal();
                        try {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                    Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                    // walletBalance may already be set when a later field was missing, so these
                    // totals can include it.
                    updateTotal();
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception k) {
                    }


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
                updateTotal();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                params.put("transaction_type", "1");
                return params;
            }
        };
        queue.add(sr);

    }
    /**
     * Posts the user id and the current grand_total to the promotional credit service and stores
     * the returned balance. Both listeners recompute totals, which is how finalTotal picks up the
     * wallet and promotional amounts together.
     */
    private void getPromotionalBalance() {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        int method = Request.Method.POST;
        String url = ServiceUrl.PromotionalCredit;
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.has("success") && result.getInt("success") == 1) {
                        promotionalBalance = result.getDouble("balance");
                        // A zero balance still shows the promotional row.
                        if (promotionalBalance >= 0) {
                            promotion_rl.setVisibility(View.VISIBLE);
                            promotional_value_tv.setText("" + promotionalBalance);
                        }
                    } else {
                        Constant.displayDialog(result.getString("message"), "Error", mContext);
                    }
                } catch (JSONException e) {
                    Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);

                }
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
                updateTotal();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                }
                updateTotal();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                // grand_total is whatever the latest updateTotal produced, so the bill amount
                // includes any coupon already applied.
                params.put("bill_amount", ""+String.valueOf(grand_total));
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Downloads one image from a URL on a background thread and sets it on the given view on the
     * UI thread.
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
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlOfImage = urls[0];
            Bitmap logo = null;
            // The stream closes automatically. A download or decode failure is logged and leaves
            // the result null.
            try (InputStream is = new URL(urlOfImage).openStream()) {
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
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result clears the image view.
            imageView.setImageBitmap(result);
        }
    }
}
