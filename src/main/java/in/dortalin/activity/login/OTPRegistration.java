/*
 * Collects a name, email, gender and optional referral for a mobile number passed in through the
 * intent, then posts them to the server as a registration. onCreate reads the mobile and token
 * extras into fields, and initViews wires the sign-up and back buttons to onClick.
 * sendRegistrationRequest checks the name and email, builds a random six-character password, shows
 * a progress dialog and queues a Volley POST whose getParams reads those values when the request
 * is sent. A reply with success 1 stores the returned user through PrefMgmt and closes the screen;
 * any other outcome shows a toast or an error dialog.
 */
package in.dortalin.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPRegistration extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /*
     * Customer Registration Class
     * */

    private EditText otpr_name_et, otpr_email_et, otpr_referal_et;
    private Button otpr_signup_btn;
    private ImageView otpr_gender_img;
    private RadioButton otp_male_rb;
    private ProgressDialog pd;
    private Context mContext;
    /**
     * Both come only from the intent extras read in onCreate and are sent unchanged as
     * registration parameters.
     */
    private String mobile, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_registration);
        mContext = this;
        // Gives token a value when no extras arrive; if extras exist but lack the token key,
        // Bundle.getString replaces it with null.
        token = "";
        ((RadioGroup) findViewById(R.id.otp_gender_type_rg)).setOnCheckedChangeListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            token = bundle.getString("token");

        }
        initViews();
    }

    private void initViews() {
        otp_male_rb = findViewById(R.id.otp_male_rb);
        otpr_gender_img = findViewById(R.id.otpr_gender_img);
        otpr_name_et = findViewById(R.id.otpr_name_et);
        otpr_email_et = findViewById(R.id.otpr_email_et);
        otpr_referal_et = findViewById(R.id.otpr_referal_et);
        otpr_signup_btn = findViewById(R.id.otpr_signup_btn);
        otpr_signup_btn.setOnClickListener(this);
        findViewById(R.id.otpr_back_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both ids handled here were wired to this listener in initViews.
        switch (view.getId()) {
            case R.id.otpr_back_iv:
                finish();
                overridePendingTransitionExit();
                break;
            case R.id.otpr_signup_btn:
                sendRegistrationRequest();
                break;
        }
    }

    private void sendRegistrationRequest() {
        // Any state where the male button is unchecked, including neither button checked, is sent
        // as Female.
        String gender = otp_male_rb.isChecked() ? "Male" : "Female";
        String UserName = otpr_name_et.getText().toString().trim();
        String Email = otpr_email_et.getText().toString().trim();
        String referral = otpr_referal_et.getText().toString().trim();
        // Validation stops at the first failure with a toast, so nothing is sent until name and
        // email both pass; an empty referral is allowed.
        if (UserName.length() == 0) {
            Toast.makeText(OTPRegistration.this, "Please enter your name!.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Constant.isValidEmail(Email)) {
            Toast.makeText(OTPRegistration.this, "Please enter valid email!.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each of the six steps picks an index in 0..71 from the 72-character pool, e.g. nextInt
        // returning 3 appends '3'.
        Random rnd = new SecureRandom();
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz|!\u00a3$%&/=@#";
        final int length = 6;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(rnd.nextInt(chars.length())));
        }
        String password = sb.toString();

        // A new dialog is made on each tap and kept in pd so both callbacks below can dismiss it;
        // it is cancellable so the user can close it while waiting.
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        // Volley calls getParams when it sends the request, so the map is built from the locals
        // captured here plus the mobile and token fields at that moment.
        AppController.getInstance().getRequestQueue()
                .add(new StringRequest(Request.Method.POST, ServiceUrl.Registration, s -> {
                    try {
                        JSONObject object = new JSONObject(s);
                        // Only success 1 counts as registered; any other value shows the server's
                        // own message in an error dialog.
                        if (object.getInt("success") == 1) {
                            Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                            JSONObject jsonObject = object.getJSONObject("RegistrartionResponse");
                            // A missing key inside RegistrartionResponse, or a failure in setUser,
                            // lands in this inner catch, so the screen stays open with a generic
                            // error.
                            try {
                                PrefMgmt.getInstance(mContext).setUser(jsonObject.getString("username"), //username
                                        jsonObject.getString("email"), //email
                                        jsonObject.getString("phone"),//mobile
                                        jsonObject.getString("user_id"),//user_id
                                        jsonObject.getString("access_token"),//access_token
                                        jsonObject.getString("referral"));//referral
                                // The screen closes only after the user has been stored.
                                finish();
                                overridePendingTransitionExit();

                            } catch (Exception e) {
                                Constant.displayDialog("Something happened wrong ,Please try later", "Error", mContext);
                            }
                        } else {
                            Constant.displayDialog(object.getString("message"), "Error", mContext);
                        }
                    } catch (JSONException e) {
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                    }
                    // Runs after every parse outcome; the empty catch keeps any exception from the
                    // dialog from escaping the reply handler.
                    try {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                }, error -> {
                    // Network or HTTP failures get only a toast, followed by the same dialog
                    // dismissal.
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
                        params.put("name", UserName);
                        params.put("email", Email);
                        params.put("password", password);
                        params.put("gender", gender);
                        params.put("referral_from", referral);
                        params.put("token", token);
                        return params;
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the id of the checked button; any other id leaves the picture unchanged.
        switch (i) {
            case R.id.otp_male_rb:
                otpr_gender_img.setImageResource(R.drawable.male);
                break;
            case R.id.otp_female_rb:
                otpr_gender_img.setImageResource(R.drawable.female);
                break;
        }
    }

    /**
     * Slide used whenever this screen closes, from the back button or after a successful
     * registration.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
