/*
 * Profile screen that shows the user's name, email and mobile, and lets the user save a new name
 * and email or change the password. onCreate fills the fields from PrefMgmt at once and then calls
 * getProfile, whose reply overwrites them. Both edit buttons check their fields, build a parameter
 * map and pass it to update(), which adds the login credentials, posts the map and runs a callback
 * only on success. updateProfile's callback writes the new name and email back to PrefMgmt, and
 * changePassword's clears the two password fields. pd holds the progress dialog of the latest
 * request.
 */
package in.dortalin.activity.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's profile (GET_PROFILE), saves name and email (UPDATE_PROFILE) and changes the
 * password (UPDATE_PASS). The mobile number is the login id and is not editable.
 */
public class MyProfile extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private EditText name_et, email_et, old_password_et, new_password_et;
    private TextView mobile_tv;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("My Profile");

        name_et = (EditText) findViewById(R.id.mp_name_et);
        email_et = (EditText) findViewById(R.id.mp_email_et);
        mobile_tv = (TextView) findViewById(R.id.mp_mobile_tv);
        old_password_et = (EditText) findViewById(R.id.mp_old_password_et);
        new_password_et = (EditText) findViewById(R.id.mp_new_password_et);
        findViewById(R.id.mp_update_btn).setOnClickListener(this);
        findViewById(R.id.mp_change_password_btn).setOnClickListener(this);

        // The stored values show at once; the server's copy replaces them when it arrives.
        name_et.setText(PrefMgmt.getInstance(mContext).getUserName());
        email_et.setText(PrefMgmt.getInstance(mContext).getUserEmail());
        mobile_tv.setText(PrefMgmt.getInstance(mContext).getUserMobile());
        getProfile();
    }

    /**
     * Creates a new dialog on each call and stores it in pd, so hideProgress acts only on the most
     * recent one.
     */
    private void showProgress() {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
    }

    private void hideProgress() {
        // Any exception, including a NullPointerException when pd is null, is swallowed, so a late
        // callback does not end the screen.
        try {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reply: "success" boolean, "message", and the user's "username", "email" and "phone" inside a
     * "data" object.
     */
    private void getProfile() {
        showProgress();
        StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.GET_PROFILE, s -> {
            try {
                JSONObject object = new JSONObject(s);
                if (object.getBoolean("success")) {
                    JSONObject profile = object.getJSONObject("data");
                    // optString falls back to the text already shown, so a missing key leaves the
                    // stored value in place. A missing data object throws and shows the generic
                    // error.
                    name_et.setText(profile.optString("username", name_et.getText().toString()));
                    email_et.setText(profile.optString("email", email_et.getText().toString()));
                    mobile_tv.setText(profile.optString("phone", mobile_tv.getText().toString()));
                } else {
                    Constant.displayDialog(object.getString("message"), "Error", mContext);
                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }
            hideProgress();
        }, volleyError -> {
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            hideProgress();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The credentials are read from PrefMgmt when Volley builds the request body, not
                // when the request is created.
                map.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                map.put("access_token", PrefMgmt.getInstance(mContext).getToken());
                return map;
            }
        };
        AppController.getInstance().getRequestQueue().add(request);
    }

    private void updateProfile() {
        final String name = name_et.getText().toString().trim();
        final String email = email_et.getText().toString().trim();
        // The name must be non-empty after trimming, and the email must pass
        // Constant.isValidEmail. The first failing check sets an error and returns before any
        // request is sent.
        if (name.isEmpty()) {
            name_et.setError("Please enter your name");
            return;
        }
        if (!Constant.isValidEmail(email)) {
            email_et.setError("Please enter valid email");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("email", email);
        // HomeActivity re-reads name and mobile in onResume, so the drawer header follows.
        update(ServiceUrl.UPDATE_PROFILE, map, () -> PrefMgmt.getInstance(mContext).updateUser(name, email, PrefMgmt.getInstance(mContext).getUserMobile()));
    }

    private void changePassword() {
        final String oldPass = old_password_et.getText().toString().trim();
        // Both passwords are trimmed, so leading and trailing spaces are never part of what is
        // sent.
        final String newPass = new_password_et.getText().toString().trim();
        if (oldPass.isEmpty()) {
            old_password_et.setError("Please enter your current password");
            return;
        }
        // Length is counted after trimming: six characters pass and five fail.
        if (newPass.length() < 6) {
            new_password_et.setError("Please enter password with minimum 6 character.");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("oldPass", oldPass);
        map.put("newPass", newPass);
        // The fields are cleared only after the server reports success, so a failed change leaves
        // them filled for another try.
        update(ServiceUrl.UPDATE_PASS, map, () -> {
            old_password_et.setText("");
            new_password_et.setText("");
        });
    }

    /**
     * Posts params with user_id and access_token; on "success" it runs done and shows the message
     * as a success, otherwise the message as an error.
     */
    private void update(String url, final Map<String, String> params, final Runnable done) {
        showProgress();
        StringRequest request = new StringRequest(Request.Method.POST, url, s -> {
            try {
                JSONObject object = new JSONObject(s);
                if (object.getBoolean("success")) {
                    // done runs before the dialog, so PrefMgmt or the fields are already updated
                    // when the success message appears.
                    done.run();
                    Constant.displayDialog(object.getString("message"), "Success", mContext);
                } else {
                    Constant.displayDialog(object.getString("message"), "Error", mContext);
                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }
            hideProgress();
        }, volleyError -> {
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            hideProgress();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Writes the credentials into the caller's map itself, so after sending, params
                // also carries user_id and access_token.
                params.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                params.put("access_token", PrefMgmt.getInstance(mContext).getToken());
                return params;
            }
        };
        AppController.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mp_update_btn:
                updateProfile();
                break;
            case R.id.mp_change_password_btn:
                changePassword();
                break;
        }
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
