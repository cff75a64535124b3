/*
 * Sign-up screen that validates the name, mobile, email and password locally, asks the server to
 * send a code to the mobile, and on a success reply hands every entered value to UserVerification.
 * onCreate builds the toolbar and views, hides the referral field until its checkbox is ticked,
 * and starts a RECEIVE_SMS permission request. sendRegistrationRequest copies the trimmed inputs
 * into fields before validating, because sendOTPRequest's getParams and startVerificationActivity
 * read those fields later. The referral text is forwarded even while its field is hidden.
 */
package in.dortalin.activity.login;

import static android.Manifest.permission.RECEIVE_SMS;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.PermissionChecker;
import in.dortalin.util.ServiceUrl;
import in.dortalin.util.SpinnerDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText name_et, email_et, password_et, referral_et, mobile_et;
    /**
     * Filled on each submit by sendRegistrationRequest and read later by the request parameters
     * and the verification intent.
     */
    private String name, email, password, mobile, referral;
    private Context mContext;
    private Dialog progressDialog;
    private ImageView back_iv;
    private CheckBox referral_cb;
    private Button signup_btn;
    private Animation animShow, animHide;
    private TextView referral_tv;
    Toolbar toolbar;
    private PermissionChecker pc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        mContext = this;
        toolbar = findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("Signup");
        progressDialog = new SpinnerDialog(mContext);
        signup_btn = findViewById(R.id.s_signup_btn);
        signup_btn.setOnClickListener(this);
        mobile_et = findViewById(R.id.sig_mobile_et);
        email_et = findViewById(R.id.sig_email_et);
        name_et = findViewById(R.id.sig_name_et);
        password_et = findViewById(R.id.sig_password_et);
        referral_cb = findViewById(R.id.sig_referral_cb);
        referral_cb.setOnCheckedChangeListener(this);
        referral_et = findViewById(R.id.sig_referral_et);
        referral_tv = findViewById(R.id.sig_referral_tv);
        // Hidden at start; onCheckedChanged shows it together with its label.
        referral_et.setVisibility(View.GONE);
        // Flags a trimmed length below 6 when focus leaves; sendRegistrationRequest blocks sending
        // in the same case.
        password_et.setOnFocusChangeListener((view, b) -> {
            if (!b && password_et.getText().toString().trim().length() < 6) {
                password_et.setError("Minimum Length 6");
            }
        });
        // RECEIVE_SMS is requested as soon as the screen is built.
        checkpermission();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.s_signup_btn) {
            sendRegistrationRequest();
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
                overridePendingTransitionExit();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void sendRegistrationRequest() {
        name = name_et.getText().toString().trim();
        email = email_et.getText().toString().trim();
        mobile = mobile_et.getText().toString().trim();
        password = password_et.getText().toString().trim();
        referral = referral_et.getText().toString().trim();
        // Every check runs so each bad field gets its own error at once; allcorrect records
        // whether any of them failed.
        boolean allcorrect = true;
        if (name.isEmpty()) {
            allcorrect = false;
            name_et.setError("Please enter your productName!");
        }
        // Exactly ten characters are required; whether they are digits is not checked here.
        if (mobile.length() != 10) {
            allcorrect = false;
            mobile_et.setError("Enter your 10 digit mobile number!");
        }
        // Only swaps in a clearer hint: a 13-character "+91" entry already failed the
        // ten-character check above, so submission is blocked either way.
        if (mobile.length() == 13 && mobile.substring(0, 3).equals("+91")) {
            mobile_et.setError("Please remove +91 from mobile number!");
        }
        if (email.isEmpty()) {
            allcorrect = false;
            email_et.setError("Please enter your e-mail address!");
        }
        // When the empty check and this check both fail, this later setError replaces the earlier
        // message.
        if (!Constant.isValidEmail(email)) {
            allcorrect = false;
            email_et.setError("Please enter valid email address!");
        }
        // Here a short password only blocks sending; the visible hint comes from the focus
        // listener set in onCreate.
        if (password.length() < 6) {
            allcorrect = false;
        }
        if (allcorrect) {
            sendOTPRequest();
        }
    }

    private void sendOTPRequest() {
        AppController.getInstance().getRequestQueue()
                .add(new StringRequest(Request.Method.POST, ServiceUrl.SendOTP, s -> {
                    try {
                        JSONObject object = new JSONObject(s);
                        if (object.getString("type").equals("success")) {
                            startVerificationActivity();
                        } else {
                            Toast.makeText(mContext, "Please try after some time!.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                    }
                }, error -> {
                    Toast.makeText(mContext, "Please try later" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", mobile);
                        // The same type value "1" is sent with every request from this screen.
                        params.put("type", "1");
                        return params;
                    }
                });
    }

    /**
     * Opens UserVerification with every entered value as an extra and then closes this screen.
     */
    private void startVerificationActivity() {
        // The name travels under the "productName" key.
        startActivity(new Intent(this, UserVerification.class)
                .putExtra("mobile", mobile)
                .putExtra("email", email)
                .putExtra("productName", name)
                .putExtra("password", password)
                .putExtra("referral", referral)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The enter slide is set right after startActivity so it applies to this transition.
        overridePendingTransitionEnter();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.sig_referral_cb:
                // Showing makes both views visible and animates their alpha to 1; hiding only
                // removes them from layout, so typed referral text is kept and still sent.
                if (b) {
                    referral_tv.setVisibility(View.VISIBLE);
                    referral_tv.animate().alpha(1.0f);
                    referral_et.setVisibility(View.VISIBLE);
                    referral_et.animate().alpha(1.0f);
                } else {
                    referral_tv.setVisibility(View.GONE);
                    referral_et.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void initAnimation() {
        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide);
    }

    private void checkpermission() {
        // The checker receives the context, this activity and the root content view.
        pc = new PermissionChecker(mContext, this, findViewById(android.R.id.content));
        String[] smspermission = {RECEIVE_SMS};
        pc.check(smspermission, "Permissions are required for processing..", new PermissionChecker.OnPermissionResponse() {
            @Override
            public void onAccepted() {
            }

            @Override
            public void onDecline() {
                // A decline starts the same request again, so the permission is asked for after
                // each refusal; accepting does nothing further.
                checkpermission();
            }
        });
    }
}
