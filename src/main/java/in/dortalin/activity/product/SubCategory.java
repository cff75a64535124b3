/*
 * A fragment that asks the server for the subcategories of the category passed in its arguments,
 * for a given vendor. It keeps only those whose id appears in the resource map, each as a
 * SubCategoryBean with its mapped image. onCreateView reads the category and vendor beans,
 * prepares the map and starts the request only when the category id is non-empty. A tap on a grid
 * item gathers the chosen subcategory and the vendor's delivery details into a Bundle.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.beans.CategoryBean;
import in.dortalin.beans.SubCategoryBean;
import in.dortalin.beans.VendorBean;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategory extends Fragment implements  AdapterView.OnItemClickListener {
    private GridView gridview;
    private List<SubCategoryBean> list;
    /**
     * Maps a subcategory id to an image resource; setResource builds it, and the response loop
     * uses it as a filter.
     */
    private Map<String, Integer> resource;
    private Context mContext;
    private  String name;
    private ProgressDialog pd;

    private TextView cart_text;
    private LinearLayout cart_ll;
    Toolbar toolbar;

    /**
     * Both beans come from the arguments, under cat_bean and vendorBean, and feed the request
     * parameters and the item taps.
     */
    private CategoryBean categoryBean;
    private VendorBean vendorBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subcategory, container,false);
        mContext=getActivity();
        gridview = (GridView) view.findViewById(R.id.sub_cat_gridview);
        gridview.setOnItemClickListener(this);
        setResource();
        // The two beans are read only when the arguments contain cat_bean.
        if (getArguments().containsKey("cat_bean")) {
            categoryBean = (CategoryBean) getArguments().getSerializable("cat_bean");
            vendorBean = (VendorBean) getArguments().getSerializable("vendorBean");
        }
        // An empty category id skips the request.
        if (!categoryBean.categoryId.isEmpty()) {
            loadSubcategory();
        }
        return  view;
    }

    private void loadSubcategory() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int columnWidth = metrics.widthPixels;

        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, ServiceUrl.SubCategory, (String response) -> {
            try {
                JSONObject jobj = new JSONObject(response);
                // Here the success flag is a JSON boolean, not an integer.
                boolean success= jobj.getBoolean("success");
                if (success) {
                    // The list is replaced only on success, so a failed reply keeps the previous
                    // list.
                    list = new ArrayList<>();
                    JSONArray subRes = jobj.getJSONArray("subcategory_list");

                    for (int i = 0; i < subRes.length(); i++) {
                        JSONObject childObject = subRes.getJSONObject(i);
                        String id = childObject.getString("sub_category_id");
                        String name = childObject.getString("sub_category_name");
                        // A missing banner key throws, which sends the whole response to the error
                        // dialog.
                        childObject.getString("banner");


                        // Only ids found in resource become items, each paired with its mapped
                        // image id.
                        if (resource.containsKey(id)) {
                            int imageId = resource.get(id);
                            list.add(new SubCategoryBean(name, id, imageId));
                        }
                    }
                }
                else{
                   Constant.displayDialog(jobj.getString("message"),"Error",mContext);
                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.","Error",mContext);
            }
            // Reached after both success and failure handling, so the dialog closes either way.
            pd.dismiss();

        }, (VolleyError error) -> {
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            pd.dismiss();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("category_id", categoryBean.categoryId+"");
                params.put("vendorId",vendorBean.vendor_id);
                return params;
            }
        };

        // Adding request to request queue
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(strReq);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        Bundle bundle=new Bundle();
        bundle.putString("subcategoryId",list.get(i).id);
        bundle.putString("subcategoryname",list.get(i).name);
        bundle.putString("categoryName", categoryBean.name);
        bundle.putString("vendorid", vendorBean.vendor_id);
        bundle.putString("vendorLatLong", vendorBean.latlong);
        bundle.putString("duration", vendorBean.deliveryTime);
        bundle.putString("freeDelivery", vendorBean.freeDeliveryOnAbove);
        bundle.putString("deliveryIn", vendorBean.minDeliveryTime);
        bundle.putString("deliveryDay", vendorBean.deliveryDay);
        bundle.putString("deliveryCharge", vendorBean.deliveryCharge);


    }

    /**
     * Applies the slide-out animation pair to the host activity.
     */
    protected void overridePendingTransitionExit() {
        getActivity().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Applies the slide-in animation pair to the host activity.
     */
    private void overridePendingTransitionEnter() {
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates a fresh map on each call, so any earlier entries are dropped.
     */
    private  void setResource(){
        resource = new HashMap<String, Integer>();


    }
}
