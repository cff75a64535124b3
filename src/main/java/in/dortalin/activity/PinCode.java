/*
 * Collects a pincode and turns it into coordinates before the home screen opens. Each key release
 * re-checks the trimmed text and switches the forward arrow between an active icon with a rotate
 * animation and an inactive icon. Tapping the arrow applies the same six-character rule and calls
 * getLatiLongitude. That method hides the keyboard, shows the progress dialog held in pd, and
 * posts the request through the shared Volley queue. Both the success and error callbacks dismiss
 * that same dialog.
 */
package in.dortalin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.HomeActivity;
import in.dortalin.R;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.ServiceUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a 6-character pincode, geocodes it, and opens HomeActivity with the resulting coordinates.
 */
public class PinCode extends Activity implements View.OnClickListener {

    private EditText pin_code_et;
    private ImageView view;

    private Context mContext;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_code);

        mContext = this;
        view = (ImageView) findViewById(R.id.pin_forward_v);
        view.setOnClickListener(this);

        pin_code_et = (EditText) findViewById(R.id.pin_code_et);
        // The listener returns false so the EditText still handles every key itself; only key-up
        // events re-check the length, once per key press.
        pin_code_et.setOnKeyListener((v, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_UP) {
                startAnimation();
            }

            return false;
        });
    }

    private void startAnimation() {

        // Only the length is checked, not whether the characters are digits; " 560001 " qualifies
        // after trimming, "56000" does not.
        if (pin_code_et.getText().toString().trim().length() == 6) {
            Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
            view.startAnimation(rotate);
            try{

                Handler handler = new Handler();
                // The active icon is swapped in 100 ms after the rotation starts; if posting
                // fails, the catch sets it at once instead.
                handler.postDelayed(() -> view.setImageResource(R.drawable.pin_forward_icon), 100);
            }catch(Exception e) {
                view.setImageResource(R.drawable.pin_forward_icon);
            }
        }else{
            // Any other length, including dropping from six to five characters, shows the inactive
            // arrow again.
            view.setImageResource(R.drawable.forward_icon_inactive);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.pin_forward_v) {
            String pin_code = pin_code_et.getText().toString().trim();

            // Same six-character test as startAnimation, so a request is only sent when the arrow
            // looks active.
            if (pin_code.length() == 6) {
                getLatiLongitude(pin_code);
            } else {
                pin_code_et.setError("Please enter 6 digit valid pincode!");
            }
        }
    }

    private void getLatiLongitude(final String pin_code) {
        try {
            // Check if no view has focus:
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        // Cancelable, so the user can close the dialog while the request keeps running; the
        // callbacks then call dismiss again inside a try.
        pd.setCancelable(true);
        pd.show();
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();


        // The pincode is appended straight to ServiceUrl.GetLatiLongitude, so that constant must
        // end with a query parameter waiting for its value; the request carries no body
        // parameters.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServiceUrl.GetLatiLongitude + pin_code + "&key=YOUR_GOOGLE_MAPS_API_KEY",
                response -> {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any status other than "OK" shows the service's error_message; if that
                        // key is missing, getString throws and the generic error dialog is shown
                        // instead.
                        if (jsonObject.getString("status").equals("OK")) {
                            JSONArray results = jsonObject.getJSONArray("results");
                            // Only the first result is used; an "OK" reply with an empty results
                            // array throws JSONException and lands in the generic error dialog.
                            JSONObject location = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                            String latitude = location.getString("lat");
                            String longitude = location.getString("lng");
                            // Coordinates are passed as strings under "lat" and "lng", together
                            // with the entered pincode. The home screen starts a cleared task, so
                            // back from it does not return here.
                            startActivity(new Intent(PinCode.this, HomeActivity.class).putExtra("lat", latitude)
                                    .putExtra("lng", longitude).putExtra("pincode", pin_code).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } else {
                            Constant.displayDialog(jsonObject.getString("error_message"), "Error", mContext);
                        }


                    } catch (JSONException e) {
                        Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
                    }
                    // Reached after every parsed response, success or not, so the dialog is closed
                    // even after the home screen has been started.
                    try {
                        pd.dismiss();
                    } catch (Exception e) {

                    }
                },
                error -> {
                    // Network and HTTP failures only show a toast; the user can tap the arrow
                    // again to retry.
                    Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
                    try {
                        pd.dismiss();
                    } catch (Exception e) {

                    }
                });

        requestQueue.add(stringRequest);

    }
}
