/*
 * Shows the signed-in user's referral code and fetches their referral credit balance from the
 * server, then lets them share an invite text carrying that code. onCreate binds the views, fills
 * the code from PrefMgmt and starts one POST through the shared Volley queue. The response
 * callback writes the balance into the EditText, or shows an error dialog. The share button builds
 * a plain-text send intent around the same stored code.
 */
package in.dortalin.activity.account;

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
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEarn extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private TextView my_refral__code;
    private EditText refral_account_value_et;
    private Button my_share_now_btn;
    /**
     * Created by getMyEarning. Both Volley callbacks close it through this field once the request
     * ends.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.share_earn);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) findViewById(R.id.td_title_tv);
        title.setText("Share & Earn");
        refral_account_value_et = (EditText) findViewById(R.id.my_refral__account_value_et);
        my_refral__code = (TextView) findViewById(R.id.my_refral__code);
        // The same PrefMgmt value is read again in onClick, so the code on screen and the code in
        // the shared text come from the same stored preference.
        my_refral__code.setText(PrefMgmt.getInstance(context).getReferralCode());
        my_share_now_btn = (Button) findViewById(R.id.my_share_now_btn);
        my_share_now_btn.setOnClickListener(this);
        // Runs last in onCreate because the response callback writes into refral_account_value_et,
        // which must already be bound.
        getMyEarning();
    }

    private void getMyEarning() {
        pd = new ProgressDialog(context);
        pd.setMessage("Loading.....");
        // Cancelling the dialog does not cancel the queued request, so the response can still fill
        // the field after the user dismisses it.
        pd.setCancelable(true);
        pd.show();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, ServiceUrl.ReferralCredit, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Success needs the key present and equal to 1. A reply like
                    // {"success":0,"message":"x"} shows "x" in a dialog. A failure reply without
                    // "message" throws and falls to the generic dialog below.
                    if(jobj.has("success")&&jobj.getInt("success")==1){
                        String balance=jobj.getString("balance");
                        // The balance string is used unchanged behind the rupee sign, so "50"
                        // shows as "₹50". No number formatting is applied.
                        refral_account_value_et.setText("\u20B9"+balance);
                    }else{
                        Constant.displayDialog(jobj.getString("message"),"Error",context);
                    }

                } catch (JSONException e) {
                    Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.","Error",context);
                }
                // Runs after both branches and after a parse failure, so the dialog closes in
                // every response outcome. Exceptions are swallowed, for example when the window is
                // already gone.
                try{
                    if(pd.isShowing()){pd.dismiss();}
                }catch(Exception ex){
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Network or HTTP failures only show a toast, and the balance field keeps its
                // layout text.
                Toast.makeText(context, "Please try later",
                        Toast.LENGTH_SHORT).show();
                try{
                    if(pd.isShowing()){pd.dismiss();}
                }catch(Exception ex){
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // The only form field sent in the POST body. Volley calls getParams when it sends
                // the request.
                params.put("user_id", PrefMgmt.getInstance(context).getUserId());

                return params;
            }
        };
        queue.add(sr);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.my_share_now_btn){
            Intent sendIntent = new Intent();
            // ACTION_SEND with type text/plain goes through a chooser, so the user picks the
            // target app every time.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Shop from Marketly like me & get Rs.50 cashback on your first order if you sign up using my referral code "+PrefMgmt.getInstance(context).getReferralCode()+" and avail your referral reward. You will get Rs.1200 wallet cash on sign up. You can use Rs.100 wallet cash every month for purchase. You\u2019ll love their Quality, Convenient Home Delivery, Great Savings and Multiple Payment Options. Important: Referral Code should be used on sign-up page and not at checkout.Download https://marketly.example/download");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Send to"));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes the screen with a left-to-right slide instead of the
                // default exit animation.
                overridePendingTransitionExit();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left,
                R.anim.slide_to_right);
    }
    private void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right,
                R.anim.slide_to_left);
    }

}
