/*
 * Shows a vendor's storefront: an endless image slider above a two-column grid of product
 * categories. onCreateView reads the vendor from the "bean" argument, builds the slider from its
 * slider JSON, wires an initially empty grid and asks the server for the vendor's categories. The
 * reply keeps only categories with a known id and gives each a local icon, a background drawable
 * and its subcategories, then replaces categoryList and refreshes the adapter. Tap callbacks pass
 * a position or match a name, then call startSubcategoryActivity, which saves the list to
 * CartHandler and swaps in a SubCategoryProduct fragment carrying the vendor's delivery details.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import in.dortalin.R;
import in.dortalin.adapter.CategoryAdapter;
import in.dortalin.adapter.HomeProductListAdapter;
import in.dortalin.adapter.ShopAdapter;
import in.dortalin.beans.CategoryBean;
import in.dortalin.beans.SubCategoryBean;
import in.dortalin.beans.VendorBean;
import in.dortalin.expandable.grid.Item;
import in.dortalin.expandable.grid.ItemClickListener;
import in.dortalin.expandable.grid.Section;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.Constant;
import in.dortalin.util.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryList extends Fragment implements ItemClickListener, CategoryAdapter.OnItemClickListener, HomeProductListAdapter.OnItemClickListener {

    private Context context;
    private List<SubCategoryBean> subCategoryList;
    private GridLayoutManager mLayoutManager;
    private Map<String, List<SubCategoryBean>> subCategory;
    private View mainview;
    /**
     * Category id to icon; this map also decides which categories from the reply are kept.
     */
    private Map<String, Integer> resource;
    /**
     * Category id to background drawable; it covers every id in resource, plus 35 and 36.
     */
    private Map<String, Integer> colors;
    private Map<String, Integer> subresource;
    private HomeProductListAdapter categoryAdapter;
    private int width;
    private RecyclerView mRecyclerView;
    private ProgressDialog pd;
    private DiscreteScrollView discreteScrollView;
    private InfiniteScrollAdapter<ShopAdapter.ViewHolder> shopAdapter;
    private List<String> pagerImgList;
    private int NUM_PAGES = 0;
    private int currentPage = 0;
    private Timer swipeTimer;
    private VendorBean vendorBean;
    /**
     * Backing list for the grid and for every position-based tap; each successful reply replaces
     * it, so positions refer to the latest reply.
     */
    private List<CategoryBean> categoryList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.home, container, false);
        ButterKnife.bind(getActivity());
        context = getActivity();


        discreteScrollView = mainview.findViewById(R.id.product_picker1);
        // The back arrow belongs to the host activity's toolbar, not this fragment's layout, and
        // is hidden while this screen shows.
        ImageView back_btn = getActivity().findViewById(R.id.th_back_chec_iv);
        back_btn.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle != null) {

            // The vendor read here supplies the request id, the slider images and every delivery
            // field passed on later.
            vendorBean = (VendorBean) bundle.getSerializable("bean");
        }
        try {
            pagerImgList = new ArrayList<>();
            // vendorBean.slider is a JSON array of image identifiers, and each one becomes a
            // thumbnail URL. For example, "7" gives HOSTNAME +
            // "uploads/slides_image/slides_7_thumb.jpg". If the JSON cannot be parsed, the slider
            // gets no adapter; without a vendor it gets an empty one.
            JSONArray jsonArray = new JSONArray(vendorBean != null ? vendorBean.slider : "[]");
            for (int i = 0; i < jsonArray.length(); i++) {
                pagerImgList.add(ServiceUrl.HOSTNAME + "uploads/slides_image/slides_" + jsonArray.getString(i) + "_thumb.jpg");
            }
            discreteScrollView.setOrientation(DSVOrientation.HORIZONTAL);
            // Wrapping in InfiniteScrollAdapter lets the slider run on from the last image back to
            // the first.
            shopAdapter = InfiniteScrollAdapter.wrap(new ShopAdapter(pagerImgList, getActivity()));
            discreteScrollView.setAdapter(shopAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        categoryList = new ArrayList<>();


        // resource and colors must exist before any reply is parsed, because parsing looks ids up
        // in both.
        setResource();
        setSubResource();
        mRecyclerView = (RecyclerView) mainview.findViewById(R.id.home_category_gv);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        // The adapter starts with the empty list and gets the real one through update once the
        // reply arrives.
        categoryAdapter = new HomeProductListAdapter(context, categoryList, this);
        categoryAdapter.setOnItemClickListener(this);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(categoryAdapter);

        // Categories are requested only when arguments were given.
        if (bundle != null)
            sendMainCategoryRequest(vendorBean.vendor_id);
        return mainview;
    }


    private void sendMainCategoryRequest(String vendor_id) {
        // A new dialog for each request; it can be cancelled by the user, and both reply paths
        // dismiss it while ignoring any exception.
        pd = new ProgressDialog(context);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.getCategoryList, response -> {
            try {
                JSONObject object = new JSONObject(response);
                subCategory = new HashMap<>();
                // Fresh collections for each reply, so a repeated request replaces rather than
                // appends.
                categoryList = new ArrayList<>();

                if (object.getBoolean("success")) {


                    JSONArray jsonArray = object.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject categoryObj = jsonArray.getJSONObject(i);
                        // Ids without an icon are dropped: a category "35" has a background but no
                        // icon, so it never appears. Every id that is kept also has an entry in
                        // colors.
                        if (resource.containsKey(categoryObj.getString("id"))) {
                            CategoryBean itemBean = new CategoryBean();
                            itemBean.categoryId = categoryObj.getString("id");
                            itemBean.name = categoryObj.getString("categoryName");
                            itemBean.resourceId = resource.get(categoryObj.getString("id"));
                            itemBean.color = colors.get(categoryObj.getString("id"));
                            JSONArray subCategoryArray = categoryObj.getJSONArray("subcategory");
                            List<SubCategoryBean> subcategory = new ArrayList<>();
                            for (int j = 0; j < subCategoryArray.length(); j++) {
                                JSONObject subcategoryObj = subCategoryArray.getJSONObject(j);
                                String subcategoryName = subcategoryObj.getString("sub_category_name");
                                // Subcategory ids are read as numbers and stored as text, so 12
                                // becomes "12".
                                int subcategoryId = subcategoryObj.getInt("sub_category_id");
                                subcategory.add(new SubCategoryBean(subcategoryId + "", subcategoryName));
                            }
                            itemBean.subCategoryList = subcategory;
                            categoryList.add(itemBean);
                        }
                    }

                    // With exactly one category the grid is skipped and its subcategory screen
                    // opens at once, unless this fragment was left before the reply came. The
                    // adapter is still updated afterwards.
                    if (categoryList.size() == 1 && isAdded()) {
                        startSubcategoryActivity(0);
                    }
                    categoryAdapter.update(categoryList);


                } else {

                    // An unsuccessful reply shows the server's message in a dialog and does not
                    // update the adapter.
                    Constant.displayDialog(object.getString("message"), "Error", context);
                }


            } catch (JSONException e) {
                // A missing key in any category ends parsing of the whole reply before update, so
                // the grid keeps its earlier contents.
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", context);
            }
            try {
                pd.dismiss();
            } catch (Exception e) {

            }

        }, error -> {
            Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();
            try {
                pd.dismiss();
            } catch (Exception e) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("vendorId", vendor_id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void setResource() {
        resource = new HashMap<>();
        resource.put("23", R.drawable.category_fruits_vegetables);
        resource.put("25", R.drawable.category_dairy_bakery_eggs);
        resource.put("33", R.drawable.category_beauty_personal_care);
        resource.put("37", R.drawable.category_polutery_meat_fish_frozen);
        resource.put("34", R.drawable.categroy_cleaning_household);
        resource.put("29", R.drawable.category_grocery_staples);
        resource.put("31", R.drawable.pack_food);
        resource.put("32", R.drawable.baby_care);
        resource.put("30", R.drawable.organic_food);
        resource.put("26", R.drawable.coffee_tea_bev);
        // Id 41 shares its icon with 25 and, in setColour, its background with 37.
        resource.put("41", R.drawable.category_dairy_bakery_eggs);

        setColour();
    }

    private void setColour() {
        colors = new HashMap<>();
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
        colors.put("41", R.drawable.curve37);
    }

    private void setSubResource() {
        subresource = new HashMap<>();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception while cancelling is ignored.
            swipeTimer.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * SubCategoryProduct is a fragment, so the item's category opens as a tap on its tile opens it.
     */
    @Override
    public void itemClicked(Item item) {
        // Matching is by category name, not position; each category whose name equals the item's
        // starts its own transaction.
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).name.equals(item.getCategoryName())) {
                startSubcategoryActivity(i);
            }
        }
    }




    @Override
    public void onItemClick(View view, int position) {
        // Both position callbacks index straight into categoryList, so adapter positions must
        // follow that list's order.
        startSubcategoryActivity(position);
    }

    public void startSubcategoryActivity(int position) {
        // The whole list is stored before leaving, not only the chosen category.
        CartHandler.getInstance(context).addCategory(categoryList);
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", categoryList.get(position).name);
        bundle.putString("categoryId", categoryList.get(position).categoryId);
        // vendorBean must be set here; its fields fill the rest of the bundle for the product
        // screen.
        bundle.putString("company", vendorBean.company);
        bundle.putString("vendorid", vendorBean.vendor_id);
        bundle.putString("vendorLatLong", vendorBean.latlong);
        bundle.putString("duration", vendorBean.deliveryTime);
        bundle.putString("freeDelivery", vendorBean.freeDeliveryOnAbove);
        bundle.putString("deliveryIn", vendorBean.minDeliveryTime);
        bundle.putString("deliveryDay", vendorBean.deliveryDay);
        bundle.putString("deliveryCharge", vendorBean.deliveryCharge);
        Fragment fragment = new SubCategoryProduct();
        fragment.setArguments(bundle);

        // A single category opens this screen's replacement automatically, so it stays off the
        // back stack and back does not land here again; otherwise back returns to the grid.
        // commitAllowingStateLoss lets the switch run even after the activity saved its state,
        // such as when a reply arrives in the background.
        if (categoryList.size() == 1)
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_frame, fragment).disallowAddToBackStack().commitAllowingStateLoss();
        else
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.content_frame, fragment).addToBackStack("Sub Category").commitAllowingStateLoss();

    }

    /**
     * Section taps are ignored.
     */
    @Override
    public void itemClicked(Section section) {

    }

    /**
     * Exit slide brings the new screen in from the left and moves the old one out to the right,
     * the mirror of the enter slide below.
     */
    protected void overridePendingTransitionExit() {
        getActivity().overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
    }

    private void overridePendingTransitionEnter() {
        getActivity().overridePendingTransition(R.anim.slide_from_right,
                R.anim.slide_to_left);
    }

    @Override
    public void onItemClick(int position) {
        startSubcategoryActivity(position);
    }
}
