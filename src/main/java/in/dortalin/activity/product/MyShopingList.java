/*
 * Shows the signed-in user's shopping list as a two-column product grid and turns taps on its
 * cards into cart, detail and option actions. onCreateView builds the RecyclerView and a
 * ProductAdapter over an empty list and registers the fragment as the adapter's cart, wishlist,
 * card-tap and option listener. onViewCreated then POSTs the user id and access token to the
 * shopping-list service. Each returned product is parsed into a ProductBean with its options,
 * vendor data and a rounded discount, and the new list goes to the adapter. The list field is
 * shared state: the click handlers index into it by adapter position, so it must keep the
 * adapter's order.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.adapter.ProductAdapter;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;
import in.dortalin.util.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopingList extends Fragment implements ProductAdapter.OnCartListener, ProductAdapter.OnWishlistClick, ProductAdapter.OnCustomClickListener, ProductAdapter.OnOptionClickListerner {

    private RecyclerView product_rv;
    private ProductAdapter adapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Products shown in the grid. Each successful load replaces it with a new list, and
     * onCustomClickListener and onOptionClick read it by position.
     */
    private List<ProductBean> list;
    private Context context;
    /**
     * Progress dialog for the pending request; both the response and the error callback dismiss
     * it.
     */
    private ProgressDialog pd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shoping_list, container, false);
        product_rv = (RecyclerView) v.findViewById(R.id.sl_productlist_rv);

        getMyShoppingList(PrefMgmt.getInstance(context).getUserId());
        list = new ArrayList<>();
        // context has to be set here, because getProductList runs later from onViewCreated and
        // uses it for the dialog and the preferences.
        context = getActivity();
        // The adapter starts empty. Rows appear only after getProductList calls updateList.
        adapter = new ProductAdapter(context, list);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        product_rv.setLayoutManager(mLayoutManager);
        product_rv.addItemDecoration(new SpacesItemDecoration(4));
        // The fragment receives all four adapter callbacks, so the adapter must be built before
        // these setters run.
        adapter.setOnCartListener(this);
        adapter.setOnWishlistClick(this);
        adapter.setOnCustomListener(this);
        adapter.setOnOptionClickListener(this);
        product_rv.setAdapter(adapter);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts here, after onCreateView, so product_rv, adapter and context are already
        // set when the reply arrives.
        getProductList();
    }

    private void getProductList()
    {
        // The dialog can be cancelled with back, but that only hides it; nothing here cancels the
        // request.
        pd = new ProgressDialog(context);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        // Volley sends a POST whose form body comes from getParams below, and it calls these
        // lambdas on the main thread.
        StringRequest request=new StringRequest(Request.Method.POST, ServiceUrl.MyShoppingList, s -> {
            try {
                JSONObject object=new JSONObject(s);
                // A missing or non-boolean "success" key throws JSONException, which shows the
                // generic error dialog instead.
                boolean isSuccess=object.getBoolean("success");
                if(isSuccess)
                {
                    // A fresh list on each success means a repeated load replaces the rows instead
                    // of appending duplicates.
                    list=new ArrayList<>();
                    JSONArray productArray=object.getJSONArray("productList");
                    for(int i=0;i<productArray.length();i++)
                    {
                        ProductBean bean=null;
                        JSONObject productDetailsObject=productArray.getJSONObject(i);
                        bean=new ProductBean();
                        bean.productId=productDetailsObject.getString("product_id");
                        bean.catId = productDetailsObject.getString("category_id");
                        bean.categoryName = productDetailsObject.getString("category_name");
                        bean.subCategoryId = productDetailsObject.getString("sub_category");
                        bean.subCategoryName = productDetailsObject.getString("sub_category_name");
                        bean.productName = productDetailsObject.getString("title");
                        bean.salePrice = productDetailsObject.getString("sale_price");
                        bean.discount = productDetailsObject.getString("discount");
                        bean.discountMain = productDetailsObject.getString("discount");
                        bean.discountType = productDetailsObject.getString("discountType");
                        bean.discountTypeMain = productDetailsObject.getString("discountType");
                        bean.unit = productDetailsObject.getString("unit");
                        bean.stock = productDetailsObject.getInt("current_stock");
                        bean.serverImage = productDetailsObject.getString("product_image");
                        bean.thumbImageUrl = productDetailsObject.getString("product_gallery");
                        bean.shipping = productDetailsObject.getString("shipping");
                        bean.subscription = productDetailsObject.getInt("subscription");
                        bean.selectedPosition=0;
                        // "options" holds a JSON array encoded as a string, so it is parsed a
                        // second time. An empty array means the product has no option sets.
                        JSONArray array=new JSONArray(productDetailsObject.getString("options"));
                        if(array.length()>0) {
                            for (int op = 0; op < array.length(); op++) {
                                JSONObject options = array.getJSONObject(op);
                                // Only entries titled "Option" are used, and if several match, the
                                // last one wins. Its first value becomes both the sale price and
                                // the selected value, which matches selectedPosition 0.
                                if (options.getString("title").equals("Option")) {
                                    bean.optionName = options.getString("name");
                                    bean.optionsArray =options.getJSONArray("option");
                                    bean.valueArray =options.getJSONArray("value");
                                    bean.qtyArray = options.getJSONArray("qty");
                                    // Option-level discount arrays are read only when
                                    // "percentdiscount" is present, and then "amountdiscount" must
                                    // be present too, or the whole response fails with
                                    // JSONException.
                                    if (options.has("percentdiscount")) {
                                        bean.percentdiscount = options.getJSONArray("percentdiscount");
                                        bean.amountdiscount = options.getJSONArray("amountdiscount");
                                    }
                                    bean.salePrice = bean.valueArray.getString(0);
                                    bean.selectedValue = bean.valueArray.getString(0);
                                }
                            }
                        }
                        else
                        {
                            // Without options, the product's own sale price is the selected value.
                            bean.selectedValue=productDetailsObject.getString("sale_price");
                        }
                        // Each card starts at quantity 1, which is the amount onCartListeners adds
                        // to the cart.
                        bean.quantity = 1;

                        // The vendor block is optional. If the object or a key is missing, the
                        // exception is swallowed and the fields after the failing key are not set,
                        // while the product is still listed.
                        try {
                            JSONObject vendor=productDetailsObject.getJSONObject("vendor");
                            bean.vendorId=vendor.getString("vendor_id");
                            bean.company=vendor.getString("display_name");
                            bean.deliveryIn = vendor.getString("delivery_duration");
                            bean.deliveryTime = vendor.getString("delivery_duration");
                            bean.timeslot = vendor.getString("delivery_time");
                            bean.deliveryDay=vendor.getString("delivery_day");
                            bean.vendorLatLong = vendor.getString("lat_lang");
                            bean.deliveryCharge = vendor.getString("delivery_charge_amount");
                            bean.freeDeliveryOnAbove = vendor.getString("delivery_charge_free");
                        }catch (JSONException e){}
                        Double discountAmount = 0.0;
                        // Empty arrays stand in for absent discount arrays so the length checks
                        // below and the toString calls in onCustomClickListener do not hit null.
                        if (bean.percentdiscount == null) {
                            bean.percentdiscount = new JSONArray();
                        }
                        if (bean.amountdiscount == null) {
                            bean.amountdiscount = new JSONArray();
                        }
                        // Discounts are chosen in order: the option's percent, then the option's
                        // flat amount, then the product-level discount. A value of "0" or ""
                        // counts as none. Example: sale price "200" and percentdiscount[0] "15"
                        // give 200 * 15 / 100 = 30, with discountType "percent".
                        if (bean.percentdiscount.length() > 0 && !bean.percentdiscount.getString(0).equals("0") && !bean.percentdiscount.getString(0).isEmpty()) {
                            bean.discount = bean.percentdiscount.getString(0);
                            discountAmount = Double.valueOf(bean.salePrice) * Double.valueOf(bean.discount) / 100;
                            bean.discountType = "percent";
                        } else if (bean.amountdiscount != null && bean.amountdiscount.length() > 0 && !bean.amountdiscount.getString(0).equals("0") && !bean.amountdiscount.getString(0).isEmpty()) {
                            discountAmount = Double.valueOf(bean.amountdiscount.getString(0));
                            bean.discountType = "amount";
                            bean.discount = discountAmount.intValue() + "";
                        } else if (!bean.discount.isEmpty() && !bean.discount.equals("0") && bean.discount != null) {
                            if (bean.discountType.equals("percent")) {
                                discountAmount = Double.valueOf(bean.salePrice) * Double.valueOf(bean.discount) / 100;
                            } else {
                                discountAmount = Double.valueOf(bean.discount);
                            }
                        }
                        // round a fractional discount up to the next whole amount
                        int discountedAmount = discountAmount.intValue();
                        // Example: 12.5 truncates to 12, which is less, so it becomes 13. 30.0
                        // stays 30. Because of the non-zero test, 0.4 truncates to 0 and stays 0.
                        if (discountedAmount < discountAmount && discountedAmount != 0) {
                            discountedAmount += 1;
                        }
                        bean.discountAmount = discountedAmount;
                        double salePrice = Double.valueOf(bean.salePrice);
                        // Example: a sale price of 200 with a rounded discount of 13 gives a
                        // discountedPrice of 187.0.
                        bean.discountedPrice = salePrice - discountedAmount;
                        list.add(bean);
                    }
                    // Old child views are removed before the adapter gets the new list.
                    product_rv.removeAllViews();
                    adapter.updateList(list);
                }
                else
                {
                    // When success is false, the server's message is shown.
                    Constant.displayDialog(object.getString("message"),"Opps!",context);
                }
            }
            catch (JSONException jsonex)
            {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.","Error",context);
            }
            // An exception from dismiss, for example when the dialog's window is already gone, is
            // swallowed so the callback still completes.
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
        })
        {
            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> map=new HashMap<>();
                map.put("access_token",PrefMgmt.getInstance(context).getToken());
                map.put("user_id", PrefMgmt.getInstance(context).getUserId());
                return map;
            }
        };
        AppController.getInstance().getRequestQueue().add(request);
    }

    private void getMyShoppingList(String user_id) {
    }


    @Override
    public void onCartListeners(ProductBean bean) {
        // Subscription products (subscription == 1) are ignored here, and nothing is added.
        if(bean.subscription != 1) {
            // This is the quantity of this product and option position that is already in the
            // cart.
            int quantityAddToCart = CartHandler.getInstance(context).quantityIfProduct(bean.productId, bean.selectedPosition);
            int availableStock = 0;
            // Option products take their stock and price from the selected index of qtyArray and
            // valueArray. If that lookup fails, availableStock stays 0 and the add below is
            // refused whenever the quantity is at least 1.
            if (bean.optionsArray != null && bean.optionsArray.length() > 0) {
                try {
                    bean.selectedValue = bean.valueArray.getString(bean.selectedPosition);
                    availableStock = bean.qtyArray.getInt(bean.selectedPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                availableStock = bean.stock;
            }
            // Example: with stock 5, a cart holding 4 and quantity 1, 5 < 5 is false, so the item
            // is added. With a cart holding 5, the add is refused with "max quantity : 5".
            if (availableStock < quantityAddToCart + bean.quantity) {
                Toast.makeText(context, "You can select max quantity : " + availableStock + " Or try with another vendor", Toast.LENGTH_LONG).show();
            } else {
                // The bean's stock becomes the chosen option's stock before it goes into the cart.
                bean.stock = availableStock;
                CartHandler.getInstance(context).addCart(bean);
                Toast.makeText(context, "Cart Updated.", Toast.LENGTH_SHORT).show();
                // The cart count shown by HomeActivity is refreshed after the add.
                HomeActivity.getInstance().setCartNumber();
            }
        }
    }

    @Override
    public void onWishlistListner(int position) {

    }

    @Override
    public void onCustomClickListener(int position) {
        Intent i = null;
        // The position must be valid for the list field, which has to match the adapter's current
        // rows.
        ProductBean bean=list.get(position);
        // Null arrays become empty ones so the toString calls below always produce a JSON string
        // instead of throwing.
        if (bean.optionsArray == null) {
            bean.optionsArray = new JSONArray();
        }
        if (bean.valueArray == null) {
            bean.valueArray = new JSONArray();
        }
        if (bean.qtyArray == null) {
            bean.qtyArray = new JSONArray();
        }
        // Subscription products open SubscriptionProduct, and all others open ProductDetails.
        if (bean.subscription == 1) {
            i = new Intent(context, SubscriptionProduct.class);
        } else {
            i = new Intent(context, ProductDetails.class);
        }
        // The discount extras carry the server's product-level values (discountMain and
        // discountTypeMain), while discountedPrice and discountAmount carry the option-aware
        // values computed in getProductList. The JSON arrays travel as strings, so the receiving
        // screen must parse them again.
        i.putExtra("productId", bean.productId).putExtra("productName", bean.productName)
                .putExtra("subCategoryName", bean.subCategoryName)
                .putExtra("salePrice", bean.salePrice)
                .putExtra("serverImage", bean.serverImage)
                .putExtra("thumbImageUrl", bean.thumbImageUrl)
                .putExtra("unit", bean.unit)
                .putExtra("discount", bean.discountMain)
                .putExtra("discountMain", bean.discountMain)
                .putExtra("discountTypeMain", bean.discountTypeMain)
                .putExtra("discountType", bean.discountTypeMain)
                .putExtra("discountedPrice", bean.discountedPrice)
                .putExtra("discountAmount", bean.discountAmount)
                .putExtra("deliveryTime", bean.deliveryIn)
                .putExtra("catId", bean.catId)
                .putExtra("categoryName", bean.categoryName)
                .putExtra("subCategoryId", bean.subCategoryId)
                .putExtra("deliveryCharge", bean.deliveryCharge)
                .putExtra("vendorId", bean.vendorId)
                .putExtra("optionName", bean.optionName)
                .putExtra("deliveryDay", bean.deliveryDay)
                .putExtra("timeslot",bean.timeslot)
                .putExtra("", bean.discountedPrice)
                .putExtra("", bean.discountAmount)
                .putExtra("freeDeliveryOnAbove", bean.freeDeliveryOnAbove)
                .putExtra("optionsArray", bean.optionsArray.toString())
                .putExtra("selectedValue", bean.selectedValue)
                .putExtra("selectedPosition", bean.selectedPosition)
                .putExtra("valueArray", bean.valueArray.toString())
                .putExtra("qtyArray", bean.qtyArray.toString())
                .putExtra("percentDiscount", bean.percentdiscount.toString())
                .putExtra("amountdiscount", bean.amountdiscount.toString())
                .putExtra("stock", bean.stock).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);
    }

    /**
     * Recomputes price and discount for the option picked on a card, as SubCategoryProduct does, so
     * that "Add" and the tap-through use that option.
     */
    @Override
    public void onOptionClick(int position, int cardPosition) {
        SubCategoryProduct.applyOption(list, position, cardPosition);
        // A full refresh redraws every card so the changed price and option are shown.
        adapter.notifyDataSetChanged();
    }
}
