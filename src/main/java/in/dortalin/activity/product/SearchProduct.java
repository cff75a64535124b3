/*
 * An activity that lets the user type a keyword, posts it together with the vendor list from
 * HomeActivity to the search service, and shows the parsed products in a two-column grid. A search
 * starts from the keyboard's search action or from a tap on the field's right-hand drawable. The
 * response handler builds a ProductBean for each result, works out its discount and hands the new
 * list to the adapter. The list field is shared by the adapter callbacks: option picks recompute
 * prices in place, card taps open a detail or subscription screen, and cart taps check stock
 * through CartHandler before adding.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.adapter.ProductAdapter;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.Constant;
import in.dortalin.util.ServiceUrl;
import in.dortalin.util.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's four callback interfaces, so taps on a grid card report cart, wishlist,
 * card and option events back to this activity.
 */
public class SearchProduct extends AppCompatActivity implements View.OnTouchListener, ProductAdapter.OnCartListener, ProductAdapter.OnWishlistClick,
        ProductAdapter.OnCustomClickListener, ProductAdapter.OnOptionClickListerner {
    private Context mContext;
    private EditText search_key_et;
    /**
     * Holds the current results, read by position in onCustomClickListener and onOptionClick; it
     * is replaced on each successful search.
     */
    private List<ProductBean> list;
    private ProductAdapter adapter;
    private RecyclerView product_rv;
    private GridLayoutManager mLayoutManager;
    /**
     * A new dialog is created for each search and dismissed in both the success and the error path
     * of that request.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.search);
        Toolbar toolbar = findViewById(R.id.toolbar_d);
        search_key_et = findViewById(R.id.search_key_et);
        search_key_et.setOnTouchListener(this);
        // Only the IME search action starts a search; returning false for other actions leaves
        // them to the default editor handling.
        search_key_et.setOnEditorActionListener((textView, i, keyEvent) -> {

            if (i == EditorInfo.IME_ACTION_SEARCH) {
                searchProduct();
                return true;
            } else {
                return false;
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("Search Product");
        product_rv = findViewById(R.id.search_product_rv);
        list = new ArrayList<>();
        // The adapter starts with an empty list, and results arrive later through updateList once
        // the request returns.
        adapter = new ProductAdapter(mContext, list);
        mLayoutManager = new GridLayoutManager(this, 2);
        product_rv.setLayoutManager(mLayoutManager);
        product_rv.addItemDecoration(new SpacesItemDecoration(4));
        // Registering this activity for all four adapter callbacks ties item taps to the methods
        // below.
        adapter.setOnCartListener(this);
        adapter.setOnWishlistClick(this);
        adapter.setOnCustomListener(this);
        adapter.setOnOptionClickListener(this);
        product_rv.setAdapter(adapter);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A tap on the right-hand drawable of the search field starts the search
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // The drawable at index 2 is the right-hand one, and a release counts when it lands
            // within that drawable's width of the field's right edge: with getRight 1000 and a
            // 60-pixel icon, a raw x of 950 searches and 930 does not.
            if (motionEvent.getRawX() >= (search_key_et.getRight() - search_key_et.getCompoundDrawables()[2].getBounds().width())) {
                searchProduct();
                return true;
            }
        }
        // Returning false lets the EditText handle every other touch, such as placing the cursor,
        // as usual.
        return false;
    }

    /**
     * Trims the keyword and rejects an empty one with an inline error, then posts it; Volley runs
     * the response and error lambdas on the main thread, so they can touch views directly.
     */
    private void searchProduct() {
        String key = search_key_et.getText().toString().trim();
        if (key.isEmpty()) {
            search_key_et.setError("Please enter key to search product!");
            return;
        }
        // Hiding the keyboard is best effort, and any failure is swallowed so the search still
        // goes out.
        try {
            ServiceUrl.hideKeyboard(this);
        } catch (Exception ignore) {
        }
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        // A cancelable dialog can be closed with back while the request keeps running, which is
        // why the handlers dismiss it inside try blocks.
        pd.setCancelable(true);
        pd.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, ServiceUrl.SEARCH, (String response) -> {
            try {
                JSONObject mainJson = new JSONObject(response);
                int success = mainJson.getInt("success");
                // The success flag must be the integer 1; any other value shows the server's
                // message and leaves the results already on screen.
                if (success == 1) {
                    // A new list replaces the field together with the adapter's, so later
                    // position-based callbacks read the results shown.
                    List<ProductBean> found = new ArrayList<>();
                    JSONArray jsonArray = mainJson.getJSONArray("data");
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject object = jsonArray.getJSONObject(k);
                        ProductBean bean = new ProductBean();
                        bean.productId = object.getString("product_id");
                        bean.catId = object.getString("category");
                        bean.categoryName = object.getString("categoryName");
                        bean.subCategoryId = object.getString("sub_category");
                        bean.subCategoryName = object.getString("sub_category_name");
                        bean.productName = object.getString("title");
                        bean.salePrice = object.getString("sale_price");
                        bean.discount = object.getString("discount");
                        bean.discountType = object.getString("discount_type");
                        bean.unit = object.getString("unit");
                        bean.stock = object.getInt("current_stock");
                        bean.subscription = object.getInt("subscription");
                        // The image address is built from the product id instead of being read
                        // from the response, and the same string serves as the thumbnail.
                        bean.serverImage = "http://shop.example/co/uploads/product_image/product_" + bean.productId + "_1_thumb" + ".jpg";
                        bean.thumbImageUrl = bean.serverImage;
                        bean.shipping = object.getString("shipping_cost");
                        // An empty shipping cost becomes "0", so the field never holds an empty
                        // string.
                        if(bean.shipping.isEmpty())
                            bean.shipping="0";
                        bean.selectedPosition = 0;
                        bean.freeDeliveryOnAbove = object.getString("delivery_charge_free");
                        bean.deliveryDay = object.getString("delivery_day");
                        bean.deliveryCharge = object.getString("delivery_charge_amount");
                        bean.deliveryTime = object.getString("delivery_duration");
                        // An empty delivery duration defaults to "2", and an empty time slot
                        // defaults to a fixed all-day range below.
                        if (bean.deliveryTime.isEmpty())
                            bean.deliveryTime = "2";
                        bean.timeslot = object.getString("delivery_time");
                        if (bean.timeslot.isEmpty())
                            bean.timeslot = "9AM-9PM";
                        bean.selectedPosition = 0;
                        // The options field arrives as a JSON string and is parsed a second time;
                        // a value that is not an array throws and sends the whole response to the
                        // error dialog.
                        JSONArray jsonArray1 = new JSONArray(object.getString("options"));
                        if (jsonArray1.length() > 0) {
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject optionObject = jsonArray1.getJSONObject(i);

                                // Only entries titled Option fill the option arrays, and if
                                // several match the last one wins; its first value becomes both
                                // the sale price and the selected value, matching selectedPosition
                                // 0.
                                if (optionObject.getString("title").equals("Option")) {
                                    bean.optionName = optionObject.getString("name");
                                    bean.optionsArray = optionObject.getJSONArray("option");
                                    bean.valueArray = optionObject.getJSONArray("value");
                                    bean.qtyArray = optionObject.getJSONArray("qty");
                                    if (optionObject.has("percentdiscount")) {
                                        bean.percentdiscount = optionObject.getJSONArray("percentdiscount");
                                        bean.amountdiscount = optionObject.getJSONArray("amountdiscount");
                                    }
                                    bean.salePrice = bean.valueArray.getString(0);
                                    bean.selectedValue = bean.valueArray.getString(0);
                                }
                            }
                        } else {
                            // With no options, the plain sale price becomes the selected value.
                            bean.selectedValue = object.getString("sale_price");
                        }

                        bean.quantity = 1;
                        // added_by is itself a JSON string that holds an object, and its id is
                        // taken as the vendor id.
                        bean.vendorId = (new JSONObject(object.getString("added_by"))).getString("id");
                        Double dDiscount = 0.0D;
                        // There are three cases: per-option discount arrays, read at index 0
                        // because option 0 is selected; a product-level discount; or no discount
                        // at all.
                        if (bean.percentdiscount != null || bean.amountdiscount != null) {
                            // A percent entry wins over an amount entry, and a "0" or empty entry
                            // falls through to the next one; a sale price of 250 with a percent of
                            // 15 gives 37.5.
                            if (bean.percentdiscount != null && bean.percentdiscount.length() > 0 && !bean.percentdiscount.getString(0).equals("0") && !bean.percentdiscount.getString(0).isEmpty()) {
                                bean.discount = bean.percentdiscount.getString(0);
                                dDiscount = Double.valueOf(bean.salePrice) * Double.valueOf(bean.discount) / 100.0D;
                                bean.discountType = "percent";
                            } else if (bean.amountdiscount != null && bean.amountdiscount.length() > 0 && !bean.amountdiscount.getString(0).equals("0") && !bean.amountdiscount.getString(0).isEmpty()) {
                                dDiscount = Double.valueOf(bean.amountdiscount.getString(0));
                                bean.discountType = "amount";
                                bean.discount = "" + dDiscount.intValue();
                            } else {
                                bean.discount = "0";
                            }

                            // The discount is rounded up to a whole unit, so 37.5 becomes 38 and
                            // the discounted price is 250 - 38 = 212, while an exact 40.0 stays
                            // 40.
                            int iDiscounAmount = dDiscount.intValue();
                            if (iDiscounAmount < dDiscount) {
                                iDiscounAmount++;
                            }
                            bean.discountAmount = iDiscounAmount;
                            bean.discountedPrice = Double.valueOf(bean.salePrice) - iDiscounAmount;
                        } else if (!bean.discount.isEmpty()) {
                            if (bean.discountType.equals("percent")) {
                                dDiscount = ((Double.valueOf(bean.salePrice)) * (Double.valueOf(bean.discount))) / 100;
                            } else {
                                dDiscount = Double.valueOf(bean.discount);
                            }
                            int iDiscounAmount = dDiscount.intValue();
                            if (iDiscounAmount < dDiscount) {
                                iDiscounAmount++;
                            }
                            bean.discountAmount = iDiscounAmount;
                            bean.discountedPrice = Double.valueOf(bean.salePrice) - iDiscounAmount;
                        } else {
                            bean.discountAmount = 0;
                            bean.discountAmount = 0;
                            bean.discount = "0";
                            bean.discountAmount = 0;
                            bean.discountType = "percent";
                        }
                        found.add(bean);
                    }
                    list = found;
                    adapter.updateList(list);
                } else {
                    Constant.displayDialog(mainJson.getString("message"), "Opps!", mContext);
                }
            } catch (JSONException e) {
                // A missing key or a wrong type in any product aborts the whole parse, so the old
                // list stays and no partial list is shown.
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }
            // Dismissal sits outside the parsing try, so the dialog closes whether parsing
            // succeeded or failed.
            try {
                pd.dismiss();
            } catch (Exception ignore) {
            }
        }, error -> {
            // On a network or HTTP error only a short toast appears, and the current results stay
            // as they are.
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            try {
                pd.dismiss();
            } catch (Exception ignore) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("keyword", key);
                params.put("vendorid", HomeActivity.getInstance().getVendorlist().toString());
                return params;
            }
        };
        // Adding request to request queue
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(strReq);

    }

    @Override
    public void onCartListeners(ProductBean bean) {
        CartHandler handler = CartHandler.getInstance(mContext);
        // quantityIfProduct gives how many of this product and option position the cart already
        // holds, and the requested total is that amount plus bean.quantity.
        int quantity = handler.quantityIfProduct(bean.productId, bean.selectedPosition);
        int maxStock = bean.stock;
        // For a product with options, the selected value and the stock limit come from the arrays
        // at selectedPosition; a read failure sets the limit to 0, so the add is refused.
        if (bean.optionsArray != null && bean.optionsArray.length() > 0) {
            try {
                bean.selectedValue = bean.valueArray.getString(bean.selectedPosition);
                maxStock = bean.qtyArray.getInt(bean.selectedPosition);
            } catch (JSONException e) {
                e.printStackTrace();
                maxStock = 0;
            }
        }
        // For example, a stock of 5 with 4 already in the cart and 2 being added gives 6 > 5, so
        // only the toast appears and the cart is left unchanged.
        if (maxStock < (quantity + bean.quantity)) {
            Toast.makeText(mContext, "You can select max quantity : " + maxStock + " Or try with another vendor", Toast.LENGTH_LONG).show();
        } else {
            // The checked limit is written back to the bean before it is stored, so the cart entry
            // carries the per-option stock.
            bean.stock = maxStock;
            handler.addCart(bean);
            Toast.makeText(mContext, "Cart Updated.", Toast.LENGTH_SHORT).show();
            // Refreshes the cart count shown by the home screen.
            HomeActivity.getInstance().setCartNumber();
        }
    }

    @Override
    public void onWishlistListner(int pos) {

    }

    @Override
    public void onCustomClickListener(int pos) {
        // Null option and discount arrays are replaced by empty ones, so each toString below
        // yields "[]" instead of failing.
        final ProductBean bean = list.get(pos);
        if (bean.optionsArray == null)
            bean.optionsArray = new JSONArray();
        if (bean.valueArray == null)
            bean.valueArray = new JSONArray();
        if (bean.qtyArray == null)
            bean.qtyArray = new JSONArray();
        if (bean.percentdiscount == null)
            bean.percentdiscount = new JSONArray();
        if (bean.amountdiscount == null)
            bean.amountdiscount = new JSONArray();
        Intent intent;
        // A subscription flag of 1 opens the subscription screen; any other value opens the
        // details screen.
        if (bean.subscription == 1)
            intent = new Intent(mContext, SubscriptionProduct.class);
        else
            intent = new Intent(mContext, ProductDetails.class);
        // Each bean field the next screen needs travels as an extra, with the JSON arrays sent as
        // strings.
        intent.putExtra("productId", bean.productId)
                .putExtra("productName", bean.productName)
                .putExtra("subCategoryName", bean.subCategoryName)
                .putExtra("salePrice", bean.salePrice)
                .putExtra("serverImage", bean.serverImage)
                .putExtra("thumbImageUrl", bean.thumbImageUrl)
                .putExtra("unit", bean.unit)
                .putExtra("discount", bean.discount)
                .putExtra("discountType", bean.discountType)
                .putExtra("discountedPrice", bean.discountedPrice)
                .putExtra("discountAmount", bean.discountAmount)
                .putExtra("deliveryTime", bean.deliveryTime)
                .putExtra("catId", bean.catId)
                .putExtra("categoryName", bean.categoryName)
                .putExtra("subCategoryId", bean.subCategoryId)
                .putExtra("deliveryCharge", bean.deliveryCharge)
                .putExtra("vendorId", bean.vendorId)
                .putExtra("optionName", bean.optionName)
                .putExtra("deliveryDay", bean.deliveryDay)
                .putExtra("timeslot", bean.timeslot)
                .putExtra("freeDeliveryOnAbove", bean.freeDeliveryOnAbove)
                .putExtra("optionsArray", bean.optionsArray.toString())
                .putExtra("selectedValue", bean.selectedValue)
                .putExtra("selectedPosition", bean.selectedPosition)
                .putExtra("valueArray", bean.valueArray.toString())
                .putExtra("stock", bean.stock)
                .putExtra("qtyArray", bean.qtyArray.toString())
                .putExtra("percentDiscount", bean.percentdiscount.toString())
                .putExtra("amountdiscount", bean.amountdiscount.toString())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity with a slide-out animation.
            case android.R.id.home:
                overridePendingTransitionExit();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onOptionClick(int pos, int selectedPos) {
        final ProductBean bean = list.get(pos);
        try {
            bean.salePrice = (bean.valueArray.getString(selectedPos));
            Double dDiscount = 0D;
            // Both arrays being null means the product has no per-option discounts, so the
            // product-level discount is applied to the new price.
            if (bean.percentdiscount == null && bean.amountdiscount == null) {
                if (!bean.discount.isEmpty()) {
                    if (bean.discountType.equals("percent")) {
                        dDiscount = ((Double.valueOf(bean.salePrice)) * (Double.valueOf(bean.discount))) / 100;
                    } else {
                        dDiscount = Double.valueOf(bean.discount);
                    }
                    int iDiscounAmount = dDiscount.intValue();
                    if (iDiscounAmount < dDiscount) {
                        iDiscounAmount++;
                    }
                    bean.discountAmount = iDiscounAmount;
                    bean.discountedPrice = Double.valueOf(bean.salePrice) - iDiscounAmount;
                } else {
                    bean.discountAmount = 0;
                    bean.discount = "0";
                    bean.discountAmount = 0;
                    bean.discountType = "percent";
                }
            } else {
                // Each array must be long enough for selectedPos, or the next branch or a zero
                // discount applies; an option price of 120 with an amount entry of 15 gives a
                // discounted price of 105.
                if (bean.percentdiscount != null && bean.percentdiscount.length() > selectedPos && !bean.percentdiscount.getString(selectedPos).equals("0") && !bean.percentdiscount.getString(selectedPos).isEmpty()) {
                    bean.discount = bean.percentdiscount.getString(selectedPos);
                    dDiscount = Double.valueOf(bean.salePrice) * Double.valueOf(bean.discount) / 100.0D;
                    bean.discountType = "percent";
                } else if (bean.amountdiscount != null && bean.amountdiscount.length() > selectedPos && !bean.amountdiscount.getString(selectedPos).equals("0") && !bean.amountdiscount.getString(selectedPos).isEmpty()) {
                    dDiscount = Double.valueOf(bean.amountdiscount.getString(selectedPos));
                    bean.discountType = "amount";
                    bean.discount = "" + dDiscount.intValue();
                } else {
                    bean.discount = "0";
                }

                int iDiscounAmount = dDiscount.intValue();
                if (iDiscounAmount < dDiscount) {
                    iDiscounAmount++;
                }
                bean.discountAmount = iDiscounAmount;
                bean.discountedPrice = Double.valueOf(bean.salePrice) - iDiscounAmount;

            }
            bean.selectedPosition = (selectedPos);
            // set stores the same bean object at its position, and notifyDataSetChanged then
            // redraws every card.
            list.set(pos, bean);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
