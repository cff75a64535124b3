/*
 * Shows one vendor's products for a category as a two-column grid, under horizontal strips of
 * categories and of that category's subcategories. Creating the view reads vendor and delivery
 * details from the arguments, takes the category strip from CartHandler and posts for the chosen
 * category's subcategories. The first reply after a load or a category tap selects its first
 * subcategory and posts for its products. Each product reply becomes ProductBean objects with a
 * whole-number discount and goes to ProductAdapter. Later taps refetch products, reprice an option
 * in place, add to CartHandler after a stock check, or open a detail screen.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.activity.checkout.ProcessToPay;
import in.dortalin.adapter.ProductAdapter;
import in.dortalin.adapter.ProductCategoryAdapter;
import in.dortalin.adapter.SubCategoryAdapter;
import in.dortalin.beans.CategoryBean;
import in.dortalin.beans.ProductBean;
import in.dortalin.beans.SubCategoryBean;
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
 * The fragment is the listener for all three adapters, so every tap on a category, subcategory,
 * product, option or cart button lands in one of the methods below.
 */
public class SubCategoryProduct extends Fragment implements View.OnClickListener, ProductAdapter.OnCartListener, ProductAdapter.OnWishlistClick
        , ProductAdapter.OnCustomClickListener, ProductAdapter.OnOptionClickListerner, SubCategoryAdapter.OnItemClickListener,
        ProductCategoryAdapter.OnCategoryClickListener {

    private View mainview;
    private Context context;
    /**
     * These strings come from the fragment arguments and are not changed after that. They are
     * copied onto each cart item and into the detail-screen extras.
     */
    private String subcategoryId, deliveryDay, deliveryIn, company, duration, subcategoryname, deliveryCharge, freeDelivery;
    private RecyclerView subcategoryList_rv, product_rv,categoryList_rv;
    private ProductCategoryAdapter productCategoryAdapter;
    private SubCategoryAdapter subadapter;
    private ProductAdapter adapter;
    /**
     * colors maps string keys to drawable resources and is filled only by setColour.
     */
    private Map<String, Integer> colors, resource;
    /**
     * Backs the product adapter. Each successful product reply replaces it with a new list, and
     * option taps edit its beans in place.
     */
    private List<ProductBean> list;
    private List<CategoryBean> categoryList;
    private GridLayoutManager mLayoutManager;
    /**
     * Holds the dialog of the latest product request. The reply callbacks read this field when
     * they run, not when the request was made.
     */
    private ProgressDialog pd;
    private int subCategoryPosition,categoryPosition;
    private String vendorid, vendorLatLong, categoryId,categoryName;
    private List<SubCategoryBean> subCategoryList;
    /**
     * While true, the next successful subcategory reply selects its first entry and loads its
     * products. onCreateView and onCategoryClick set it, and only that reply clears it, so a
     * failed reply leaves it set.
     */
    private boolean isFirstTime;
    Toolbar toolbar;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.food_category_product, container, false);
        context = getActivity();
        Bundle addData = getArguments();
        // The empty-string defaults hold only when there are no arguments. Bundle.getString
        // returns null for a missing key, so a bundle lacking a key sets that field to null.
        isFirstTime = true;
        vendorid = "";
        duration = "";
        company = "";
        categoryId="";
        if (addData != null) {
            categoryName = addData.getString("categoryName");
            categoryId = addData.getString("categoryId");
            company = addData.getString("company");
            vendorid = addData.getString("vendorid");
            duration = addData.getString("duration");
            vendorLatLong = addData.getString("vendorLatLong");
            freeDelivery = addData.getString("freeDelivery");
            deliveryIn = addData.getString("deliveryIn");
            deliveryDay = addData.getString("deliveryDay");
            deliveryCharge = addData.getString("deliveryCharge");
        }

        // The category strip comes from the cart handler, not from a request. The entry of the
        // categoryId argument, whose subcategories the first fetch below loads, is marked selected.
        categoryList=CartHandler.getInstance(context).getCategory();
        for (CategoryBean category : categoryList) {
            // The comparison runs on the bean's id. A null categoryId argument therefore matches
            // no entry instead of throwing.
            category.isSelected = category.categoryId.equals(categoryId);
        }

        ((TextView) mainview.findViewById(R.id.fcp_delivery_in_tv)).setText(deliveryIn + "Hour");
        ((TextView) mainview.findViewById(R.id.fcp_vendor_tv)).setText(company);
        ((TextView) mainview.findViewById(R.id.fcp_categoryname_tv)).setText(categoryName);
        ((TextView) mainview.findViewById(R.id.fcp_deliverytime_tv)).setText(duration);
        ((TextView) mainview.findViewById(R.id.fcp_freeDelivery_tv)).setText(freeDelivery);


        product_rv = mainview.findViewById(R.id.fcp_product_rv);

        // The back icon is looked up in the host activity's layout, not in this fragment's view,
        // so the host must contain that view.
        ImageView backIv = getActivity().findViewById(R.id.th_back_chec_iv);
        backIv.setVisibility(View.VISIBLE);
        subcategoryList_rv=mainview.findViewById(R.id.cp_subcategoryList_rv);
        categoryList_rv=mainview.findViewById(R.id.cp_categoryList_rv);
        categoryList_rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        subcategoryList_rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        subCategoryList=new ArrayList<>();
        subadapter=new SubCategoryAdapter(context,subCategoryList);
       subadapter.setOnItemClickListener(this);
        subcategoryList_rv.setAdapter(subadapter);
        productCategoryAdapter=new ProductCategoryAdapter(context,categoryList);
        productCategoryAdapter.setOnCategoryClickListener(this);
        categoryList_rv.setAdapter(productCategoryAdapter);
        list = new ArrayList<>();
        adapter = new ProductAdapter(context, list);
        // Products show two per row.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        product_rv.setLayoutManager(mLayoutManager);
        product_rv.addItemDecoration(new SpacesItemDecoration(4));
        adapter.setOnCartListener(this);
        adapter.setOnWishlistClick(this);
        adapter.setOnCustomListener(this);
        adapter.setOnOptionClickListener(this);
        product_rv.setAdapter(adapter);
        // This starts the load chain: the subcategory reply, with isFirstTime set, triggers the
        // first product request.
        getSubCategoryList(categoryId);
        return mainview;
    }
    private void getSubCategoryList(final  String categoryId) {
        // This request keeps its own dialog, so the dismiss below cannot close the dialog of the
        // product request it starts.
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();

        // The reply runs on the main thread, so it can touch the adapters and dialogs directly.
        StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.getSubCategoryList, s -> {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // A fresh list is filled on every reply and becomes the field only when the adapter
                // gets it, so onItemClick indexes the same list the adapter was last given.
                List<SubCategoryBean> subCategories=new ArrayList<>();
                // This endpoint reports success as a boolean, while the product endpoint uses the
                // integer 1.
                if (jsonObject.getBoolean("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("subcategory");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject productObject = jsonArray.getJSONObject(i);
                        String subcategoryName = productObject.getString("sub_category_name");
                        int SubcategoryID = productObject.getInt("sub_category_id");
                        // The numeric id is stored as a string, so it can be sent straight back as
                        // a request parameter.
                        subCategories.add(new SubCategoryBean("" + SubcategoryID, subcategoryName));
                    }
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                    }
                    subcategoryList_rv.removeAllViews();
                    subCategoryList=subCategories;
                    subadapter.updateList(subCategoryList);
                    if(isFirstTime){
                        isFirstTime=false;
                        // If the category has no subcategories, no product request goes out and
                        // the grid keeps whatever it showed before.
                        if(subCategoryList.size()>0){
                            subcategoryId=subCategoryList.get(0).id;
                            // The flag is set on the bean after updateList, so the highlight
                            // relies on the adapter reading isSelected when it binds.
                            subCategoryList.get(0).isSelected=true;
                            getProductList(vendorid,subcategoryId);
                        }
                    }
                } else {
                    // On a reported failure the strip and its list are left unchanged, and only
                    // the server's message is shown.
                    String msg = jsonObject.getString("message");
                    Constant.displayDialog(msg, "Error", context);
                }
            } catch (JSONException v) {
                String msg="Opps ! Some technical issue occur,Our team will solve it soon.";
                Constant.displayDialog(msg, "Error", context);
            }
            try {
                pd.dismiss();
            } catch (Exception e) {
            }
        }, volleyError -> {
            // A network or HTTP error only shows a toast, and both lists stay as they were.
            Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();

            try {
                pd.dismiss();
            } catch (Exception e) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The key is "vendorId" here but "vendorid" in the product request, so each
                // endpoint gets its own spelling.
                map.put("vendorId", vendorid);
                map.put("categoryId", categoryId);
                return map;
            }
        };
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(request);

    }

    private void getProductList(final String vendor_id, final String subcategoryId1) {

        // A new dialog replaces the field on every call, and the callbacks below dismiss whichever
        // dialog the field holds when they run.
        pd = new ProgressDialog(context);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();


        StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.PRODUCTLIST, s -> {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getInt("success") == 1) {
                    // The field takes the new list only with the adapter, so a reply that fails
                    // partway leaves both on the products shown.
                    List<ProductBean> products = new ArrayList<>();
                    JSONArray productArray = jsonObject.getJSONArray("productList");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject productObject = productArray.getJSONObject(i);
                        ProductBean productBean = new ProductBean();
                        productBean.productId = productObject.getString("product_id");
                        productBean.catId = productObject.getString("category_id");
                        productBean.categoryName = productObject.getString("category_name");
                        productBean.subCategoryId = productObject.getString("sub_category");
                        productBean.subCategoryName = productObject.getString("sub_category_name");
                        productBean.productName = productObject.getString("title");
                        productBean.salePrice = productObject.getString("sale_price");
                        productBean.discount = productObject.getString("discount");
                        // The discount fields are read twice. discount and discountType may be
                        // overwritten by option discounts below, while the Main copies keep the
                        // product-level values for applyOption to fall back on.
                        productBean.discountMain = productObject.getString("discount");
                        productBean.discountType = productObject.getString("discountType");
                        productBean.discountTypeMain = productObject.getString("discountType");
                        productBean.unit = productObject.getString("unit");
                        productBean.stock = productObject.getInt("current_stock");
                        productBean.serverImage = productObject.getString("product_image");
                        productBean.thumbImageUrl = productObject.getString("product_gallery");
                        productBean.shipping = productObject.getString("shipping");
                        productBean.subscription = productObject.getInt("subscription");
                        productBean.selectedPosition=0;
                        // The options field is a string that holds JSON, so it is parsed a second
                        // time.
                        JSONArray optionsArray = new JSONArray(productObject.getString("options"));
                        if(optionsArray.length()>0){
                            for (int j = 0; j < optionsArray.length(); j++) {
                                JSONObject optionObject = optionsArray.getJSONObject(j);
                                // Only entries titled "Option" are used. If several match, the
                                // last one wins.
                                if(optionObject.getString("title").equals("Option")){
                                    productBean.optionName = optionObject.getString("name");
                                    productBean.optionsArray = optionObject.getJSONArray("option");
                                    productBean.valueArray = optionObject.getJSONArray("value");
                                    productBean.qtyArray = optionObject.getJSONArray("qty");
                                        // Once percentdiscount is present, amountdiscount is read
                                        // as required. If it is missing, getJSONArray throws and
                                        // the outer catch drops the whole reply.
                                        if(optionObject.has("percentdiscount")){
                                            productBean.percentdiscount=optionObject.getJSONArray("percentdiscount");
                                            productBean.amountdiscount=optionObject.getJSONArray("amountdiscount");
                                        }
                                    // The price shown and discounted becomes the first option's
                                    // value, matching selectedPosition 0.
                                    productBean.salePrice=productBean.valueArray.getString(0);
                                    productBean.selectedValue=productBean.valueArray.getString(0);
                                }

                            }
                        } else {

                            // Without options the selected value is the product's own sale price.
                            productBean.selectedValue = productObject.getString("sale_price");
                        }

                        // Each cart tap adds one unit of the product.
                        productBean.quantity = 1;
                        // The vendor comes from the fragment arguments, not from the reply.
                        productBean.vendorId = vendorid;

                        double discountedAmount = 0;

                        // Empty arrays replace missing ones so that later length() and toString()
                        // calls in applyOption, onCartListeners and onCustomClickListener have an
                        // array to work on.
                        if(productBean.percentdiscount==null){
                            productBean.percentdiscount=new JSONArray();
                        }
                        if(productBean.amountdiscount==null){
                            productBean.amountdiscount=new JSONArray();
                        }
                        // A percent discount on the first option wins over an amount discount.
                        // Both "0" and "" count as no discount, and then the product-level fields
                        // are used.
                        if (productBean.percentdiscount.length() > 0&&
                                !productBean.percentdiscount.getString(0).equals("0")&&
                                !productBean.percentdiscount.getString(0).isEmpty()) {
                            productBean.discount = productBean.percentdiscount.getString(0);
                            // For example, with sale price "200" and percent "15", the discount is
                            // 30.0.
                            discountedAmount = Double.valueOf(productBean.salePrice) * Double.valueOf(productBean.discount) / 100;
                            productBean.discountType = "percent";
                        } else if (productBean.amountdiscount != null && productBean.amountdiscount.length() > 0
                                &&!productBean.amountdiscount.getString(0).equals("0")&&
                                !productBean.amountdiscount.getString(0).isEmpty()) {
                            discountedAmount = Double.valueOf(productBean.amountdiscount.getString(0));
                            productBean.discountType = "amount";
                            // The stored amount is truncated to an int. A value of "12.5" is kept
                            // as discount "12", while discountedAmount stays 12.5 and rounds up to
                            // 13 below.
                            productBean.discount = "" + (int) discountedAmount;
                        } else {

                            // The product-level fallback treats any discountType other than
                            // "percent" as a flat amount.
                            if(productBean.discount.isEmpty()||productBean.discount.equals("0")||productBean.discount==null){
                                discountedAmount=0;
                            }
                            else{
                                if (productBean.discountType.equals("percent")) {
                                    discountedAmount = Double.valueOf(productBean.salePrice) * Double.valueOf(productBean.discount) / 100;
                                } else {
                                    discountedAmount = Double.valueOf(productBean.discount);
                                }
                            }
                        }
                        // round a fractional discount up to the next whole amount
                        int discountAmount = (int)discountedAmount;
                        // For example, 9.95 becomes 9 and then 10. Because of the non-zero check,
                        // a discount below 1, such as 0.5, stays 0 here. applyOption has no such
                        // check and gives 1.
                        if (discountAmount < discountedAmount&&discountAmount!=0) {
                            discountAmount = discountAmount + 1;
                        }
                        productBean.discountAmount = discountAmount;
                        // For example, a sale price of 199 with a 5 percent discount gives a
                        // discountAmount of 10 and a discountedPrice of 189.0.
                        productBean.discountedPrice = Double.valueOf(productBean.salePrice) - discountAmount;
                        products.add(productBean);
                    }
                    // Old rows are cleared before the adapter gets the new list.
                    product_rv.removeAllViews();
                    list = products;
                    adapter.updateList(list);
                } else {
                    String msg = jsonObject.getString("message");
                    // On a reported failure the grid keeps its current products.
                    Constant.displayDialog(msg, "Opps!", context);
                }
            } catch (JSONException v) {
                String msg="Opps ! Some technical issue occur,Our team will solve it soon.";
                Constant.displayDialog( msg, "Error", context);
            }
            try {
                pd.dismiss();
            } catch (Exception e) {
            }

        }, volleyError -> {
            Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();

            try {
                pd.dismiss();
            } catch (Exception e) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sub_category_id", subcategoryId1);
                params.put("vendorid", vendor_id);
                // This reads the categoryId field, not a parameter, so a category tap must update
                // the field before any product request goes out.
                params.put("categoryId",categoryId);
                return params;
            }
        };
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(request);
    }

    @Override
    public void onClick(View view) {
        view.getId();
        // Every click opens ProcessToPay, whichever view was tapped.
        Intent i = new Intent(context, ProcessToPay.class);
        startActivity(i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    protected void overridePendingTransitionExit() {
        // Sets the host activity's transition to slide in from the left and out to the right.
        getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onCartListeners(ProductBean products) {
        // Subscription products are never added from here. They are handled on their own detail
        // screen, which onCustomClickListener opens.
        if (products.subscription == 1) {
            return;
        }

        CartHandler handler = CartHandler.getInstance(context);
        // The quantity already in the cart is looked up per product and option position, so each
        // option of a product is checked against its own stock.
        int cart_quantity = handler.quantityIfProduct(products.productId, products.selectedPosition);
        int stockQuantity=0;
        if(products.optionsArray!=null&&products.optionsArray.length()>0){
            try {
                // For option products, both the price recorded and the stock limit follow the
                // option currently selected. If the index is out of range, stock stays 0 and the
                // add is refused.
                products.selectedValue=products.valueArray.getString(products.selectedPosition);
                stockQuantity=products.qtyArray.getInt(products.selectedPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            stockQuantity=products.stock;
        }
        // For example, with a stock of 5 and 4 in the cart, adding 1 is allowed. With 5 already in
        // the cart, 5 < 6 and the add is refused.
        if (stockQuantity < cart_quantity + products.quantity
        ) {
            Toast.makeText(context, "You can select max quantity : " + stockQuantity + " Or try with another vendor", Toast.LENGTH_LONG).show();
        } else {
            // The delivery details copied here travel with the item into the cart.
            products.stock=stockQuantity;
            products.deliveryDay = deliveryDay;
            products.deliveryTime = deliveryIn;
            products.timeslot = duration;
            products.freeDeliveryOnAbove = freeDelivery;
            products.deliveryCharge = deliveryCharge;
            products.vendorId = vendorid;
            handler.addCart(products);
            Toast.makeText(context, "Cart Updated.", Toast.LENGTH_SHORT).show();
            // Refreshes the cart count shown by the home activity, which must already exist.
            HomeActivity.getInstance().setCartNumber();
            // The whole grid is redrawn so the rows can reflect the new cart state.
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onWishlistListner(int position) {

    }

    public void refreshBlockOverlay(int vendorRefresh) {
        // The argument is ignored, and the product grid is simply redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCustomClickListener(int pos) {
        // pos indexes the list last given to the adapter, so it matches the row tapped.
        ProductBean productBean = list.get(pos);
        if (productBean.optionsArray==null){
            // Empty arrays stand in for missing ones, so the toString() calls in the extras below
            // always have an array to work on.
            productBean.optionsArray=new JSONArray();
        }
        if(productBean.valueArray==null){
            productBean.valueArray=new JSONArray();
        }
        if(productBean.qtyArray==null){
            productBean.qtyArray=new JSONArray();
        }
        Intent intent = null;
        // Subscription products open their own screen. Every other product opens the general
        // details screen, and both get the same extras.
        if (productBean.subscription == 1) {
            intent = new Intent(context, SubscriptionProduct.class);
        } else {
            intent = new Intent(context, ProductDetails.class);
        }
        // The discount extras use the product-level Main values, while the price extras carry the
        // price and discount of the option currently selected.
        intent.putExtra("productId", productBean.productId).
                putExtra("productName", productBean.productName).
                putExtra("subCategoryName", productBean.subCategoryName).
                putExtra("salePrice", productBean.salePrice).
                putExtra("serverImage", productBean.serverImage).
                putExtra("thumbImageUrl", productBean.thumbImageUrl).
                putExtra("unit", productBean.unit).
                putExtra("discount", productBean.discountMain).
                putExtra("discountMain", productBean.discountMain).
                putExtra("discountTypeMain", productBean.discountTypeMain).
                putExtra("discountType", productBean.discountTypeMain).
                putExtra("discountedPrice", productBean.discountedPrice).
                putExtra("discountAmount", productBean.discountAmount).
                putExtra("deliveryTime", deliveryIn).
                putExtra("catId", productBean.catId).
                putExtra("categoryName", productBean.categoryName).
                putExtra("subCategoryId", subcategoryId).
                putExtra("deliveryCharge", deliveryCharge).
                putExtra("vendorId",vendorid).
                putExtra("optionName",productBean.optionName).
                putExtra("deliveryDay",deliveryDay).
                putExtra("timeslot",duration).
                putExtra("",productBean.discountedPrice).
                putExtra("",productBean.discountAmount).
                putExtra("freeDeliveryOnAbove", freeDelivery).
                putExtra("optionsArray", productBean.optionsArray.toString()).
                putExtra("selectedValue", productBean.selectedValue).
                putExtra("selectedPosition", productBean.selectedPosition).
                putExtra("valueArray",productBean.valueArray.toString()).
                putExtra("qtyArray",productBean.qtyArray.toString()).
                putExtra("percentDiscount",productBean.percentdiscount.toString()).
                putExtra("amountdiscount",productBean.amountdiscount.toString()).
                putExtra("stock",productBean.stock).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }



    @Override
    public void onOptionClick(int pos, int optionClick) {
        // The adapter is told of the change only after the bean has been repriced.
        applyOption(list, pos, optionClick);
        adapter.notifyDataSetChanged();
    }

    /** The body of onOptionClick, which MyShopingList shares. */
    static void applyOption(List<ProductBean> list, int pos, int optionClick) {
        ProductBean productBean = list.get(pos);
        try {
            // The option's value becomes the sale price before any discount is worked out, so a
            // percent discount applies to the option's own price.
            productBean.salePrice=productBean.valueArray.getString(optionClick);
            double discountedAmount=0;
            // Like the list parse, percent wins over amount, and "0" or "" at this option's index
            // counts as no discount. An index beyond an array's length also counts as no discount.
            if(productBean.percentdiscount.length()>optionClick &&
                    !productBean.percentdiscount.getString(optionClick).equals("0")&&
                    !productBean.percentdiscount.getString(optionClick).isEmpty()){
                String disc=productBean.percentdiscount.getString(optionClick);
                // For example, with valueArray ["100","250"] and percentdiscount ["0","10"],
                // tapping option 1 gives a sale price of 250, a discount of 25.0 and a
                // discountedPrice of 225.0.
                discountedAmount=Double.valueOf(productBean.salePrice)*Double.valueOf(disc)/100;
                productBean.discountType = "percent";
                productBean.discount= disc;
            }
            else if(productBean.amountdiscount.length()>optionClick&&
                    !productBean.amountdiscount.getString(optionClick).equals("0")&&
                    !productBean.amountdiscount.getString(optionClick).isEmpty()){
                discountedAmount=Double.valueOf(productBean.amountdiscount.getString(optionClick));
                productBean.discountType="amount";
                productBean.discount=""+(int) discountedAmount;

            }
            else{
                // If the product has no product-level discount, discount and discountType keep the
                // previous option's values, but discountedAmount stays 0 and no discount is
                // applied.
                if(!productBean.discountMain.isEmpty()){
                    productBean.discountType=productBean.discountTypeMain;
                    productBean.discount=productBean.discountMain;
                    if (productBean.discountType.equals("percent")) {
                        discountedAmount = Double.valueOf(productBean.salePrice) * Double.valueOf(productBean.discount) / 100;
                    } else {
                        discountedAmount = Double.valueOf(productBean.discount);
                    }
                }
            }
            int discountAmount = (int)discountedAmount;
            // Any fractional part rounds up, so 0.5 becomes 1 and 24.2 becomes 25.
            if (discountAmount < discountedAmount) {
                discountAmount = discountAmount + 1;
            }
            productBean.discountAmount = discountAmount;
            productBean.discountedPrice = Double.valueOf(productBean.salePrice) - discountAmount;

            productBean.selectedPosition=optionClick;
            // This writes back the same bean, so the list is changed through the reference. If a
            // JSONException occurs partway, the bean keeps the fields already set before it.
            list.set(pos,productBean);
            list.get(pos).selectedPosition=optionClick;
            list.get(pos).salePrice=productBean.valueArray.getString(optionClick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
  @Override
    public void onItemClick(View view, int position) {
      // The request starts before the highlight is moved. It reads the tapped entry's id from the
      // list last given to the adapter.
      getProductList(vendorid,subCategoryList.get(position).id);
      for (int i=0;i<subCategoryList.size();i++){
            if(i==position){
                subCategoryList.get(i).isSelected=true;
            }
            else{
                subCategoryList.get(i).isSelected=false;
            }
        }
        // updateList is given the same list, now with only the tapped entry selected.
        subadapter.updateList(subCategoryList);

    }


    private void setColour() {
        colors = new HashMap<String, Integer>();
        colors.put("23", R.drawable.curve23);
        colors.put("25", R.drawable.curve25);
        colors.put("26", R.drawable.curve26);
        colors.put("29", R.drawable.curve29);
        colors.put("30", R.drawable.curve30);
        colors.put("31", R.drawable.curve31);
        colors.put("32", R.drawable.curve32);
        colors.put("33", R.drawable.curve33);
        colors.put("34", R.drawable.curve34);
        colors.put("35", R.drawable.curve35);
        colors.put("36", R.drawable.curve36);
        colors.put("37", R.drawable.curve37);
    }
    private void setResource() {
    }
    @Override
    public void onCategoryClick(View view, int position) {
      // Setting this flag makes the coming subcategory reply select its first entry and load that
      // entry's products.
      isFirstTime=true;
      // The field must change before any product request, because getProductList's params read it.
      categoryId=categoryList.get(position).categoryId;
      getSubCategoryList(categoryId);
        for (int i=0;i<categoryList.size();i++){
            if(i==position){
                categoryList.get(i).isSelected=true;
            }
            else{
                categoryList.get(i).isSelected=false;
            }
        }
        // Only the tapped category stays highlighted. The old subcategories and products stay on
        // screen until the new replies arrive.
        productCategoryAdapter.updateList(categoryList);
    }


}
