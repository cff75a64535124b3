/*
 * Runs checkout for one vendor's cart. It loads that vendor's items from CartHandler into a list
 * whose quantity, remove and option callbacks write back to the cart, and updateTotal recomputes
 * item total, delivery charge, capped coupon discount, promotional credit and wallet use from the
 * cart and shared fields. Loading starts a chain of server calls: wallet balance, then promotional
 * credit, then a recalculation and, when a coupon code is held, coupon revalidation, which
 * recalculates again. The proceed button chooses between a wallet-only order, the PayUmoney SDK
 * flow (after fetching a payment hash from the server) and cash on delivery. Orders are posted by
 * sendOrderRequest from the total fields, and the vendor's cart is cleared only after the server
 * reports success.
 */
package in.dortalin.activity.checkout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import in.dortalin.R;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.activity.product.CoponList;
import in.dortalin.activity.profile.AddressList;
import in.dortalin.adapter.ProcessToPayAdapter;
import in.dortalin.beans.AddressBean;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.Constant;
import in.dortalin.util.MathCal;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reports row actions back to this activity through the listener interfaces, passing
 * the bound ProductBean and its adapter position, which indexes the products field.
 */
public class ProcessToPay extends AppCompatActivity implements
        View.OnClickListener,
        ProcessToPayAdapter.OnItemClickListener,
        ProcessToPayAdapter.increase,
        ProcessToPayAdapter.decrease,
        ProcessToPayAdapter.OnOptionClickListener
{

    // request code used for the PayUmoney payment flow result
    private static final int PAYU_REQUEST_CODE = 10000;

    /**
     * vendorId selects which cart items are shown and ordered. timeslot stays empty until
     * ScheduleDelivery returns one. dicountedvalue holds the integer part of discount as text;
     * updateTotal writes it and getProductDetails copies it into every product entry.
     */
    private String vendorId="", timeslot = "",dicountedvalue="0";
    private TextView deliveryhour_tv;
    private RelativeLayout schedule_rl, express_rl;
    /**
     * vendorTotal is the sum of line subtotals. finalTotal is grand_total minus promotional
     * credit, and it is compared with walletBalance to decide whether the wallet alone pays.
     */
    private Double vendorTotal=0.0, finalTotal=0.0;
    /**
     * Set to false only when updateTotal throws while computing or showing totals.
     */
    private boolean canPay;
    private Context mContext;
    private RecyclerView cartlist_rv;
    private ProcessToPayAdapter adapter;
    /**
     * Items shown by the adapter. They are reloaded from the cart in onCreate, and adapter
     * positions index this list, so removals must update the list and the adapter together.
     */
    ArrayList<ProductBean> products;
    /**
     * Starts at 1 and is replaced by the "day" extra from ScheduleDelivery. sendOrderRequest
     * rewrites a value of 2 to 0 before it sends the value.
     */
    private int deliveryDay = 1;
    private SharedPreferences settings;
    Toolbar toolbar;
    private boolean isDisableExitConfirmation = false;
    /**
     * True when express delivery is selected. It decides delivery_type ("0" express, "1"
     * scheduled) and where delivery_time comes from in the order request.
     */
    private Boolean expressActive;
    /**
     * Shared progress dialog. Each network call creates a new one and stores it here, so later
     * dismiss calls act on whichever dialog was created last.
     */
    private ProgressDialog pd;
    private PayUmoneySdkInitializer.PaymentParam mPaymentParams=null;
    /**
     * walletBalance comes from the server. walletUsed is the smaller of walletBalance and
     * finalTotal. promotionalBalance is subtracted from grand_total to give finalTotal.
     */
    private double walletBalance=0,walletUsed=0,promotionalBalance=0;
    private RadioButton online_rb;
    private TextView promotional_value_tv;
    private RelativeLayout promotion_rl;
    /**
     * Filled either from the coupon list result or from sendApplyRequest. A non-empty couponCode
     * makes getPromotionalBalance revalidate the coupon after each credit fetch.
     */
    private String couponId,couponCode,discountType,discountValue;
    private TextView area_tv,delivery_address_tv;
    private SharedPreferences.Editor editor;
    /**
     * Blocks a second proceed tap while an order request is in flight. Both the success and the
     * error callbacks of sendOrderRequest reset it.
     */
    private boolean isOrderCreating=false;
    private AppPreference mAppPreference;
    private AddressBean addressBean;
    private PopupMenu menu;
    private EditText instruction_et;
    private String latlong;
    /**
     * Counts successful PayUmoney results since the last launch. Only the first one places an
     * order.
     */
    private int count=0;
    /**
     * grand_total is item total plus shipping minus the capped discount. amountToPay is the part
     * of finalTotal the wallet does not cover, and it becomes the PayUmoney amount. shipping is
     * the delivery charge applied by updateTotal.
     */
    private Double amountToPay=0.0,grand_total,shipping;
    private TextView walet_value_tv;
    /**
     * Coupon discount amount from the coupon list or the validation response. updateTotal caps it
     * at 150 before using it.
     */
    private double discount=0;

    /**
     * Order of setup matters here: views and the adapter exist before updateTotal writes into the
     * total TextViews, and getWalletBalance starts the fetch chain that recomputes totals later.
     * The method reads products.get(0) for delivery settings, so it expects the vendor to have at
     * least one cart item.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_to_pay);
        // Fields are reset explicitly at creation, so every checkout starts with no wallet data,
        // no promotional credit, no coupon and no order in progress.
        vendorId = "";
        timeslot = "";
        dicountedvalue="0";
        finalTotal = 0.0;
        mPaymentParams=null;
        walletBalance=0.0;
        walletUsed=0.0;
        promotionalBalance=0.0;
        isOrderCreating=false;
        mAppPreference = new AppPreference();
        mContext = this;
        discountValue="0";
        discountType="";
        // couponCode must be non-null because getPromotionalBalance calls isEmpty on it after
        // every credit fetch, including the first one started below.
        couponCode="";
        addressBean = new AddressBean();

        //initialise toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        TextView title = (TextView) findViewById(R.id.td_title_tv);
        title.setText("Checkout");

        // Without extras vendorId stays "", and the cart lookups below use that value.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            vendorId = extras.getString("vendorId");
        }
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        findViewById(R.id.ptp_proceed_btn).setOnClickListener(this);
        promotional_value_tv = (TextView) findViewById(R.id.ptp_promotional_value_tv);
        promotion_rl = (RelativeLayout) findViewById(R.id.ptp_promotion_rl);
        promotion_rl.setVisibility(View.GONE);
        instruction_et = (EditText) findViewById(R.id.ptp_instruction_et);

        online_rb = (RadioButton) findViewById(R.id.ptp_online_rb);
        findViewById(R.id.ptp_continue_btn).setOnClickListener(this);
        findViewById(R.id.ptp_apply_coupon_forward_iv).setOnClickListener(this);
        deliveryhour_tv = (TextView) findViewById(R.id.ptp_deliveryhour_tv);
        schedule_rl = (RelativeLayout) findViewById(R.id.ptp_schedule_rl);
        express_rl = (RelativeLayout) findViewById(R.id.ptp_express_rl);
        schedule_rl.setOnClickListener(this);
        express_rl.setOnClickListener(this);
        walet_value_tv = (TextView) findViewById(R.id.ptp_walet_value_tv);
        //get active adress
        addressBean = CartHandler.getInstance(mContext).getActiveAddress();
        area_tv = (TextView) findViewById(R.id.ptp_area_tv);
        delivery_address_tv = (TextView) findViewById(R.id.ptp_delivery_address_tv);
        if(addressBean.address1 != null) {
            area_tv.setText(addressBean.city);
            delivery_address_tv.setText("Deliver to " + addressBean.saveAs );
        } else {
            area_tv.setText("");
            delivery_address_tv.setText("");
        }

        cartlist_rv = (RecyclerView) findViewById(R.id.ptp_cartlist_rv);
        products = new ArrayList<>();
        // The adapter starts on an empty list and receives the cart items later through
        // updateList.
        adapter = new ProcessToPayAdapter(mContext, products);
        adapter.setOnItemClickListener(this);
        adapter.setDecrease(this);
        adapter.setIncrease(this);
        adapter.setOnOptionClickListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        cartlist_rv.setLayoutManager(llm);
        cartlist_rv.setAdapter(adapter);

        canPay = true;
        // updateTotal reads the cart itself rather than the products field, so it can run before
        // that field is filled. getWalletBalance then shows a progress dialog and starts the
        // balance, credit and coupon chain.
        updateTotal();
        getWalletBalance();

        products=CartHandler.getInstance(mContext).getItemByVendor(vendorId);

        // The first item's deliveryDay decides the initial mode. "1" preselects express and shows
        // that item's delivery time; any other value shows express as inactive with "---".
        if (products.get(0).deliveryDay.equals("1")) {
            express_rl.setBackground(getResources().getDrawable(R.drawable.custom_selected));
            deliveryhour_tv.setText("Delivery Time: " + products.get(0).deliveryTime + "hour" );
            expressActive = true;
            setLayoutColor(expressActive);
        } else {
            express_rl.setBackground(getResources().getDrawable(R.drawable.inactive_option));
            deliveryhour_tv.setText("---");
            expressActive = false;
            setLayoutColor(expressActive);
        }

        // The loaded items reach the adapter only after a 1000 ms delay on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            adapter.updateList(products);
        }, 1000);


    }

    /**
     * Recolours the two option rows to match the selection. With express active, the express title
     * and hour turn white and the schedule title black; with scheduled delivery the colours swap.
     */
    private void setLayoutColor(Boolean expressActive) {

        if(expressActive) {
            TextView expresstitle = findViewById(R.id.ptp_express_delivery_tv);
            expresstitle.setTextColor(Color.WHITE);
            TextView deliveryhour = findViewById(R.id.ptp_deliveryhour_tv);
            deliveryhour.setTextColor(Color.WHITE);
            TextView scheduletitle = findViewById(R.id.ptp_schedule_deli_tv);
            scheduletitle.setTextColor(Color.BLACK);
        } else {
            TextView expresstitle = findViewById(R.id.ptp_express_delivery_tv);
            expresstitle.setTextColor(Color.BLACK);
            TextView deliveryhour = findViewById(R.id.ptp_deliveryhour_tv);
            deliveryhour.setTextColor(Color.BLACK);
            TextView scheduletitle = findViewById(R.id.ptp_schedule_deli_tv);
            scheduletitle.setTextColor(Color.WHITE);
        }

    }

    /**
     * Opens the scheduling screen only when the first item carries a non-empty timeslot value;
     * otherwise it only shows a toast and nothing is selected.
     */
    public void startScheduleActivity() {

        Double freeDeliveryOnAbove;
        if(!products.get(0).timeslot.isEmpty()) {

            freeDeliveryOnAbove = Double.valueOf(products.get(0).freeDeliveryOnAbove);
            // The charge is passed as display text with a leading rupee sign, so "40" becomes
            // "₹40".
            String deliveryCharge = "\u20B9" + products.get(0).deliveryCharge;

            // Request code 3 is handled in onActivityResult, which stores the chosen day and
            // timeslot and switches the selection to scheduled delivery.
            startActivityForResult(new Intent(mContext, ScheduleDelivery.class)
                            .putExtra("deliveryTime", products.get(0).deliveryTime)
                            .putExtra("timeslot", products.get(0).timeslot)
                            .putExtra("deliveryDay", products.get(0).deliveryDay)
                            .putExtra("deliveryCharge",deliveryCharge)
                            .putExtra("freeDelivery",products.get(0).freeDeliveryOnAbove),
                    3);
            overridePendingTransitionEnter();

        } else {

            Toast.makeText(mContext,
                    "Vendor does't have any time slot for delivery! Please chose another option.",
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Dispatches taps for the coupon arrow, proceed, the two delivery option rows and continue.
     * Other view ids fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ptp_apply_coupon_forward_iv:

                // Request code 1. The product ids and line prices are sent as parallel
                // comma-separated lists built from the same products order.
                startActivityForResult(new Intent(mContext, CoponList.class)
                        .putExtra("vendorId", vendorId)
                        .putExtra("products", getProductInfo())
                        .putExtra("productPrice", getProductsPrice()), 1);
                overridePendingTransitionEnter();
                break;

            case R.id.ptp_proceed_btn:
                // Returns at once while an order request is pending, so repeated taps cannot post
                // duplicate orders.
                if(isOrderCreating) {
                    return;
                }
                if(PrefMgmt.getInstance(mContext).getLogin()) {
                    // The checks run in a fixed order: address, then delivery slot, then payment
                    // method. A missing address opens AddressList with request code 2, and the
                    // active address is reloaded when that screen returns.
                    if(addressBean.address1 == null) {
                        Toast.makeText(mContext, "Please update address before process order.", Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(mContext, AddressList.class).putExtra("isFrom", "processToPay"), 2);
                        overridePendingTransitionEnter();
                    } else if( !(expressActive) && timeslot.isEmpty()){
                        startScheduleActivity();
                    } else {
                        // Wallet-only orders happen when the wallet covers everything. For
                        // example, finalTotal 170 with a balance of 200 sends "wallet" and skips
                        // the payment choice.
                        if(finalTotal <= walletBalance) {
                            sendOrderRequest("wallet");
                        } else {
                            // The online radio button starts the hash-then-PayUmoney flow, and the
                            // order is placed only after a successful SDK result. Otherwise cash
                            // on delivery is ordered immediately.
                            if( online_rb.isChecked() ) {
                                launchPayUMoneyFlow();
                            } else {
                                sendOrderRequest("cash_on_delivery");
                            }
                        }
                    }
                } else {
                    // A user who is not logged in goes to MobileActivity with
                    // FLAG_ACTIVITY_CLEAR_TASK instead of ordering.
                    startActivity(new Intent(this, MobileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                break;

            case R.id.ptp_schedule_rl:
                startScheduleActivity();
                break;

            case R.id.ptp_express_rl:
                // Selecting express keeps any earlier timeslot. While express is active, the order
                // request sends the first item's deliveryTime instead of that slot.
                express_rl.setBackground(getResources().getDrawable(R.drawable.custom_selected));
                expressActive = true;
                schedule_rl.setBackground(getResources().getDrawable(R.drawable.custom_selectable));
                setLayoutColor(expressActive);
                break;

            case R.id.ptp_continue_btn:
                finish();
                overridePendingTransitionExit();
                break;

            default:
                break;
        }
    }

    /**
     * Joins product ids with commas in list order. For example, ids "12" and "15" give "12,15",
     * and an empty list gives "". The result is used as coupon input, the PayUmoney product name
     * and a field of the hash request.
     */
    private String getProductInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        for (ProductBean productBean : products) {
            if(stringBuilder.length() == 0) {
                stringBuilder = new StringBuilder(productBean.productId);
            } else {
                stringBuilder.append(",");
                stringBuilder.append(productBean.productId);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds one price per line, unit price times quantity, joined by commas in the same order as
     * getProductInfo. An undiscounted sale price "120" with quantity 3 gives "360.0", because a
     * Double is concatenated.
     */
    private String getProductsPrice() {
        StringBuilder stringBuilder = new StringBuilder();
        Double price=0d;
        for (ProductBean productBean : products) {
            // An empty or "0" discount uses the parsed salePrice; any other value uses the
            // precomputed discountedPrice field.
            if(productBean.discount.isEmpty() || productBean.discount.equals("0")) {
                price=Double.parseDouble(productBean.salePrice)*productBean.quantity;
            } else {
                price=productBean.discountedPrice* productBean.quantity;
            }
            if(stringBuilder.length() == 0) {
                stringBuilder = new StringBuilder("" + price);
            } else {
                stringBuilder.append(",");
                stringBuilder.append("" + price);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds the product_details array for the order. Each entry holds id, quantity, unit price,
     * line subtotal, the option choice as a JSON string, and order-level values repeated on every
     * item.
     */
    private JSONArray getProductDetails() {
        JSONArray arrayProducts;
        arrayProducts = new JSONArray();
        for (ProductBean product: products) {
            JSONObject var, varProduct;
            var = new JSONObject();
            varProduct = new JSONObject();
            Double price,subtotal;
            try {
                if(product.discount.isEmpty() || product.discount.equals("0")) {
                    price=Double.parseDouble(product.salePrice);
                    subtotal=price*product.quantity;
                } else {
                    price=product.discountedPrice;
                    subtotal=price*product.quantity;
                }
                varProduct.put("id", product.productId);
                varProduct.put("qty", product.quantity);
                // The inner catch keeps a bad option lookup from dropping the item; only
                // JSONException from the outer puts skips an item entirely.
                try {
                    if (product.optionsArray != null && product.optionsArray.length() > 0) {
                        String optionName = product.optionName;
                        String optionValue = product.selectedValue;
                        JSONObject val = new JSONObject();
                        val.put("title","Option");
                        // The option value is the chosen options entry with the unit appended. For
                        // example, entry "500" with unit "g" gives "500g".
                        val.put("value", product.optionsArray.get(product.selectedPosition) + product.unit);
                        var.put(optionName,val);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The option object is sent as a string. It is "{}" when the item has no options.
                varProduct.put("option", var.toString());

                varProduct.put("price", price);
                varProduct.put("name", product.productName);
                // shipping, coupon and discount are order-level values, copied unchanged onto
                // every product entry.
                varProduct.put("shipping", shipping);
                varProduct.put("tax", 0);
                varProduct.put("image", product.thumbImageUrl);
                varProduct.put("coupon", couponCode);
                varProduct.put("discount", dicountedvalue);
                varProduct.put("categoryId", product.catId);
                varProduct.put("subtotal", subtotal);
                arrayProducts.put(varProduct);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayProducts;
    }

    /**
     * Builds the shipping_address JSON from the logged-in user's profile and the active address.
     * payment_type is rewritten here to reflect how much the wallet covers.
     */
    private JSONObject getShipping(String paymentMethod) {
        JSONObject shippingJB;
        shippingJB = new JSONObject();
        try {
            PrefMgmt prfsti = PrefMgmt.getInstance(mContext);
            shippingJB.put("firstname", prfsti.getUserName());
            shippingJB.put("lastname", "");
            shippingJB.put("address1", addressBean.address1);
            // address2 combines three parts into one comma-separated string: address2, pincode and
            // city.
            shippingJB.put("address2", addressBean.address2+","+addressBean.pincode+","+addressBean.city);
            shippingJB.put("zip", addressBean.pincode);
            shippingJB.put("email", prfsti.getUserEmail());
            shippingJB.put("phone", prfsti.getUserMobile());
            // The stored latLng is sent wrapped in parentheses under the key "langlat".
            shippingJB.put("langlat", "(" + addressBean.latLng + ")");
            // Online and paytm methods become "wallet" when the wallet covers finalTotal. A partly
            // covering balance adds a "wallet_+" prefix, and no balance sends the method
            // unchanged.
            if(paymentMethod.startsWith("online") || paymentMethod.equalsIgnoreCase("paytm")) {
                if(finalTotal <= walletBalance) {
                    shippingJB.put("payment_type", "wallet");
                } else {
                    if(walletBalance > 0) {
                        // The "+wallet" suffix is removed before the prefix is added, so
                        // "online+wallet" becomes "wallet_+online".
                        shippingJB.put("payment_type", "wallet_+" + paymentMethod.replace("+wallet", ""));
                    } else {
                        shippingJB.put("payment_type", paymentMethod);
                    }
                }
            } else {
                // Cash orders follow the same three cases. The mixed case sends the fixed text
                // "cash_on_delivery_+wallet".
                if(finalTotal <= walletBalance) {
                    shippingJB.put("payment_type", "wallet");
                } else {
                    if(walletBalance > 0) {
                        shippingJB.put("payment_type", "cash_on_delivery_+wallet");
                    } else {
                        shippingJB.put("payment_type", "cash_on_delivery");
                    }
                }
            }
        } catch (JSONException e) {
        }
        return shippingJB;
    }

    /**
     * Posts the order to CHECK_OUT and shows a progress dialog until the server responds.
     * isOrderCreating blocks re-entry from the proceed button until either callback clears it.
     */
    private void sendOrderRequest(final String payment_method) {
        isOrderCreating = true;
        pd = new ProgressDialog(mContext);
        pd.setMessage("Order is creating.");
        pd.setCancelable(true);
        pd.show();
        // A null couponId means no coupon was taken, so both coupon fields become empty strings
        // before getParams reads them.
        if(couponId == null) {
            couponId = "";
            couponCode = "";
        }
        // The delivery instruction is read once here, so later edits to the field do not change
        // this request.
        final String finalInstruction = instruction_et.getText().toString().trim();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.CHECK_OUT,
                response -> {

                    try {
                        JSONObject jo = new JSONObject(response);
                        // Success is compared as the string "1". getString also returns "1" when
                        // the server sends the number 1.
                        if (jo.getString("success").equals("1")) {

                            // The vendor's cart is cleared before the dialog is shown, and the
                            // non-cancelable dialog only closes the screen through OK.
                            CartHandler.getInstance(mContext).removeCartByVendor(vendorId);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setCancelable(false);
                            builder.setTitle("Success");
                            builder.setMessage(jo.getString("message"))
                                    .setPositiveButton("OK", (dialog, id) -> {
                                        finish();
                                        overridePendingTransitionExit();
                                    });
                            builder.create();
                            builder.show();

                        } else {
                            Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception me) {
                        // Any parse failure shows the long message, whatever the payment method
                        // was.
                        Toast.makeText(mContext, "We received your payment but order not created due to some error,Our team will call you or call our executive.", Toast.LENGTH_LONG).show();
                    }
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    // The flag is reset after every response, successful or not, so the user can
                    // try again.
                    isOrderCreating = false;
                }, e -> {
            isOrderCreating = false;
            // On a network error the long message appears only for online or paytm orders. Cash
            // and wallet orders only clear the flag and dialog.
            if (payment_method.startsWith("online") || payment_method.equalsIgnoreCase("paytm")) {
                        Toast.makeText(mContext, "We received payment but order not created due to some error,Our team will call you or call our executive.", Toast.LENGTH_LONG).show();
                    }
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception es) {
                    }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_details", getProductDetails().toString());
                params.put("shipping_address", getShipping(payment_method).toString());
                params.put("payment_type", payment_method);
                params.put("payment_status", getPaymentStatus(payment_method));
                params.put("delivery_status", getDeliveryStatus());
                params.put("shipping", String.valueOf(shipping));
                params.put("grand_total", ""+String.valueOf(grand_total));
                params.put("final_total", ""+String.valueOf(finalTotal));
                params.put("amountToPay", ""+String.valueOf(amountToPay));
                params.put("wallet_used", ""+walletUsed);
                params.put("discount", ""+discount);
                params.put("couponId", couponId);
                params.put("instruction", finalInstruction);
                params.put("buyer", PrefMgmt.getInstance(mContext).getUserId());
                params.put("transaction_charge", "0");
                // "0" marks express delivery and "1" scheduled delivery. delivery_time is the
                // chosen timeslot or, for express, the first item's deliveryTime.
                if(expressActive) {
                    params.put("delivery_type","0");
                } else {
                    params.put("delivery_type","1");
                }
                if(!expressActive) {
                    params.put("delivery_time", timeslot);
                } else {
                    params.put("delivery_time", products.get(0).deliveryTime);
                }
                // The field itself is rewritten, so a day of 2 is sent as 0 on this request and
                // stays 0 for any later request.
                if (deliveryDay == 2)
                    deliveryDay = 0;
                params.put("delivery_day", String.valueOf(deliveryDay));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Builds a one-element array for the single vendor, marked "due" with empty comment and
     * delivery time. For example:
     * [{"vendor":"v1","status":"due","comment":"","delivery_time":""}].
     */
    private String getDeliveryStatus() {
        JSONArray jsonArray = new JSONArray();
        JSONArray jarray = new JSONArray().put(vendorId);
        for (int i = 0; i < jarray.length(); i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("vendor",jarray.get(i));
                obj.put("status", "due");
                obj.put("comment", "");
                obj.put("delivery_time", "");
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    /**
     * Marks the vendor "paid" for online or paytm orders, or when the wallet covers finalTotal;
     * otherwise the status is "due". The array always has one entry, because it is built from
     * vendorId alone.
     */
    private String getPaymentStatus(String payment_method) {
        JSONArray jsonArray = new JSONArray();
        JSONArray jarray = new JSONArray().put(vendorId);
        for (int i = 0; i < jarray.length(); i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("vendor",jarray.get(i));
                if(payment_method.startsWith("online") || payment_method.equals("paytm")) {
                    obj.put("status", "paid");
                } else {
                    if (finalTotal <= walletBalance) {
                        obj.put("status", "paid");
                    } else {
                        obj.put("status", "due");
                    }
                }
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen with the exit slide, the same way back does.
            case android.R.id.home:
                overridePendingTransitionExit();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransitionExit();
        finish();
    }

    @Override
    public void onItemClick(View view, ProductBean product) {

    }

    @Override
    public void onIncrease(ProductBean product, int pos) {
        CartHandler.getInstance(mContext).quantityIfProduct(product.productId,product.selectedPosition);
        try {
            int quantity = product.quantity;
            quantity = quantity + 1;
            if (quantity > product.stock) {
                Toast.makeText(mContext, "Please select max quantity:" + product.stock+ " Or try with another vendor.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The list model, the adapter row and the stored cart are updated together, so the
            // cart that updateTotal reads matches what the list shows.
            products.get(pos).quantity = quantity;
            adapter.setQuantity(pos, quantity);
            CartHandler.getInstance(mContext).setProductQuantity(product.productId, product.selectedPosition, quantity);
        } catch (Exception e) {
        }
        // Totals are recomputed at once, then promotional credit is fetched again. That fetch
        // recomputes totals a second time and revalidates any coupon against the new prices.
        updateTotal();
        getPromotionalBalance();
    }

    @Override
    public void onDecrease(ProductBean product, int pos) {
        int quantity = product.quantity;
        try {
            if (quantity == 1 ) {
                showProductRemoveDialog(pos, product);
            } else {
                quantity = quantity - 1;
                products.get(pos).quantity = quantity;
                adapter.setQuantity(pos, quantity);
                CartHandler.getInstance(mContext).setProductQuantity(product.productId, product.selectedPosition, quantity);
                updateTotal();
                getPromotionalBalance();
            }
        } catch (Exception e) {
            Log.e("ex", e.toString());
        }
    }

    @Override
    public void onOptionClick(int pos, int option) {
        try {
            products.get(pos).salePrice = products.get(pos).valueArray.getString(option);
            CartHandler.getInstance(mContext).addCart(products.get(pos));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On confirmation it removes the line from the list, the adapter and the cart. If no items
     * remain the screen closes; otherwise totals and credit are refreshed.
     */
    private void showProductRemoveDialog(final int pos, final ProductBean product) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage("Are you sure, You wanted to delete this item from cart");
        alertDialogBuilder.setPositiveButton("yes", (arg0, arg1) -> {
            products.remove(pos);
            // Both notifications are needed: the removal animates the row away and the range
            // change rebinds later rows, so the positions they report stay valid.
            adapter.notifyItemRemoved(pos);
            adapter.notifyItemRangeChanged(pos, products.size());
            // The cart is updated before updateTotal, because updateTotal sums the stored cart
            // rather than the products field.
            CartHandler.getInstance(mContext).deletecontent(product.productId, product.selectedPosition);
            if (products.isEmpty()) {
                finish();
                overridePendingTransitionExit();
                return;
            }
            updateTotal();

            getPromotionalBalance();
        });
        alertDialogBuilder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Recomputes every displayed amount from the stored cart and the current discount, promotional
     * credit and wallet balance. Example: item total 200 below a free-delivery limit of 300 adds a
     * charge of 40; a discount of 50 gives grand_total 190; credit 20 gives finalTotal 170; a
     * wallet balance of 100 gives walletUsed 100 and amountToPay 70.
     */
    private void updateTotal() {
        // This local list shadows the products field and is read fresh from the cart on every
        // call.
        List<ProductBean> products = CartHandler.getInstance(mContext).getItemByVendor(vendorId);
        Double price, subtotal = 0.0;
        vendorTotal = 0.0;
        Double freeDeliveryOnAbove=0.0;
        String deliveryCharge = "0";

        for (int i = 0; i < products.size(); i++) {
            ProductBean product = products.get(i);
            // A discounted line subtracts MathCal's discount amount from the parsed sale price
            // before multiplying by quantity.
            if(product.discount.isEmpty() || product.discount.equals("0")) {
                subtotal=(double)product.quantity*Double.parseDouble(product.salePrice);
            } else {
                price = Double.valueOf(product.salePrice);
                double discountprice= MathCal.getDiscountAmount(product.salePrice, product.discountType, product.discount);
                price = price - discountprice;
                subtotal=(double)product.quantity*price;
            }
            vendorTotal = vendorTotal + subtotal;
            // Both delivery values are overwritten on each pass, so the last item's values apply.
            // With no items the limit stays 0 and no charge is added.
            freeDeliveryOnAbove = Double.valueOf(product.freeDeliveryOnAbove);
            deliveryCharge = product.deliveryCharge;
        }

        Double deliveryAmount = 0.0;
        // The charge applies only when the item total is strictly below the limit, so a total
        // exactly at the limit ships free.
        if(vendorTotal < freeDeliveryOnAbove) {
            deliveryAmount = deliveryAmount + Double.valueOf(deliveryCharge);
        }

        try {
            shipping = deliveryAmount;

            // The coupon discount is capped at 150. A discount of 200 becomes 150, and the field
            // keeps the capped value for later calls.
            if (discount > 150)
                discount = 150;

            grand_total = (vendorTotal + shipping) - discount;

            finalTotal = grand_total - promotionalBalance;
            amountToPay = finalTotal;
            TextView item_total_tv = (TextView) findViewById(R.id.ptp_item_total_value_tv);
            item_total_tv.setText(vendorTotal+"");
            TextView tax_tv = (TextView) findViewById(R.id.ptp_gst_value_tv);
            tax_tv.setText((int) discount + "");
            // The discount is shown and stored as a whole number; 49.9 would appear as "49".
            dicountedvalue= (int) discount + "";
            TextView delivery_tv = (TextView) findViewById(R.id.ptp_delivery_charge_value_tv);
            delivery_tv.setText(shipping+"");
            TextView to_pay_tv = (TextView) findViewById(R.id.ptp_to_pay_value_tv);
            try {
                // The wallet pays as much as it can. When the balance exceeds finalTotal the whole
                // total comes from the wallet and nothing is left to pay; otherwise the full
                // balance is used and the rest remains.
                if(walletBalance > finalTotal) {
                    walletUsed=finalTotal;
                    amountToPay=0.0;
                } else {
                    walletUsed=walletBalance;
                    amountToPay=finalTotal-walletUsed;
                }
            } catch (Exception e) {
            }
            walet_value_tv.setText(walletUsed+"");
            to_pay_tv.setText(""+amountToPay);

        } catch (Exception e) {
            canPay = false;
            Toast.makeText(mContext, "Something happened wrong ,Please try after some time.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Applies the exit slide used whenever this screen closes.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Applies the enter slide used whenever this screen opens another one.
     */
    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Builds PayUmoney payment parameters, asks the server for the matching hash, then starts the
     * SDK flow. The order itself is placed later in onActivityResult.
     */
    private void launchPayUMoneyFlow() {
        // Resetting count lets the next successful result from this launch place exactly one
        // order.
        count = 0;
        PrefMgmt pref = PrefMgmt.getInstance(mContext);
        PayUmoneyConfig payUmoneyConfig = PayUmoneyConfig.getInstance();

        //Use this to set your custom text on result screen button
        payUmoneyConfig.setDoneButtonText("Continue");

        //Use this to set your custom title for the activity
        payUmoneyConfig.setPayUmoneyActivityTitle("Add Money");

        PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();

        // The transaction id is the current time in milliseconds, and the same value goes into
        // both the parameters and the hash request.
        String txnId = "" + System.currentTimeMillis();
        String phone = pref.getUserMobile();
        String productName = getProductInfo();
        String firstName = pref.getUserName();
        String email = pref.getUserEmail();

        String sUrl = "https://www.payumoney.com/mobileapp/payumoney/success.php";
        String fUrl = "https://www.payumoney.com/mobileapp/payumoney/failure.php";
        String merchantId = "YOUR_PAYU_MERCHANT_ID";
        String key="YOUR_PAYU_MERCHANT_KEY";
        // amountToPay is rendered by Double.toString, so 70 is sent as "70.0". The hash request
        // uses the same text.
        String amount = amountToPay.toString();
        // The amount, txnId, product name, first name, email, key and udf1 to udf5 here must match
        // what getParams sends for hashing, so that the hash fits these parameters.
        builder.setAmount(amount)
                .setTxnId(txnId)
                .setPhone(phone)
                .setProductName(productName)
                .setFirstName(firstName)
                .setEmail(email)
                .setsUrl(sUrl)
                .setfUrl(fUrl)
                .setUdf1("a")
                .setUdf2("b")
                .setUdf3("c")
                .setUdf4("d")
                .setUdf5("e")
                .setIsDebug(false)
                .setKey(key)
                .setMerchantId(merchantId);
        try {
            mPaymentParams = builder.build();
            pd = new ProgressDialog(mContext);
            pd.setMessage("Order is creating.");
            pd.setCancelable(true);
            pd.show();

            RequestQueue queue = AppController.getInstance().getRequestQueue();
            // The hash request reuses the shared pd field, and both callbacks dismiss whatever
            // dialog that field holds at that point.
            StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.GenerateHashCode,
                    response -> {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // The SDK flow starts only when the server returns success with
                            // payment_hash; otherwise the server's message is shown.
                            if(jo.getBoolean("success")) {
                                String hash = jo.getString("payment_hash");
                                mPaymentParams.setMerchantHash(hash);
                                // A selected theme other than -1 is used for the SDK screens;
                                // otherwise the app's default style is used.
                                if (AppPreference.selectedTheme != -1) {
                                    PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams, ProcessToPay.this, AppPreference.selectedTheme, mAppPreference.isOverrideResultScreen());
                                } else {
                                    PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams, ProcessToPay.this, R.style.AppTheme_default, mAppPreference.isOverrideResultScreen());
                                }
                            } else {
                                Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception me) {
                            Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                        }
                        try {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }, e -> {
                            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
                            try {
                               if( pd.isShowing() ) {
                                   pd.dismiss();
                               }
                            } catch (Exception ignored ) {
                            }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("key", "YOUR_PAYU_MERCHANT_KEY");
                    params.put("txnid", txnId);
                    params.put("amount", amountToPay.toString());
                    params.put("productInfo", getProductInfo());
                    params.put("firstName", pref.getUserName());
                    params.put("email", pref.getUserEmail());
                    params.put("udf1", "a");
                    params.put("udf2", "b");
                    params.put("udf3", "c");
                    params.put("udf4", "d");
                    params.put("udf5", "e");
                    return params;
                }
            };
            queue.add(request);


        } catch (Exception e) {
            // some exception occurred
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            try {
                if (resultCode == RESULT_OK) {
                    // The coupon discount arrives as an int extra, and updateTotal applies it with
                    // the 150 cap. A missing extras bundle is absorbed by the empty catch.
                    couponCode = data.getExtras().getString("code");
                    couponId = data.getExtras().getString("id");
                    discountType = data.getExtras().getString("discountType");
                    discountValue = data.getExtras().getString("discountValue");
                    discount = data.getExtras().getInt("discount");
                    TextView couponCode_tv = (TextView) findViewById(R.id.ptp_coupon_applied_tv);
                    couponCode_tv.setText(couponCode + " Applied");
                    updateTotal();
                }
            } catch (Exception e) {
            }
        } else if(requestCode == 2) {
                try {
                    // The active address is reloaded whatever the result code is, so cancelling
                    // AddressList still refreshes the labels.
                    addressBean = CartHandler.getInstance(mContext).getActiveAddress();
                    if (addressBean.address1 != null) {
                        area_tv.setText(addressBean.city);
                        delivery_address_tv.setText("Deliver to " + addressBean.saveAs);
                    } else {
                        area_tv.setText("");
                        delivery_address_tv.setText("");
                    }

                } catch (Exception e) {
                }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The chosen day and slot switch the screen to scheduled delivery and clear the
                // express selection.
                deliveryDay = data.getExtras().getInt("day");
                timeslot = data.getExtras().getString("timeslot");
                schedule_rl.setBackground(getResources().getDrawable(R.drawable.custom_selected));
                express_rl.setBackground(getResources().getDrawable(R.drawable.custom_selectable));
                expressActive = false;
                setLayoutColor(expressActive);
            }
            }
        else {

            // Only a successful SDK result with data is handled; a cancelled flow is ignored.
            if (requestCode == PAYU_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
                TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
                ResultModel resultModel = data.getParcelableExtra("result");
                // Check which object is non-null
                if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                    // A successful transaction places the order only if the response JSON parses
                    // and holds result.paymentId and result.txnid; a JSONException stops before
                    // ordering.
                    if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                        //Success Transaction
                        try {
                            JSONObject obj = new JSONObject(transactionResponse.getPayuResponse());
                            obj = obj.getJSONObject("result");
                        String paymentId = obj.getString("paymentId");
                        String transId = obj.getString("txnid");
                        // The counter guards against a second success result from the same launch
                        // creating a second order.
                        count++;
                        if(count<2) {
                            // A partial wallet balance sends "online+wallet", which getShipping
                            // turns into "wallet_+online"; otherwise "online" is sent.
                            if ((walletBalance < finalTotal) && (walletBalance > 0)) {
                                sendOrderRequest("online+wallet");
                            } else {
                                sendOrderRequest("online");
                            }
                        }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //Failure Transaction
                        new AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setMessage("Your payment not completed due to some reason ,Do you want to place it with Cash on delivery")
                                .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                                    // After a failed payment the user may confirm a
                                    // cash-on-delivery order for the same cart.
                                    sendOrderRequest("cash_on_delivery");
                                    dialog.dismiss();
                                })
                                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .show();
                    }

                    String merchantResponse = transactionResponse.getPayuResponse();
                    transactionResponse.getTransactionDetails();

                } else if (resultModel != null && resultModel.getError() != null) {
                    // An SDK error result is only logged; nothing changes on screen.
                    Log.d("TAG", "Error response : " + resultModel.getError().getTransactionResponse());
                } else {
                    Log.d("TAG", "Both objects are null!");
                }
            }

        }
    }

    /**
     * Fetches the wallet balance. On success it moves on to getPromotionalBalance, which
     * recomputes totals; on a server or parse error it recomputes totals at once with the balance
     * unchanged.
     */
    private void getWalletBalance() {

        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.GetWalletBalance,
                response -> {

                    try {
                        JSONObject jo = new JSONObject(response);
                        // Success requires a "success" key equal to 1; otherwise the server's
                        // message is shown.
                        if (jo.has("success") && jo.getInt("success") == 1) {

                            walletBalance=jo.getDouble("balance");
                            try {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception ignored) {
                            }
                            // Promotional credit is fetched only after the balance arrives, so the
                            // next updateTotal sees both values.
                            getPromotionalBalance();
                        } else {
                            Constant.displayDialog(jo.getString("message"), "Error", mContext);
                            updateTotal();
                            try {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (JSONException e) {
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                        updateTotal();
                        try {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, e -> {
                        Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
                        try {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                        // After a network failure totals are still recomputed, using whatever
                        // wallet balance was last stored.
                        updateTotal();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                params.put("transaction_type", "1");
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Fetches promotional credit for the current bill, then recomputes totals and revalidates any
     * held coupon. It runs after the wallet fetch and after every quantity or item change.
     */
    private void getPromotionalBalance() {

        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.PromotionalCredit,
                response -> {
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (jo.has("success") && jo.getInt("success") == 1) {
                                promotionalBalance=jo.getDouble("balance");
                                // Any non-negative balance, including 0, shows the promotion row
                                // with the value.
                                if(promotionalBalance>=0) {
                                    promotion_rl.setVisibility(View.VISIBLE);
                                    promotional_value_tv.setText(""+promotionalBalance);
                                }
                            } else {
                                Constant.displayDialog(jo.getString("message"), "Error", mContext);
                            }
                        } catch (JSONException e) {
                            Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                        }
                        try {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        } catch (Exception ignored) {
                        }
                        // Totals are recomputed on both success and failure. The coupon is then
                        // rechecked so that its discount follows the current product prices.
                        updateTotal();

                        if(!couponCode.isEmpty()) {
                            sendApplyRequest(couponCode);
                        }
                }, e -> {
                    Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                updateTotal();
                if(!couponCode.isEmpty()) {
                    sendApplyRequest(couponCode);
                }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                // bill_amount is grand_total from the latest updateTotal, read when the request
                // body is built.
                params.put("bill_amount", ""+String.valueOf(grand_total));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Validates a coupon code against the current products and prices. On success it stores the
     * coupon details and discount, then recomputes totals.
     */
    private void sendApplyRequest(final String couponCode) {

        pd = new ProgressDialog(mContext);
        pd.setMessage("Please wait...");
        pd.setCancelable(true);
        pd.show();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.VALIDATE_COUPON,
                response -> {

                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.getBoolean("success")) {
                            JSONObject coupon = jo.getJSONObject("coupon");
                            JSONObject spec = coupon.getJSONObject("spec");
                            // The parameter shadows the field, so this.couponCode, which inside
                            // these lambdas refers to the activity, stores the code on the
                            // activity.
                            this.couponCode = couponCode;
                            couponId = coupon.getString("coupon_id");
                            discountType = spec.getString("discount_type");
                            discountValue = spec.getString("discount_value");
                            discount = jo.getInt("discount");
                            // A zero discount clears the coupon code and id and resets the label,
                            // so a coupon that no longer applies is dropped from the order.
                            if(discount == 0) {
                                this.couponCode = "";
                                couponId = "";
                                TextView couponCode_tv = (TextView) findViewById(R.id.ptp_coupon_applied_tv);
                                couponCode_tv.setText("APPLY COUPON");
                            } else {
                                TextView couponCode_tv = (TextView) findViewById(R.id.ptp_coupon_applied_tv);
                                couponCode_tv.setText(this.couponCode + " Applied");
                            }

                            updateTotal();
                        } else {
                            Constant.displayDialog(jo.getString("message"), "Error", mContext);
                        }
                    } catch (JSONException e) {
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                    }

                    try {
                        // The dialog is dismissed without an isShowing check; the catch absorbs
                        // any failure.
                        pd.dismiss();
                    } catch (Exception ignored) {
                    }
                }, e -> {
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            try {
                pd.dismiss();
            } catch (Exception ignored) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The products and productPrice lists are rebuilt at send time, so they reflect
                // current quantities and sale prices.
                params.put("couponCode", couponCode);
                params.put("vendorId", vendorId);
                params.put("products", getProductInfo());
                params.put("productPrice", getProductsPrice());
                params.put("userId", PrefMgmt.getInstance(mContext).getUserId());
                return params;
            }
        };
        queue.add(request);

    }

}
