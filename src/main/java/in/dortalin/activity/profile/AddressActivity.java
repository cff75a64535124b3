/*
 * Collects a new delivery address, geocodes it over HTTP and stores it locally as the active
 * address. onClick reads and trims the six fields into an AddressBean and checks them in order,
 * stopping at the first one that fails. getLatiLongitude then requests coordinates for the street,
 * city, state and pincode, and on an OK reply saveAddress stores the bean through CartHandler. The
 * next screen depends on the "isFrom" extra: "addressList" returns RESULT_OK to AddressList, while
 * anything else clears the task and opens HomeActivity.
 */
package in.dortalin.activity.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.beans.AddressBean;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new address. The typed address is geocoded to "lat,lng" and the address is saved as
 * the active one. Started from AddressList ("isFrom" = "addressList") it returns there, otherwise
 * (Login, UserVerification) it goes on to HomeActivity.
 */
public class AddressActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private EditText saveas_et, address1_et, address2_et, city_et, state_et, pincode_et;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("Add Address");

        saveas_et = (EditText) findViewById(R.id.ad_saveas_et);
        address1_et = (EditText) findViewById(R.id.ad_address1_et);
        address2_et = (EditText) findViewById(R.id.ad_address2_et);
        city_et = (EditText) findViewById(R.id.ad_city_et);
        state_et = (EditText) findViewById(R.id.ad_state_et);
        pincode_et = (EditText) findViewById(R.id.ad_pincode_et);
        findViewById(R.id.ad_save_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_save_btn) {
            AddressBean bean = new AddressBean();
            bean.saveAs = saveas_et.getText().toString().trim();
            bean.address1 = address1_et.getText().toString().trim();
            bean.address2 = address2_et.getText().toString().trim();
            bean.city = city_et.getText().toString().trim();
            bean.state = state_et.getText().toString().trim();
            bean.pincode = pincode_et.getText().toString().trim();
            // Checks run top to bottom and return on the first failure, so only one error shows at
            // a time. The save-as name is checked last.
            if (bean.address1.isEmpty()) {
                address1_et.setError("Please enter house/flat no.");
                return;
            }
            if (bean.address2.isEmpty()) {
                address2_et.setError("Please enter street/area");
                return;
            }
            if (bean.city.isEmpty()) {
                city_et.setError("Please enter city");
                return;
            }
            if (bean.state.isEmpty()) {
                state_et.setError("Please enter state");
                return;
            }
            // Requires exactly six ASCII digits, so five or seven digits, spaces or letters are
            // rejected.
            if (!bean.pincode.matches("[0-9]{6}")) {
                pincode_et.setError("Please enter 6 digit valid pincode!");
                return;
            }
            if (bean.saveAs.isEmpty()) {
                saveas_et.setError("Please enter a name for this address (Home, Work...)");
                return;
            }
            getLatiLongitude(bean);
        }
    }

    /**
     * Geocodes the address the way PinCode does and saves it with latLng "lat,lng".
     */
    private void getLatiLongitude(final AddressBean bean) {
        String address;
        try {
            // The house/flat number (address1) is left out; only street/area, city, state and
            // pincode are geocoded. The text is URL-encoded because it is appended to the request
            // URL.
            address = URLEncoder.encode(bean.address2 + ", " + bean.city + ", " + bean.state + " " + bean.pincode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback only satisfies the checked exception;
            // it queries by pincode alone.
            address = bean.pincode;
        }
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        // The whole query travels in the URL; the request is a POST with no body parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.GetLatiLongitude + address + "&key=YOUR_GOOGLE_MAPS_API_KEY",
                response -> {
                    // Dismissed first, because saving finishes this screen.
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any other status, such as no match, shows the reply's error_message, or
                        // the pincode hint when that key is absent.
                        if (jsonObject.getString("status").equals("OK")) {
                            JSONArray results = jsonObject.getJSONArray("results");
                            // Only the first result is used. lat and lng are read as strings and
                            // joined with a comma and no space.
                            JSONObject location = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                            bean.latLng = location.getString("lat") + "," + location.getString("lng");
                            saveAddress(bean);
                        } else {
                            Constant.displayDialog(jsonObject.optString("error_message", "Address not found, please check the pincode."), "Error", mContext);
                        }
                    } catch (JSONException e) {
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                    }
                },
                error -> {
                    Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                    }
                });
        requestQueue.add(stringRequest);
    }

    private void saveAddress(AddressBean bean) {
        // Ties the address to the logged-in user's id and marks it active before it is stored.
        bean.userId = PrefMgmt.getInstance(mContext).getUserId();
        bean.isActive = true;
        // addAddress does not clear the other rows, so the old active address is cleared first.
        CartHandler.getInstance(mContext).updateInActive();
        CartHandler.getInstance(mContext).addAddress(bean);
        // The constant is compared first, so a missing extra (null) simply leads to HomeActivity.
        if ("addressList".equals(getIntent().getStringExtra("isFrom"))) {
            setResult(RESULT_OK);
        } else {
            // NEW_TASK together with CLEAR_TASK drops every screen below, including the login
            // flow, so Back from HomeActivity leaves the app.
            startActivity(new Intent(mContext, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        overridePendingTransitionExit();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
}
