/*
 * Lists the coupons available for a vendor and returns one validated coupon to the activity that
 * started this screen. onCreate reads vendorId, products and productPrice from the intent extras
 * and posts them to the coupon-list service, whose items fill the RecyclerView. Pressing apply
 * with a typed code, or tapping a coupon row, posts that code to the validation service. On
 * success the coupon's code, id, discount and spec go back through setResult and the screen
 * finishes. A server-reported failure shows the server's message in a dialog, and a network error
 * shows a toast.
 */
package in.dortalin.activity.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.adapter.CouponAdapter;
import in.dortalin.beans.CouponBean;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoponList extends AppCompatActivity implements View.OnClickListener, CouponAdapter.OnCustomClickListener {

    Toolbar toolbar;
    /**
     * Sent as vendorId to both services. It stays empty when the intent has no extras; otherwise
     * it takes whatever getString returns for that key.
     */
    String vendorId = "";

    private Context context;
    private ProgressDialog pd;
    private RecyclerView couponList_rv;
    private EditText code_et;
    /**
     * Replaced by a fresh list on each successful load and handed to the adapter.
     * onCustomClickListener indexes into this field, so a row position is looked up in the list
     * last given to the adapter.
     */
    private List<CouponBean> list;
    private CouponAdapter adapter;
    /**
     * products and productPrice start as empty strings and are forwarded unchanged to both
     * services.
     */
    private String products;
    private String productPrice;
    private String couponId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_coupon);

        context = this;

        products = "";
        productPrice = "";

        toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView gttitle = (TextView) findViewById(R.id.td_title_tv);
        gttitle.setText("Coupon List");

        findViewById(R.id.ac_apply_btn).setOnClickListener(this);
        couponList_rv = findViewById(R.id.couponList_rv);
        code_et = findViewById(R.id.ac_coupon_code_et);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        couponList_rv.setLayoutManager(layoutManager);
        list = new ArrayList<>();
        adapter = new CouponAdapter(context, list);
        adapter.setOnCustomClickListener(this);
        couponList_rv.setAdapter(adapter);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            vendorId = bundle.getString("vendorId");
            // productPrice is read only when products is present, so a caller that sends a price
            // without products keeps the empty default.
            if (bundle.containsKey("products")) {
                products = bundle.getString("products");
                productPrice = bundle.getString("productPrice");
            }
        }
        // Loading starts as soon as the views are set up, with whatever vendorId was resolved,
        // which may be empty.
        getCouponList(vendorId);


    }

    private void getCouponList(String vendorid) {
        // Each request makes a new dialog and stores it in pd, and both callbacks dismiss whatever
        // pd holds when they run.
        pd = new ProgressDialog(context);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, ServiceUrl.GET_COUPON_LIST, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // Every item must carry coupon_id, title, code and a spec object with
                // discount_type and discount_value. A missing key throws, falls to the generic
                // error dialog, and leaves the adapter showing its previous contents.
                if (json.getBoolean("success")) {
                    list = new ArrayList<>();
                    JSONArray array = json.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        CouponBean b = new CouponBean();
                        JSONObject jo = array.getJSONObject(i);
                        b.id = jo.getString("coupon_id");
                        b.title = jo.getString("title");
                        b.code = jo.getString("code");
                        JSONObject spec = jo.getJSONObject("spec");
                        b.discountType = spec.getString("discount_type");
                        b.discountValue = spec.getString("discount_value");
                        list.add(b);
                    }
                    adapter.updateList(list);

                } else {
                    Constant.displayDialog(json.getString("message"), "Error", context);

                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", context);

            }
            // Reached after the success path and after either dialog, so the spinner closes
            // whatever the JSON outcome.
            pd.dismiss();
        }, error -> {
            Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as form fields, with the user id read from preferences when the request is
                // sent.
                params.put("vendorId", vendorid);
                params.put("products", products);
                params.put("productPrice", productPrice);
                params.put("userid", PrefMgmt.getInstance(context).getUserId());
                return params;
            }
        };

        queue.add(sr);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Blank or whitespace-only input is ignored without any message.
        if (id == R.id.ac_apply_btn) {
            String code = code_et.getText().toString().trim();
            if (!code.isEmpty()) {
                sendApplyRequest(code);

            }
        }
    }

    private void sendApplyRequest(String code) {
        pd = new ProgressDialog(context);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, ServiceUrl.VALIDATE_COUPON, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // On success the caller gets the typed code, the coupon_id as id, the top-level
                // discount as an int, and the spec's type and value as strings. getInt throws if
                // discount cannot be read as an int, which ends in the generic dialog.
                if (json.getBoolean("success")) {
                    JSONObject coupon = json.getJSONObject("coupon");
                    String couponId = coupon.getString("coupon_id");
                    Intent data = new Intent();
                    data.putExtra("code", code);
                    data.putExtra("id", couponId);
                    data.putExtra("discount", json.getInt("discount"));
                    JSONObject spec = coupon.getJSONObject("spec");
                    data.putExtra("discountType", spec.getString("discount_type"));
                    data.putExtra("discountValue", spec.getString("discount_value"));
                    // RESULT_OK together with finish hands the extras back to the activity that
                    // started this one for a result.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Constant.displayDialog(json.getString("message"), "Error", context);

                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", context);

            }
            pd.dismiss();
        }, error -> {
            Toast.makeText(context, "Please try later", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("couponCode", code);
                params.put("vendorId", vendorId);
                params.put("products", products);
                params.put("productPrice", productPrice);
                params.put("userId", PrefMgmt.getInstance(context).getUserId());
                return params;
            }
        };

        queue.add(sr);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow leaves with the slide-out animation and sets no result.
        if (id == android.R.id.home) {
            overridePendingTransitionExit();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public void onCustomClickListener(int pos) {
        try {
            String code = list.get(pos).code;
            code_et.setText(code);
            sendApplyRequest(code);
        } catch (Exception e) {

        }

    }
}
