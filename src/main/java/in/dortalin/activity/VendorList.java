/*
 * Fragment hosted by HomeActivity that lists vendors for the lat/lng in its arguments, above an
 * optional auto-paging banner slider. onCreateView registers the fragment with HomeActivity, wires
 * the RecyclerView and slider views, and calls getVendorList, which posts the coordinates to the
 * vendor service. Its response handler does one of three things: it shows a no-delivery dialog,
 * forwards straight to CategoryList when there is a single vendor, or fills the adapter. In the
 * last case it also reports the vendor ids to HomeActivity and starts a Timer that pages the
 * slider and redraws dot indicators through addIndicator. onDestroyView stops that timer, and
 * vendor taps and the single-vendor path both go through showCategoryList.
 */
package in.dortalin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.activity.product.CategoryList;
import in.dortalin.activity.profile.AddressList;
import in.dortalin.adapter.VendorAdapter;
import in.dortalin.adapter.WelcomeAdapter;
import in.dortalin.beans.VendorBean;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorList extends Fragment implements VendorAdapter.OnItemClickListener {

    // view for layout
    private View mainview;
    private TextView no_of_store_tv;
    private RecyclerView vendor_rv;
    private VendorAdapter vendorAdapter;
    /**
     * Collects the beans parsed from one response; after they are handed to the adapter the field
     * is replaced with a new empty list.
     */
    private List<VendorBean> list;
    /**
     * Filled from the fragment arguments; left null when "lat" is absent and then sent as null
     * request parameters.
     */
    private String lat, lng;
    private ProgressDialog pd;
    Context mContext;
    private ViewPager slide_vp;
    private RelativeLayout slider_rl;
    private ArrayList<String> sliderList;
    private LinearLayout vendorlist_ll;
    /**
     * Number of slides from the last response, 0 until slides arrive; addIndicator draws this many
     * dots.
     */
    private int NUM_PAGES = 0;
    /**
     * Index the timer will show next; after each move it is one past the visible page.
     */
    private int currentPage = 0;
    private List<View> viewList;
    /**
     * Created only when the response has slides, and cancelled in onDestroyView.
     */
    private Timer timer;
    private boolean forwarded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.vendor_list, container, false);
        ((HomeActivity) getActivity()).setFragment(this);

        mContext = getActivity();

        // getArguments() must not be null here; only "lat" is checked, and "lng" is read on the
        // assumption that both are present.
        if (getArguments().containsKey("lat")) {
            lat = getArguments().getString("lat");
            lng = getArguments().getString("lng");
        }

        vendor_rv = (RecyclerView) mainview.findViewById(R.id.vl_vendor_rv);
        list = new ArrayList<>();
        vendorAdapter = new VendorAdapter(mContext, list);
        vendorAdapter.setOnItemClickListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        vendor_rv.setLayoutManager(llm);
        vendor_rv.setAdapter(vendorAdapter);

        sliderList = new ArrayList<>();
        slide_vp = (ViewPager) mainview.findViewById(R.id.vl_vendor_slide_vp);
        no_of_store_tv = (TextView) mainview.findViewById(R.id.vl_no_of_store_tv);
        vendorlist_ll = (LinearLayout) mainview.findViewById(R.id.vendorlist_ll);
        slider_rl = (RelativeLayout) mainview.findViewById(R.id.vl_slider_rl);

        ((ImageView) getActivity().findViewById(R.id.th_back_chec_iv)).setVisibility(View.GONE);

        // Runs on every view creation, so coming back from CategoryList through the back stack
        // fetches the list again.
        getVendorList();
        return mainview;
    }

    private void getVendorList() {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();


        // Sent as POST with the lat/lng form fields supplied by getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.GetVendorList,
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // When success is false, the server's "message" is shown in an error
                        // dialog and nothing is listed.
                        if (jsonObject.getBoolean("success")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            if (jsonArray.length() == 0) {
                                no_of_store_tv.setText("no store found.");

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                                // set title
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setTitle("Sorry !");

                                // set dialog message
                                alertDialogBuilder
                                        .setMessage("We don’t deliver to this location, we are expanding fast and should reach you shortly.\nIf you wish to select a different location please click on 'ADD NEW'")
                                        .setPositiveButton("Add New",
                                                (dialog, id) -> {
                                                    // Add New opens the address list with the slide-in
                                                    // animation; Cancel only shows a hint toast.
                                                    startActivity(new Intent(getActivity(), AddressList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                    overridePendingTransitionEnter();
                                                })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Toast.makeText(mContext, "You can edit location from action bar edit icon!.", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            }
                                        });

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // show it
                                alertDialog.show();
                            } else {
                                // For example, three vendors give "3 store".
                                no_of_store_tv.setText(jsonArray.length() + " store");
                                List<String> vendorIdList = new ArrayList<>();
                                // Every field is read with getString, so one missing key throws
                                // JSONException, stops the loop, and falls to the generic error
                                // dialog without updating the adapter.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    VendorBean vendorBean = new VendorBean();
                                    vendorBean.name = object.getString("name");
                                    vendorBean.vendor_id = object.getString("vendor_id");
                                    vendorIdList.add(vendorBean.vendor_id);
                                    // The image path is appended to HOSTNAME and spaces are
                                    // escaped, so "uploads/a b.jpg" becomes HOSTNAME +
                                    // "uploads/a%20b.jpg"; no other characters are encoded.
                                    vendorBean.imgUrl = (ServiceUrl.HOSTNAME + object.getString("img")).replace(" ", "%20");
                                    vendorBean.email = object.getString("email");
                                    vendorBean.company = object.getString("company");
                                    vendorBean.display_name = object.getString("display_name");
                                    vendorBean.address1 = object.getString("address1");
                                    vendorBean.address2 = object.getString("address2");
                                    vendorBean.slider = object.getString("slides");
                                    vendorBean.city = object.getString("city");
                                    vendorBean.zip = object.getString("zip");
                                    vendorBean.state = object.getString("state");
                                    vendorBean.duration = object.getString("duration");
                                    vendorBean.latlong = object.getString("lat_lang");
                                    vendorBean.freeDeliveryOnAbove = object.getString("delivery_charge_free");
                                    vendorBean.deliveryRange = object.getString("delivery_range");
                                    vendorBean.deliveryDay = object.getString("deliveryDay");
                                    vendorBean.deliveryTime = object.getString("delivery_time");
                                    vendorBean.minDeliveryTime = object.getString("minDeliveryTime");
                                    vendorBean.deliveryCharge = object.getString("deliveryCharge");

                                    list.add(vendorBean);
                                }
                                try {
                                    // Reporting the ids to HomeActivity is best effort; a failure
                                    // is only logged and the list is still shown.
                                    HomeActivity.getInstance().setVendorList(vendorIdList);
                                } catch (Exception e) {
                                    Log.e("vendor", e.getMessage());
                                }
                                // With exactly one vendor, the list is skipped and its categories
                                // open directly, once: back from them shows this list. The return
                                // exits before the common dismiss at the end, so the dialog is
                                // dismissed here first.
                                if (list.size() == 1 && !forwarded) {
                                    forwarded = true;
                                    try {
                                        pd.dismiss();
                                    } catch (Exception e) {

                                    }
                                    showCategoryList(list.get(0));
                                    return;
                                }
                                // The field then gets a fresh list, so the next response builds
                                // its beans into a new list rather than the one passed to the
                                // adapter.
                                vendorAdapter.updateList(list);
                                list = new ArrayList<>();
                                try {
                                    // Slides are parsed in their own try, so a missing "slides"
                                    // array or bad slide entry leaves the vendor list shown and
                                    // the slider untouched.
                                    sliderList = new ArrayList<>();
                                    JSONArray slides = jsonObject.getJSONArray("slides");
                                    ArrayList<View> bannerList = new ArrayList<>();

                                    for (int i = 0; i < slides.length(); i++) {
                                        // Slide URLs are built from the slide id alone; id "7"
                                        // gives HOSTNAME +
                                        // "uploads/slides_image/slides_7_thumb.jpg".
                                        sliderList.add(ServiceUrl.HOSTNAME + "uploads/slides_image/slides_" + slides.getJSONObject(i).getString("id") + "_thumb.jpg");
                                    }


                                    if (sliderList.size() > 0) {
                                        slider_rl.setVisibility(View.VISIBLE);
                                        slide_vp.setVisibility(View.VISIBLE);
                                        WelcomeAdapter testAdapter = new WelcomeAdapter(mContext, getActivity(), sliderList);
                                        slide_vp.setAdapter(testAdapter);


                                        NUM_PAGES = sliderList.size();
                                        // Auto start of viewpager

                                        final Handler handler = new Handler();
                                        // With three slides the timer shows pages 0, 1 and 2; when
                                        // currentPage reaches 3 it wraps to 0 before the next
                                        // move.
                                        final Runnable Update = () -> {
                                            if (currentPage == NUM_PAGES) {
                                                currentPage = 0;
                                            }
                                            // The post-increment shows the current page and leaves
                                            // currentPage pointing at the next one, which
                                            // addIndicator relies on.
                                            slide_vp.setCurrentItem(currentPage++, true);
                                            addIndicator();

                                        };

                                        // TimerTask runs on a background thread, so the page
                                        // change is posted to the handler created here. The first
                                        // move comes after 2.5 s, then one every 10 s, until the
                                        // view is destroyed.
                                        timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler.post(Update);
                                            }
                                        }, 2500, 10000);

                                    } else {
                                        // Without slides the whole slider area is hidden and no
                                        // timer is started.
                                        slider_rl.setVisibility(View.GONE);
                                        slide_vp.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            Constant.displayDialog(jsonObject.getString("message"), "Error", mContext);
                        }

                    } catch (JSONException e) {
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                    }
                    try {
                        // Shared by every path except the single-vendor forward, which has already
                        // dismissed the dialog and returned.
                        pd.dismiss();
                    } catch (Exception e) {
                    }


                },
                error -> {
                    Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
                    // Unlike the success path, this dismiss is not wrapped in a try.
                    pd.dismiss();
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameter = new HashMap<>();
                parameter.put("lat", lat);
                parameter.put("lng", lng);

                return parameter;
            }
        };
        // Adding request to request queue
        requestQueue.add(stringRequest);


    }

    /**
     * Rebuilds all dots on each tick as 20×20 px views with a 20 px end margin. The selected dot
     * is currentPage - 1, the page just shown; after page 2 of three is shown, currentPage is 3
     * and dot 2 is selected.
     */
    private void addIndicator() {
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(20, 20);
        mLayoutParams.setMarginEnd(20);
        vendorlist_ll.removeAllViews();
        for (int k = 0; k < NUM_PAGES; k++) {
            try {
                View view = new View(getActivity());

                view.setLayoutParams(mLayoutParams);
                if (k == currentPage - 1) {
                    view.setBackground(getResources().getDrawable(R.drawable.circle_selected));
                } else {
                    view.setBackground(getResources().getDrawable(R.drawable.circle));
                }
                vendorlist_ll.addView(view);
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // timer stays null when no slides arrived; cancelling stops further ticks so the handler
        // no longer pages a destroyed view.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onItemClick(View view, VendorBean vendorBean) {
        showCategoryList(vendorBean);
    }

    /**
     * Passes the vendor to CategoryList as a Serializable under "bean" and replaces the content
     * frame. The transaction goes on the back stack so back returns here. commitAllowingStateLoss
     * lets it commit even when the response arrives after the activity saved its state. Any
     * exception is swallowed and the user stays on this list.
     */
    public void showCategoryList(VendorBean vendorBean) {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", vendorBean);
            Fragment fragment = new CategoryList();
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("vendor list").commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Slide-in pair used when the no-delivery dialog opens the address list.
     */
    private void overridePendingTransitionEnter() {
        getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
