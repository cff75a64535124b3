/*
 * Lets a user set a new password for a mobile number using a one-time code. onCreate fills the
 * mobile from the intent extras, wires the views and starts a ten-second countdown that gates
 * resending. The submit button posts the mobile, code and new password, and the resend link posts
 * the mobile alone; both replies go through showReply, which finishes the screen after a reset or
 * restarts the countdown after a resend. A static instance, set in onStart and cleared in
 * onDestroy, lets other code reach the running screen and put a code into the field through
 * updateOtp.
 */
package in.dortalin.activity.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.ServiceUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPVerification extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /*
     * This Class to Reset Password
     * */

    private Context mContext;
    private EditText mobile_et, otp_et, password_et;
    private TextView resend_password_tv;
    private Button resetPass_btn;
    private String mobile;
    private CheckBox showpass_cb;
    /**
     * False while a countdown runs; onFinish sets it true and every startTimer call sets it back
     * to false.
     */
    private boolean canresend;
    /**
     * Set in onStart, so getInstance returns null until some instance of this screen has started.
     * After that it returns the most recently started one, until that one is destroyed.
     */
    private static OTPVerification instance;
    Toolbar toolbar;

    public static OTPVerification getInstance() {
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assigned on every start, so a later started instance replaces an earlier one.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while this is still the stored instance, so destroying an older screen
        // leaves a newer screen's reference in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mobile_et = findViewById(R.id.rp_mobile_et);
        otp_et = findViewById(R.id.rp_otp_et);
        password_et = findViewById(R.id.rp_password_et);
        showpass_cb = findViewById(R.id.rp_showpass_cb);
        showpass_cb.setOnCheckedChangeListener(this);
        resend_password_tv = findViewById(R.id.rp_resend_password_tv);
        resend_password_tv.setOnClickListener(this);
        resetPass_btn = findViewById(R.id.rp_signup_btn);
        resetPass_btn.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            // Without extras, mobile stays null and the field stays empty.
            mobile_et.setText(mobile);
        }
        startTimer();
        // Checks only when focus leaves: a trimmed length under 6 marks the field, e.g. "abc  "
        // trims to 3 and is flagged; sendResetPassRequest applies the same limit again.
        password_et.setOnFocusChangeListener((view, b) -> {
            if (!b && password_et.getText().toString().trim().length() < 6) {
                password_et.setError("Minimum Length should be 6");
            }
        });
    }

    public void updateOtp(String otp) {
        // mContext is this activity, so the cast is to itself; once the screen is finishing the
        // field is left untouched.
        if (!((Activity) mContext).isFinishing()) {
            otp_et.setText(otp);
        }
    }

    private void startTimer() {
        try {
            if (!((Activity) mContext).isFinishing()) {
                canresend = false;
                // Counts down 10 s in 1 s ticks; the label shows whole seconds by integer
                // division, e.g. 4500 ms left shows "4 sec.".
                CountDownTimer timer = new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        resend_password_tv.setText("Resend password after: " + (millisUntilFinished / 1000) + " sec.");
                    }

                    @Override
                    public void onFinish() {
                        resend_password_tv.setText("Resend Now");
                        canresend = true;
                    }
                };
                // Each call creates and starts a new timer; nothing here cancels one started
                // earlier.
                timer.start();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rp_resend_password_tv:
                // Taps during the countdown do nothing; after it ends, a resend is queued only for
                // a non-empty mobile.
                if (canresend && !mobile.isEmpty()) {
                    resendOTP();
                }
                break;
            case R.id.rp_signup_btn:
                sendResetPassRequest();
                break;
        }
    }

    private void sendResetPassRequest() {
        String otp = otp_et.getText().toString().trim();
        String newPass = password_et.getText().toString().trim();
        // Checks stop at the first failure and mark that field; nothing is sent until both pass.
        if (otp.isEmpty()) {
            otp_et.setError("Please enter your otp");
            return;
        }
        if (newPass.length() < 6) {
            password_et.setError("Please enter password with minimum 6 character.");
            return;
        }
        AppController.getInstance().getRequestQueue()
                .add(new StringRequest(Request.Method.POST, ServiceUrl.PasswordReset, s -> showReply(s, this::finish), error -> {
                    Toast.makeText(mContext, "Please try later" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", mobile);
                        params.put("otp", otp);
                        // The trimmed password that passed the length check is sent under the key
                        // newPass.
                        params.put("newPass", newPass);
                        return params;
                    }
                });
    }

    private void resendOTP() {
        AppController.getInstance().getRequestQueue()
                .add(new StringRequest(Request.Method.POST, ServiceUrl.ReSendOtp, s -> showReply(s, this::startTimer), error -> {
                    Toast.makeText(mContext, "Please try later" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", mobile);
                        return params;
                    }
                });
    }

    /**
     * Both requests share the register URL's reply: on success its message as a toast and then the
     * given step, otherwise its message in the error dialog.
     */
    private void showReply(String s, Runnable onSuccess) {
        // A body that is not JSON, or that lacks success or message, throws JSONException here and
        // gets the generic dialog instead of the server's text.
        try {
            JSONObject response = new JSONObject(s);
            if (response.getInt("success") == 1) {
                Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                onSuccess.run();
            } else {
                Constant.displayDialog(response.getString("message"), "Error", mContext);
            }
        } catch (JSONException e) {
            Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button closes with the same slide as the back button.
                overridePendingTransitionExit();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then the slide is set for the closing transition.
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.rp_showpass_cb:
                if (b) {
                    // Checked shows the password as plain text; unchecked restores the password
                    // variation, which masks the characters.
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }
}
