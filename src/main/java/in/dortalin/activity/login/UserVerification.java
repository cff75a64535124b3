/*
 * Confirms a phone number with a one-time code and then registers the account. onCreate reads the
 * sign-up details from the launching intent and starts a ten-second countdown that keeps the
 * resend link disabled. Verification posts the mobile and code, and only a successful reply
 * triggers the registration post. A successful registration saves the returned user through
 * PrefMgmt, then moves to an address screen and finishes. The static instance is set in onStart
 * and cleared in onDestroy, so other code can push a code in through updateOtp, which verifies it
 * at once.
 */
package in.dortalin.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.activity.profile.AddressActivity;
import in.dortalin.activity.profile.AddressList;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;
import in.dortalin.util.SpinnerDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerification extends AppCompatActivity implements View.OnClickListener{

    /**
     * Shared across the process; only one screen is tracked at a time, the latest to reach
     * onStart.
     */
    private static UserVerification instance;
    private EditText otp_et;
    private Button verify_btn;
    private TextView resendNow_tv;
    private Context mContext;
    /**
     * Gate for the resend link: false while a countdown runs, set true only by the countdown's
     * onFinish.
     */
    private boolean canresend;
    private Dialog progressDialog;
    /**
     * Sign-up details from the intent extras, sent as they are with the registration request;
     * mobile also goes with verify and resend.
     */
    private String name, email, password, mobile,referral;
    Toolbar toolbar;

    /**
     * Returns the most recently started instance. This is null until some instance has run
     * onStart, and again once that instance is destroyed.
     */
    public static UserVerification getInstance() {
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the tracked screen clears the field, so destroying an older instance does not wipe
        // a newer one that has already started.
        if (instance == this) {
            instance = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_verification);
        mContext = this;
        canresend=false;
        progressDialog = new SpinnerDialog(mContext);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_d));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("OTP");
        otp_et = findViewById(R.id.uv_otp_et);
        verify_btn = findViewById(R.id.uv_verify_btn);
        verify_btn.setOnClickListener(this);
        resendNow_tv = (TextView) findViewById(R.id.uv_resend_otp_tv);
        resendNow_tv.setOnClickListener(this);

        // Without extras these fields stay null; any exception while reading them is ignored and
        // leaves the remaining fields unset.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                name = bundle.getString("productName");
                email = bundle.getString("email");
                password = bundle.getString("password");
                mobile = bundle.getString("mobile");
                referral = bundle.getString("referral");


            } catch (Exception e) {

            }
        }

        // The first countdown starts with the screen, so resending is blocked for the first ten
        // seconds.
        startTimer();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uv_resend_otp_tv:
                // Taps during a countdown do nothing and show no message.
                if (canresend) {
                    resendOTP(mobile);
                }
                break;
            case R.id.uv_verify_btn:
                verifyOTP();
                break;
        }
    }

    private void verifyOTP() {
        // Only the trimmed text is checked: empty input and fewer than four characters are
        // rejected here, while longer input such as "12345" is sent to the server as it is.
        final String otp = otp_et.getText().toString().trim();
        if(otp.isEmpty()){
            otp_et.setError("Please enter otp first!.");
            return;
        }else if(otp.length()<4){
            otp_et.setError("Please enter 4 digit OTP code.");
            return;
        }
        // Requests go through the app-wide Volley queue, whose listeners run on the main thread,
        // so the toasts and dialogs below can touch the UI.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.VerifyOTP, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // The verify reply marks success with a boolean; success starts registration as a
                // second request, otherwise the server's message is shown.
                if (object.getBoolean("success")) {

                    startRegistrationRequest();
                } else {

                    Toast.makeText(mContext,object.getString("message"),Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                // Reached when the reply is not JSON or lacks an expected key.
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }


        }, error -> {
            Toast.makeText(mContext,"Please try later"+error.getMessage(),Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("otp", otp);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void startRegistrationRequest() {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.Registration, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // Unlike the verify reply, the registration reply signals success with the integer
                // 1; any other value shows the server's message.
                if (object.getInt("success")==1) {
                    JSONObject userInfo = object.getJSONObject("RegistrartionResponse");
                    try {
                        // The user must be stored before leaving this screen; if any of the six
                        // fields is missing, an error dialog appears and no navigation happens.
                        PrefMgmt.getInstance(mContext).setUser(userInfo.getString("username"),userInfo.getString("email"),userInfo.getString("phone"),
                                userInfo.getString("user_id"),userInfo.getString("access_token"),userInfo.getString("referral"));
                    } catch (Exception e) {
                        Constant.displayDialog("Something happened wrong ,Please try later","Error",mContext);
                        return;
                    }


                    // Saved addresses lead to the list, otherwise straight to the form for a new
                    // address; a count of 0 opens AddressActivity.
                    if(CartHandler.getInstance(mContext).getAddressCount()>0){
                        startActivity(new Intent(mContext,AddressList.class));
                    }else{
                        startActivity(new Intent(mContext,AddressActivity.class));
                    }


                    overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                    // Finishing removes this screen, so back does not return to code entry.
                    finish();
                } else {

                    Toast.makeText(mContext,object.getString("message"),Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }


        }, error -> {
            Toast.makeText(mContext,"Please try later"+error.getMessage(),Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("name", name);
                params.put("email", email);
                params.put("password", password);
                // The referral extra is sent under the key referral_from.
                params.put("referral_from", referral);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void startMainActivity() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    private void resendOTP(final String mobile) {
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.SendOTP, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // The send endpoint reports success through a type string; only the exact value
                // "success" restarts the countdown.
                if (object.getString("type").equals("success")) {

                    Toast.makeText(this, "Message resent successfully.", Toast.LENGTH_SHORT).show();
                    startTimer();
                } else {

                    Toast.makeText(mContext,"Please try after some time!.",Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }


        }, error -> {
            Toast.makeText(mContext,"Please try later"+error.getMessage(),Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("type", "1");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fills the field and runs the same checks as the verify button, so an incoming code shorter
     * than four characters only shows the field error.
     */
    public void updateOtp(String message) {
        otp_et.setText(message);
        verifyOTP();
    }

    private void startTimer() {
        try {
            // No countdown starts for a screen that is finishing; any exception here is ignored.
            if (!((Activity) mContext).isFinishing()) {
                canresend = false;
                // Ten seconds, ticking every second; the label shows whole seconds by integer
                // division, so 7400 ms left reads "7 sec.".
                new CountDownTimer(10000, 1000) {

                    public void onTick(long millisUntilFinished) {

                        resendNow_tv.setText("Resend password after: " + millisUntilFinished / 1000 + " sec.");
                    }

                    public void onFinish() {
                        resendNow_tv.setText("Resend Now");
                        // Each successful resend calls startTimer again, which turns resending off
                        // for another ten seconds.
                        canresend = true;
                    }

                }.start();
            }
        } catch (Exception e) {

        }

    }
}
