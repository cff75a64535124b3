/*
 * Asks for a mobile number and requests a one-time code for it from ServiceUrl.SendOTP, then hands
 * the number and the device push token to the OTP screen. The send button stays hidden until the
 * typed text looks complete, or until a number arrives in the launching intent's mobile extra.
 * That extra is how OTP's back arrow returns here with the number filled in. The push token is
 * fetched asynchronously in onCreate and read only when the reply arrives, so it may still be
 * empty.
 */
package in.dortalin.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import in.dortalin.R;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.ServiceUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;

    private ProgressDialog pd;
    private EditText mobile_et;
    private Button mob_login__btn;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile);
        token = "";
        mContext = this;
        mobile_et = findViewById(R.id.mob_mobile_et);
        mob_login__btn = findViewById(R.id.mob_login__btn);
        mob_login__btn.setOnClickListener(this);
        // Hidden at start; the key listener or an incoming extra reveals it.
        mob_login__btn.setVisibility(View.GONE);
        // Returning false leaves the key to the field's normal handling. Once shown, the button is
        // not hidden again if the text later gets shorter.
        mobile_et.setOnKeyListener((view, i, keyEvent) -> {
            String mobile = mobile_et.getText().toString().trim();
            // Examples: "9876543210" (10 characters) or "+919876543210" (13 characters) reveal the
            // button and close the keyboard.
            if ((mobile.length() == 10 && !mobile.contains("+91")) || (mobile.length() == 13 && mobile.contains("+91"))) {
                mob_login__btn.setVisibility(View.VISIBLE);
                ServiceUrl.hideKeyboard(MobileActivity.this);
            }
            return false;
        });
        Bundle bundle = getIntent().getExtras();
        // Any extras at all reveal the button; if mobile is absent, setText receives null and the
        // field shows empty.
        if (bundle != null) {
            mobile_et.setText(bundle.getString("mobile"));
            mob_login__btn.setVisibility(View.VISIBLE);
        }

        // Fills in the push token once the asynchronous lookup succeeds; until then, or when it
        // fails, token stays "".
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    token = task.getResult().getToken();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mob_login__btn:
                sendLoginRequest();
                break;
        }
    }

    private void sendLoginRequest() {

        String mobile = mobile_et.getText().toString().trim();
        // Accept a plain 10 digit number or one prefixed with +91
        if (mobile.length() != 10 && !(mobile.length() == 13 && mobile.startsWith("+91"))) {
            mobile_et.setError("Please enter your 10 digit mobile number!");
            return;
        }
        // Example: "+919876543210" has length 13, so substring(3, 13) keeps "9876543210"; a
        // ten-character input is sent unchanged.
        final String finalMobile = mobile.length() == 13 ? mobile.substring(3, 13) : mobile;

        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.SendOTP, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // getString throws JSONException if type is missing, which leads to the generic
                // message in the catch.
                if (jsonObject.getString("type").equals("success")) {
                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    // The token extra's key begins with a space, and OTP reads the same " token"
                    // key, so both must change together. token is read when the reply arrives, not
                    // when the request was sent.
                    startActivity(new Intent(mContext, OTP.class).putExtra("mobile", finalMobile).putExtra(" token", token));
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    // Finishing removes this screen, so Back from OTP does not return here; OTP's
                    // back arrow starts a fresh copy instead.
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
                params.put("mobile", finalMobile);
                // OTP's resend posts the same two fields with the same type value.
                params.put("type", "1");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
