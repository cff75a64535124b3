/*
 * Shows one product and lets the user add it to the cart. The product record comes from intent
 * extras, or from the stored cart entry when no "productName" extra is present. onCreate fills the
 * name, price, marker and image pager, builds one radio button per option, and starts a Volley
 * POST that later fills the description and extra images. setDiscount recomputes the discount and
 * the shown price each time the selected option changes. The quantity buttons change an on-screen
 * counter, and addToCart checks that counter against stock before passing the same bean to the
 * cart handler.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.activity.checkout.CheckoutVendor;
import in.dortalin.adapter.WelcomeAdapter;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.Constant;
import in.dortalin.util.FeedImageView;
import in.dortalin.util.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the quantity, cart and buy buttons. It is also the
 * pager's page-change listener, so the indicator dots follow scrolling.
 */
public class ProductDetails extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private RadioGroup option_rg;
    /**
     * Option buttons in index order. A button's index is its tag and also the position used in
     * valueArray, optionsArray, qtyArray and both discount arrays, and the click handler sets the
     * checked state of each one itself.
     */
    private ArrayList<RadioButton> radioButtons;
    private TextView product_price_tv, discount_price_tv;

    /**
     * The product and its current selection. Option clicks and setDiscount rewrite salePrice,
     * selectedPosition and the discount fields, and addToCart hands this same object to the cart.
     */
    private ProductBean bean;
    private TextView description_tv, qty_tv;
    private Context mContext;
    private FeedImageView product_fiv;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private RelativeLayout slider_rl;
    private Timer swipeTimer;
    private ProgressDialog pd;
    private WelcomeAdapter adapter;
    private ViewPager viewPager;
    private LinearLayout home_indicator_ll;
    /**
     * NUM_PAGES stays 0 until updateSlider runs, so a product with one image gets no indicator
     * dots. currentPage is the position last reported by onPageScrolled.
     */
    private int NUM_PAGES = 0, currentPage = 0;
    /**
     * Image URLs for the pager. Entry 0 is the product's serverImage with spaces encoded as %20,
     * and updateSlider appends the rest.
     */
    private ArrayList<String> sliderList;

    /**
     * The order matters: the bean is filled first, the views are built from it, the option loop
     * then replaces salePrice with option 0's value, and setDiscount runs last on that price.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details);
        mContext = this;

        radioButtons = new ArrayList<>();

        product_fiv = findViewById(R.id.pd_product_fiv);

        Bundle b = getIntent().getExtras();
        qty_tv = findViewById(R.id.pd_qty_tv);
        description_tv = findViewById(R.id.pd_description_tv);
        option_rg = findViewById(R.id.pd_option_rg);

        slider_rl = findViewById(R.id.pd_slider_rl);
        home_indicator_ll = findViewById(R.id.pd_indicator_ll);
        viewPager = findViewById(R.id.pd_pager1);
        viewPager.setOnPageChangeListener(this);

        bean = new ProductBean();
        if (b != null) {
            String productIid = "";
            // The presence of "productName" picks the source: the full set of extras, or a cart
            // lookup by "productId" alone.
            if (b.containsKey("productName")) {
                bean.productId = b.getString("productId");
                bean.productName = b.getString("productName");
                bean.subCategoryName = b.getString("subCategoryName");
                bean.salePrice = b.getString("salePrice");
                bean.serverImage = b.getString("serverImage");
                bean.thumbImageUrl = b.getString("thumbImageUrl");
                bean.unit = b.getString("unit");
                bean.discount = b.getString("discount");
                bean.discountType = b.getString("discountType");
                // Search sends no "Main" pair; its discount and type stand in for it.
                bean.discountTypeMain = b.getString("discountTypeMain", bean.discountType);
                bean.discountMain = b.getString("discountMain", bean.discount);
                bean.deliveryTime = b.getString("deliveryTime");
                bean.catId = b.getString("catId");
                bean.categoryName = b.getString("categoryName");
                bean.subCategoryId = b.getString("subCategoryId");
                bean.deliveryCharge = b.getString("deliveryCharge");
                bean.vendorId = b.getString("vendorId");
                bean.optionName = b.getString("optionName");
                bean.deliveryDay = b.getString("deliveryDay");
                bean.timeslot = b.getString("timeslot");
                bean.freeDeliveryOnAbove = b.getString("freeDeliveryOnAbove");
                // Bundle.getInt returns 0 for a missing key, so an absent stock reads as 0.
                bean.stock = b.getInt("stock");
                bean.selectedPosition = b.getInt("selectedPosition");
                bean.quantity = 1;
                // One try covers all three arrays, so if optionsArray fails to parse, the two
                // discount arrays are not read either.
                try {
                    bean.optionsArray = new JSONArray(b.getString("optionsArray"));
                    bean.percentdiscount = new JSONArray(b.getString("percentDiscount"));
                    bean.amountdiscount = new JSONArray(b.getString("amountdiscount"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bean.selectedValue = b.getString("selectedValue");
                try {
                    bean.valueArray = new JSONArray(b.getString("valueArray"));
                    bean.qtyArray = new JSONArray(b.getString("qtyArray"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                productIid = b.getString("productId");
                // In this path every field comes from the stored cart entry. quantity is reset to
                // 1, and addToCart later replaces it with the counter value.
                bean = CartHandler.getInstance(mContext).getCartiItem(productIid);
                bean.quantity = 1;

            }

            // The toolbar shows an Up arrow in place of the default title, and its custom title
            // view gets fixed text; onOptionsItemSelected handles the arrow.
            Toolbar toolbar = findViewById(R.id.toolbar_d);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView td_title_tv = findViewById(R.id.td_title_tv);
            td_title_tv.setText("Product Detail");
        }

        // A catId of exactly "37" gets the non_veg background, and any other value gets veg.
        if (bean.catId.equals("37")){
            findViewById(R.id.pd_prodcttype_v).setBackgroundResource(R.drawable.non_veg);
        }else {
            findViewById(R.id.pd_prodcttype_v).setBackgroundResource(R.drawable.veg);
        }

        ((TextView) findViewById(R.id.pd_product_name_tv)).setText(bean.productName);
        ((TextView) findViewById(R.id.pd_subname_tv)).setText(bean.subCategoryName);
        product_price_tv = findViewById(R.id.pd_product_price_tv);
        product_price_tv.setText("\u20B9" + bean.salePrice);

        discount_price_tv = findViewById(R.id.pd_dicount_price_tv);

        findViewById(R.id.pd_minus_tv).setOnClickListener(this);
        findViewById(R.id.pd_plus_tv).setOnClickListener(this);
        findViewById(R.id.pd_add_to_cart_bt).setOnClickListener(this);
        findViewById(R.id.pd_buy_now_tv).setOnClickListener(this);


        try {
            sliderList = new ArrayList<>();
            // A null image becomes "" so that replace() can run; the list therefore holds one
            // entry and the pager is shown with it.
            if (bean.serverImage == null) {
                bean.serverImage = "";
            }
            sliderList.add(bean.serverImage.replace(" ", "%20"));

            if (sliderList.size() > 0) {
                slider_rl.setVisibility(View.VISIBLE);
                adapter = new WelcomeAdapter(mContext, this, sliderList);
                viewPager.setAdapter(adapter);

                viewPager.setCurrentItem(0);
            } else {
                slider_rl.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }


        // The request is asynchronous, so its response arrives after onCreate returns and
        // updateSlider adds to a pager that already holds the first image.
        getProductDescription(bean.productId);

        // For each option a radio button is built. The first pass also adds an "Options" heading
        // and selects option 0, taking salePrice and selectedValue from valueArray[0].
        if (bean.optionsArray != null && bean.optionsArray.length() > 0) {
            option_rg.removeAllViews();
            for (int i = 0; i < bean.optionsArray.length(); i++) {
                final RadioButton radioButton = new RadioButton(mContext);
                try {
                    if (i == 0) {
                        TextView textView = new TextView(mContext);
                        textView.setText("Options");
                        textView.setTextSize(18);
                        option_rg.addView(textView);
                    }
                    if (i == 0) {
                        radioButton.setChecked(true);
                        bean.salePrice = bean.valueArray.getString(0);
                        bean.selectedPosition = 0;
                        bean.selectedValue = bean.valueArray.getString(0);
                    }
                    // The label is the option text followed by the unit, for example "500" and "g"
                    // give "500g".
                    radioButton.setText(bean.optionsArray.getString(i) + bean.unit);
                    // The index is stored as the tag and read back with parseInt in the click
                    // handler.
                    radioButton.setTag(i);
                    radioButtons.add(radioButton);
                    // A tap updates the price label, selectedValue (from optionsArray), salePrice
                    // and selectedPosition, then recomputes the discount. addToCart later sets
                    // selectedValue again from valueArray, and that value is what reaches the
                    // cart.
                    radioButton.setOnClickListener(v -> {
                        int pos = Integer.parseInt(v.getTag().toString());
                        TextView textView = findViewById(R.id.pd_product_price_tv);

                        try {
                            textView.setText("\u20B9" + bean.valueArray.getString(pos));

                            bean.selectedValue = bean.optionsArray.getString(pos);
                            bean.salePrice = bean.valueArray.getString(pos);
                            bean.selectedPosition = pos;
                            setDiscount();
                            // Only the tapped index stays checked; every other button in the list
                            // is cleared.
                            for (int j = 0; j < radioButtons.size(); j++) {
                                if (j == pos) {
                                    radioButtons.get(j).setChecked(true);
                                } else {
                                    radioButtons.get(j).setChecked(false);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    });
                    option_rg.addView(radioButton);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the loop so the discount is computed on option 0's price and position 0.
        setDiscount();
    }

    /**
     * Image 1 is already in the list, so numbering starts at 2. For example, numberOnImgs 3
     * appends the _2_thumb and _3_thumb URLs, making NUM_PAGES 3 and drawing three dots.
     */
    private void updateSlider(int numberOnImgs) {
        for (int i = 2; i <= numberOnImgs; i++) {
            sliderList.add(ServiceUrl.HOSTNAME + "uploads/product_image/product_" + bean.productId + "_" + i + "_thumb.jpg");
        }
        adapter.update(sliderList);
        NUM_PAGES = sliderList.size();

        addIndicator();
    }

    private void setDiscount() {
        try {
            // Only JSONException is handled here and shown as a toast. Double.valueOf on text that
            // is not a number throws NumberFormatException, which is not caught.
            Double disAmt = 0.0;
            // Per-option discounts take priority: a percent entry at the selected index wins over
            // an amount entry, and entries of "0" or "" are skipped. The product's own discount
            // and type, put back here, are used only when neither array has a usable entry. The
            // pair that applies goes to the cart, where checkout prices the item by it.
            bean.discount = bean.discountMain;
            bean.discountType = bean.discountTypeMain;
            // The length check keeps selectedPosition inside the array. For example, with
            // salePrice "250" and "10" at that index, disAmt is 25.0 and the shown price becomes
            // 225.0.
            if (bean.percentdiscount.length() > bean.selectedPosition && !bean.percentdiscount.getString(bean.selectedPosition).equals("0") && !bean.percentdiscount.getString(bean.selectedPosition).isEmpty()) {
                String percent = bean.percentdiscount.getString(bean.selectedPosition);
                disAmt = (Double.valueOf(bean.salePrice) * Double.valueOf(percent)) / 100;
                bean.discountType = "percent";
                bean.discount = percent;
                // This value is provisional; the rounded amount replaces it below.
                bean.discountAmount = disAmt.intValue();
            } else if (bean.amountdiscount.length() > bean.selectedPosition && !bean.amountdiscount.getString(bean.selectedPosition).equals("0") && !bean.amountdiscount.getString(bean.selectedPosition).isEmpty()) {
                disAmt = Double.valueOf(bean.amountdiscount.getString(bean.selectedPosition));
                bean.discountType = "amount";
                bean.discount = "" + disAmt.intValue();
                bean.discountAmount = disAmt.intValue();

            } else if (bean.discount != null && !bean.discount.isEmpty()) {
                // Any type other than "percent" treats discount as a fixed amount.
                if (bean.discountType.equals("percent")) {
                    disAmt = (Double.valueOf(bean.salePrice) * Double.valueOf(bean.discount)) / 100;
                } else {
                    disAmt = Double.valueOf(bean.discount);
                }
            }
            // round a fractional discount up to the next whole amount
            int intdisAmt = disAmt.intValue();
            if (intdisAmt < disAmt) {
                intdisAmt += 1;
            }
            bean.discountAmount = intdisAmt;


            // discountedPrice is a Double, so the label shows a decimal, for example ₹189.0.
            bean.discountedPrice = Double.valueOf(bean.salePrice) - intdisAmt;
            if (bean.discountedPrice != null && bean.discountAmount > 0) {
                product_price_tv.setText("\u20B9" + bean.salePrice);
                discount_price_tv.setVisibility(View.VISIBLE);
                discount_price_tv.setText("\u20B9" + bean.discountedPrice.toString());
                product_price_tv.setPaintFlags(product_price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Clearing the flags removes a strike-through left by an option that had a
                // discount.
                product_price_tv.setPaintFlags(0);
                product_price_tv.setText("\u20B9" + bean.salePrice);
                discount_price_tv.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Toast.makeText(mContext, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Shows a cancelable progress dialog and posts the product id. A success response carries
     * numOfImgs and an HTML description; otherwise its message is shown as a toast. The dialog is
     * dismissed after both a response and a network error.
     */
    private void getProductDescription(String productId) {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.PRODUCT_DETAILS,
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean res = jsonObject.getBoolean("success");
                        if (res) {
                            // Only counts above 1 add pages, because the first image is already in
                            // the slider.
                            int numberOfImages = jsonObject.getInt("numOfImgs");
                            if (numberOfImages > 1) {
                                updateSlider(numberOfImages);
                            }
                            String description = jsonObject.getString("description");
                            // On N and later the flag-taking fromHtml is used; both branches give
                            // legacy HTML parsing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                description_tv.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                description_tv.setText(Html.fromHtml(description));
                            }
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // A malformed body or a missing key shows this dialog. The dismiss below
                        // is in its own try, so it still runs.
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                    }
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }, error -> {
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            try {
                pd.dismiss();
            } catch (Exception e) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", productId);
                return params;
            }
        };
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        requestQueue.add(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pd_minus_tv:
                int qtyy = Integer.parseInt(qty_tv.getText().toString());
                if (qtyy == 1) {
                    break;
                }
                qtyy -= 1;
                qty_tv.setText(qtyy + "");
                break;

            case R.id.pd_plus_tv:
                if (bean == null) {
                    break;
                }
                qtyy = Integer.parseInt(qty_tv.getText().toString());
                qtyy += 1;
                qty_tv.setText(qtyy + "");
                break;

            case R.id.pd_add_to_cart_bt:
                addToCart();
                break;



            case R.id.pd_buy_now_tv:
                // The item is added before checkout opens, and this screen then finishes with the
                // enter animation.
                addToCart();
                startActivity(new Intent(mContext, CheckoutVendor.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                this.finish();
                overridePendingTransitionEnter();
                break;
        }
    }

    /**
     * The limit is the per-option qtyArray entry when options and quantities exist, and the
     * product stock otherwise; val is what the cart already holds for this product and position.
     * Example: with a limit of 5 and 3 in the cart, a counter of 3 needs 6 and is refused, while a
     * counter of 2 is added.
     */
    private void addToCart() {
        CartHandler cartHandler = CartHandler.getInstance(mContext);
        bean.quantity = Integer.parseInt(qty_tv.getText().toString());
        int val = cartHandler.quantityIfProduct(bean.productId, bean.selectedPosition);
        int qty = 0;
        if (bean.optionsArray != null && bean.optionsArray.length() > 0 && bean.qtyArray != null && bean.qtyArray.length() > 0) {
            try {
                bean.selectedValue = bean.valueArray.getString(bean.selectedPosition);
                qty = bean.qtyArray.getInt(bean.selectedPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            qty = bean.stock;
        }
        if (qty < (val + bean.quantity)) {
            Toast.makeText(mContext, "You can select max quantity : " + qty + " Or try with another vendor", Toast.LENGTH_LONG).show();
        } else {
            cartHandler.addCart(bean);
            Toast.makeText(mContext, "Cart Updated.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Percent-encodes %, ? and #, turns double quotes into single quotes, drops backslashes, then
     * wraps the text in an HTML page with justified text and transparent backgrounds. For example,
     * "50% off?" becomes "50%25 off%3f".
     */
    private String gethtml(String text) {
        final StringBuffer result = new StringBuffer(text.length());
        for (final char c : text.toCharArray()) {
            switch (c) {
                case '%':
                    result.append("%25");
                    break;
                case '?':
                    result.append("%3f");
                    break;
                case '#':
                    result.append("%23");
                    break;
                case '"':
                    result.append("'");
                    break;
                case '\\':
                    result.append("");
                    break;
                default:
                    result.append(c);
                    break;
            }
        }
        String htmlStr = "<html><head><style type='text/css'>span,p,h1,h2,h3,h4,h5,h,div{ background-color:transparent !important;}</style></head><body  style='text-align:justify'>" + result.toString() + "</body></html>";
        return htmlStr;
    }

    /**
     * Rebuilds every dot on each call: each is 20×20 px with a 20 px end margin, and only the dot
     * at currentPage uses the selected drawable. A NullPointerException skips that one dot.
     */
    private void addIndicator() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
        layoutParams.setMarginEnd(20);
        home_indicator_ll.removeAllViews();
        for (int i = 0; i < NUM_PAGES; i++) {
            try {
                View view = new View(this);
                view.setLayoutParams(layoutParams);
                if (i == currentPage) {
                    view.setBackground(getResources().getDrawable(R.drawable.circle_selected));
                } else {
                    view.setBackground(getResources().getDrawable(R.drawable.circle));
                }
                home_indicator_ll.addView(view);
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * The exit slide is used when leaving through the Up arrow.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);

    }

    /**
     * The enter slide is used when opening checkout.
     */
    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right,
                R.anim.slide_to_left);
    }

    /**
     * The pager calls this repeatedly while scrolling, with the index of the first visible page,
     * so the dots are redrawn on every call.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
        currentPage = i;
        addIndicator();
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow applies the exit slide and closes the screen in place of the default
        // handling.
        if (android.R.id.home == item.getItemId()) {
            overridePendingTransitionExit();
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
