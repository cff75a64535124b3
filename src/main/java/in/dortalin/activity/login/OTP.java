/*
 * Verifies the one-time code sent to the mobile number that MobileActivity passes in, with a
 * 30-second countdown that gates resending. The verify button appears once four characters are
 * typed, and sendOtpVerification posts number, code and push token to ServiceUrl.VerifyOTP. A
 * successful reply either stores the returned user through PrefMgmt and closes, or opens
 * OTPRegistration with the number and token. canresend is shared between the timer and the click
 * handler: starting a countdown clears it, its end sets it, and a resend is sent only while it is
 * true. The back arrow restarts MobileActivity with the number.
 */
package in.dortalin.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class OTP extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private TextView opt_dont_receive_txt;
    private EditText mob_mobile_et;
    private Button otp_login__btn;
    private EditText otp_mobile_et;
    private boolean canresend;
    private View otp_resendline_v;
    private String mobile;
    /**
     * otp is kept as a field so getParams, which Volley calls later, reads the code that
     * sendOtpVerification checked.
     */
    private String otp, token;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp);
        mContext = this;
        token = "";
        opt_dont_receive_txt = findViewById(R.id.opt_dont_receive_txt);
        opt_dont_receive_txt.setOnClickListener(this);
        mob_mobile_et = findViewById(R.id.mob_mobile_et);
        otp_login__btn = findViewById(R.id.otp_verify__btn);
        otp_resendline_v = findViewById(R.id.otp_resendline_v);
        otp_mobile_et = findViewById(R.id.otp_mobile_et);
        otp_resendline_v.setVisibility(View.GONE);
        otp_login__btn.setOnClickListener(this);
        otp_login__btn.setVisibility(View.GONE);
        findViewById(R.id.otp_back_arrow).setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            // Reads the space-prefixed key that MobileActivity writes; with extras present but no
            // such key, Bundle.getString returns null and token becomes null.
            token = bundle.getString(" token");
        }

        // The countdown starts at once, timed from the code MobileActivity has just requested.
        startTimer();
        otp_resendline_v.setVisibility(View.GONE);
        otp_mobile_et.setOnKeyListener((view, i, keyEvent) -> {
            String code = otp_mobile_et.getText().toString().trim();
            // Exactly four characters reveal the button. It is not hidden again if characters are
            // removed, but sendOtpVerification checks the length again.
            if (code.length() == 4) {
                ServiceUrl.hideKeyboard(OTP.this);
                otp_login__btn.setVisibility(View.VISIBLE);
            }
            return false;
        });
    }

    private void startTimer() {
        otp_resendline_v.setVisibility(View.GONE);
        try {
            // mContext is this activity, so the cast holds, and no timer is started for a screen
            // that is already closing.
            if (!((Activity) mContext).isFinishing()) {
                canresend = false;
                // Runs for 30000 ms with a tick about every 1000 ms; the label shows whole seconds
                // by integer division, so 29400 ms left shows 29.
                new CountDownTimer(30000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        opt_dont_receive_txt.setText("Resend OTP in: " + (millisUntilFinished / 1000) + " sec.");
                    }

                    @Override
                    public void onFinish() {
                        // canresend becomes true only here, so resend clicks are ignored until a
                        // full countdown has ended.
                        opt_dont_receive_txt.setText("Resend OTP");
                        otp_resendline_v.setVisibility(View.VISIBLE);
                        canresend = true;
                    }
                }.start();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otp_verify__btn:
                sendOtpVerification();
                break;
            case R.id.opt_dont_receive_txt:
                // The timer restarts before the request so canresend is false again at once, and
                // further clicks during the request do nothing.
                if (canresend) {
                    startTimer();
                    resendOTP();
                }
                break;
            case R.id.otp_back_arrow:
                // Passing mobile back pre-fills MobileActivity's field and shows its send button.
                startActivity(new Intent(mContext, MobileActivity.class).putExtra("mobile", mobile));
                finish();
                overridePendingTransitionExit();
                break;
        }
    }

    private void resendOTP() {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.SendOTP, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // A successful resend restarts the countdown from 30 seconds.
                if (jsonObject.getString("type").equals("success")) {
                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    startTimer();
                } else {
                    Constant.displayDialog(jsonObject.getString("message"), "Error", mContext);
                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ignored) {
            }
        }, error -> {
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ignored) {
            }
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

    private void sendOtpVerification() {
        otp = otp_mobile_et.getText().toString().trim();
        // Fewer than four characters are rejected here; longer input is sent unchanged.
        if (otp.length() < 4) {
            Toast.makeText(mContext, "Please enter a valid otp!.", Toast.LENGTH_SHORT).show();
            return;
        }
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.VerifyOTP, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // Unlike Login, success is read as a boolean. JSONObject.getBoolean also accepts
                // the strings "true" and "false", and anything else throws JSONException into the
                // catch below.
                if (jsonObject.getBoolean("success")) {
                    // A true login carries a user object that is stored here; false sends the same
                    // number and token on to OTPRegistration.
                    if (jsonObject.getBoolean("login")) {
                        JSONObject cObj = jsonObject.getJSONObject("user");
                        // The getString arguments are all evaluated before setUser runs, so one
                        // missing field throws and nothing is stored.
                        PrefMgmt.getInstance(mContext).setUser(
                                cObj.getString("username"),
                                cObj.getString("email"),
                                cObj.getString("phone"),
                                cObj.getString("user_id"), cObj.getString("access_token"), cObj.getString("referral"));
                        finish();
                        overridePendingTransitionExit();
                    } else {
                        startActivity(new Intent(mContext, OTPRegistration.class).putExtra("mobile", mobile).putExtra("token", token));
                        finish();
                        overridePendingTransitionEnter();
                    }
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    finish();
                } else {
                    Constant.displayDialog(jsonObject.getString("message"), "Error", mContext);
                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ignored) {
            }
        }, error -> {
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ignored) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("otp", otp);
                // token is "" when MobileActivity's push-token lookup had not finished or had
                // failed before its reply arrived.
                params.put("token", token);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
