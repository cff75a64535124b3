/*
 * Signs a user in with a mobile number and password. sendLoginRequest validates both fields and
 * POSTs them to ServiceUrl.Login through the shared Volley queue. On a success reply it stores the
 * user's profile and access token via PrefMgmt before moving on. The next screen depends on
 * CartHandler's saved address count: home when at least one address exists, otherwise the address
 * screen. Other controls open Registration or ForgotPassword, and a checkbox toggles password
 * masking, while finish is overridden so closing the screen plays the backward slide.
 */
package in.dortalin.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.activity.profile.AddressActivity;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    Toolbar toolbar;
    private EditText mobile_et, password_et;
    private CheckBox show_password_cb;
    private Button login__btn, signup_btn;
    private Context mContext;
    private TextView forgot_tv;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mContext = this;
        toolbar = findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("Login");
        forgot_tv = findViewById(R.id.login_forgot_tv);
        forgot_tv.setOnClickListener(this);
        mobile_et = findViewById(R.id.log_mobile_et);
        password_et = findViewById(R.id.log_password_et);
        show_password_cb = findViewById(R.id.log_show_password_cb);
        show_password_cb.setOnCheckedChangeListener(this);
        login__btn = findViewById(R.id.log_login__btn);
        login__btn.setOnClickListener(this);
        signup_btn = findViewById(R.id.log_signup_btn);
        signup_btn.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen; any other menu item falls through to the default
            // handling.
            case android.R.id.home:
                overridePendingTransitionExit();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_login__btn:
                sendLoginRequest();
                break;
            case R.id.log_signup_btn:
                // Registration replaces this screen: finish removes Login, so Back from
                // Registration does not come back here.
                startActivity(new Intent(Login.this, Registration.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                finish();
                break;
            case R.id.login_forgot_tv:
                // Unlike sign-up, Login is not finished here, so when ForgotPassword closes, on
                // success or Back, this screen shows again.
                startActivity(new Intent(Login.this, ForgotPassword.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void sendLoginRequest() {


        // Both values are trimmed, so a password with leading or trailing spaces is validated and
        // sent without them.
        final String mobile = mobile_et.getText().toString().trim();
        final String password = password_et.getText().toString().trim();

        // Only the length is checked: "98765 4321" (ten characters including a space) passes,
        // while "+919876543210" (thirteen) is rejected.
        if (mobile.length() != 10) {
            mobile_et.setError("Please enter your 10 digit mobile number!");
            return;
        }

        // The empty check comes first so a blank field gets its own message rather than the length
        // message.
        if (password.isEmpty()) {
            password_et.setError("Please enter your password");
            return;
        }

        // A five-character password such as "abc12" stops here; six or more characters go on to
        // the request.
        if (password.length() < 6) {
            password_et.setError("Please enter password greater then or equal to 6 digit.");
            return;
        }

        pd = new ProgressDialog(this);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        // Volley delivers both listeners on the main thread, so they can update views and start
        // activities directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.Login, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("success") == 1) {
                    // All six getString calls run as arguments before setUser is invoked, so a
                    // missing field throws JSONException and nothing is stored.
                    JSONObject cObj = jsonObject.getJSONObject("loginResponse");
                    PrefMgmt.getInstance(mContext).setUser(
                            cObj.getString("username"),
                            cObj.getString("email"),
                            cObj.getString("phone"),
                            cObj.getString("user_id"), cObj.getString("access_token"), cObj.getString("referral"));

                    // A stored address count above zero goes to the home screen; zero sends the
                    // user to add an address first.
                    if (CartHandler.getInstance(mContext).getAddressCount() > 0) {
                        startActivity(new Intent(mContext, HomeActivity.class));
                    } else {
                        startActivity(new Intent(mContext, AddressActivity.class));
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
            // Any network or HTTP failure ends here with a short toast and the dialog closed; the
            // form keeps its input for another try.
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
                // Volley form-encodes this map as the POST body, using the final locals captured
                // after validation.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("password", password);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the show-password checkbox is registered with this listener. Checked shows the
        // characters as typed, and unchecked masks them again.
        switch (buttonView.getId()) {
            case R.id.log_show_password_cb:
                if (isChecked) {
                    password_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
        }
    }


    @Override
    public void finish() {
        // Each path that closes this screen, including the login success and the up arrow, goes
        // through here, so the exit slide follows the framework's own finish.
        super.finish();
        overridePendingTransitionExit();
    }
}
