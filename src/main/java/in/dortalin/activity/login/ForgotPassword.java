/*
 * Collects an email address for a password reset. It checks the address locally with
 * Constant.isValidEmail, then POSTs it as user_email to ServiceUrl.ForgotPass through the shared
 * Volley queue from AppController. A ProgressDialog kept in pd covers the wait, and whichever
 * listener runs closes it. A JSON reply whose success is 1 closes the screen with the backward
 * slide, and any other reply shows the server's message in a dialog. A second button replaces the
 * whole task with Login.
 */
package in.dortalin.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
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
import in.dortalin.util.ServiceUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    private Context mContext;

    private ProgressDialog pd;
    private Button continue_btn, login_btn;
    private EditText mobile_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass);
        mContext = this;
        toolbar = findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("Password Reset");
        continue_btn = findViewById(R.id.for_continue_btn);
        continue_btn.setOnClickListener(this);
        login_btn = findViewById(R.id.for_login_btn);
        login_btn.setOnClickListener(this);
        mobile_et = findViewById(R.id.for_mobile_et);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The transition is set right after finish is requested, so the screen leaves with
                // the left-to-right slide that mirrors how screens enter.
                overridePendingTransitionExit();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.for_continue_btn:
                continueRequest();
                break;
            case R.id.for_login_btn:
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // Login becomes its only screen and Back from there does not return here.
                startActivity(new Intent(ForgotPassword.this, Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                overridePendingTransitionEnter();
                break;
        }
    }


    private void continueRequest() {
        // The trimmed text is both the one validated and the one sent, so surrounding spaces never
        // reach the server.
        final String email = mobile_et.getText().toString().trim();
        // Invalid input returns before any dialog or request exists, so pd is never shown without
        // a request behind it.
        if (!Constant.isValidEmail(email)) {
            mobile_et.setError("Please enter valid email address.!");
            return;
        }

        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        // Being cancelable lets Back close the dialog but does not cancel the queued request, so
        // its listeners still run later and check isShowing first.
        pd.setCancelable(true);
        pd.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.ForgotPass, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt throws JSONException when success is missing or not numeric, and the
                // catch below then shows the generic message instead.
                if (jsonObject.getInt("success") == 1) {
                    overridePendingTransitionExit();
                    finish();
                } else {
                    Constant.displayDialog(jsonObject.getString("message"), "Error", mContext);
                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }
            // Runs after both branches, including the JSON failure path, so the dialog never stays
            // open after a response. A screen destroyed meanwhile (e.g. turned) took the dialog's
            // window with it, and dismissing it then throws.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ignored) {
            }
        }, error -> {
            // Network failures, timeouts and error statuses arrive here instead of the response
            // listener, so the dialog has to be closed on this path too.
            Toast.makeText(mContext, "Please try later" + error.getMessage(), Toast.LENGTH_SHORT).show();
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ignored) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body and form-encodes this
                // map. email is a captured final local, so the value sent is the one validated
                // above, not whatever the field holds later.
                Map<String, String> params = new HashMap<>();
                params.put("user_email", email);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
