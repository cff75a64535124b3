/*
 * Lets a logged-in user choose a from date and a to date, posts them to the vacation endpoint and
 * shows the server's message in a dialog. onCreate sends guests to MobileActivity and stops there.
 * Otherwise the two date rows open pickDate, which stores the choice in fromCal or toCal and shows
 * a readable label. The submit button runs setVacation, which checks both calendars and sends them
 * through format(). fromCal and toCal are the only state shared between picking and submitting,
 * and pd is the progress dialog of the request in flight.
 */
package in.dortalin.activity.product;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import in.dortalin.R;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.util.AppController;
import in.dortalin.util.Constant;
import in.dortalin.util.PrefMgmt;
import in.dortalin.util.ServiceUrl;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pauses the user's subscription deliveries from one date to another (SETVACATION). Dates are sent
 * as "yyyy-M-d", the format SubscriptionProduct sends as startDate.
 */
public class Vacation extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private TextView from_tv, to_tv;
    /**
     * Each stays null until its date is picked; setVacation refuses to send while either one is
     * null.
     */
    private Calendar fromCal, toCal;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The drawer opens this screen without a login check.
        if (!PrefMgmt.getInstance(mContext).getLogin()) {
            Toast.makeText(mContext, "Please login first!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(mContext, MobileActivity.class));
            finish();
            // The return is needed so the layout and listeners below are not set up on an activity
            // that is already finishing.
            return;
        }
        setContentView(R.layout.vacation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("Vacation");

        from_tv = (TextView) findViewById(R.id.v_from_date_tv);
        to_tv = (TextView) findViewById(R.id.v_to_date_tv);
        from_tv.setOnClickListener(this);
        to_tv.setOnClickListener(this);
        findViewById(R.id.v_submit_btn).setOnClickListener(this);
    }

    /**
     * Earliest date: today + 2 days, the rule SubscriptionProduct's start date follows; the "to"
     * date cannot precede the "from" date.
     */
    private void pickDate(final boolean isFrom) {
        // The dialog opens on today's date; setMinDate below moves the earliest day that can be
        // chosen forward.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(mContext, (datePicker, year, month, day) -> {
            // A fresh Calendar keeps the current time of day, and only year, month and day are
            // replaced. The picker's month is zero-based, as Calendar expects.
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            // The label is the short weekday, the day, the short month name and the year, joined
            // by hyphens in the device locale. It is for display only; the request uses format().
            String label = picked.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + "-" + day + "-"
                    + picked.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "-" + year;
            if (isFrom) {
                fromCal = picked;
                from_tv.setText(label);
            } else {
                toCal = picked;
                to_tv.setText(label);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Two days in milliseconds is 172,800,000, which fits in an int. One second is subtracted
        // so the limit sits just before that instant.
        long min = System.currentTimeMillis() + 24 * 60 * 60 * 1000 * 2 - 1000;
        // For the to date, the later of two limits wins: the two-day limit, or the chosen from
        // date less one second. This keeps the from day itself selectable. If from is unset or
        // earlier, the two-day limit applies.
        if (!isFrom && fromCal != null && fromCal.getTimeInMillis() > min) {
            min = fromCal.getTimeInMillis() - 1000;
        }
        dpd.getDatePicker().setMinDate(min);
        dpd.show();
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. There is no zero padding, so month index 2 and
     * day 5 end in "-3-5".
     */
    private static String format(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private void setVacation() {
        if (fromCal == null) {
            Toast.makeText(mContext, "Please select from date", Toast.LENGTH_SHORT).show();
            return;
        }
        if (toCal == null) {
            Toast.makeText(mContext, "Please select to date", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares full instants, including the time of day taken when each date was picked, not
        // only the calendar dates.
        if (toCal.before(fromCal)) {
            Toast.makeText(mContext, "To date must not be before from date", Toast.LENGTH_SHORT).show();
            return;
        }
        final String fromDate = format(fromCal);
        final String toDate = format(toCal);
        // The dialog can be cancelled, so the user can dismiss it while the request keeps running;
        // both callbacks check isShowing before dismissing.
        pd = new ProgressDialog(mContext);
        pd.setMessage("Loading.....");
        pd.setCancelable(true);
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, ServiceUrl.SETVACATION, s -> {
            try {
                JSONObject object = new JSONObject(s);
                // A reply that is not JSON, or that lacks success or message, falls into the
                // JSONException branch and shows the generic error.
                if (object.getBoolean("success")) {
                    Constant.displayDialog(object.getString("message"), "Success", mContext);
                } else {
                    Constant.displayDialog(object.getString("message"), "Error", mContext);
                }
            } catch (JSONException e) {
                Constant.displayDialog("Opps ! Some technical issue occur,Our team will solve it soon.", "Error", mContext);
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }, volleyError -> {
            Toast.makeText(mContext, "Please try later", Toast.LENGTH_SHORT).show();
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Called when Volley builds the body, so the user id and token come from the
                // stored login at send time.
                Map<String, String> map = new HashMap<>();
                map.put("user_id", PrefMgmt.getInstance(mContext).getUserId());
                map.put("access_token", PrefMgmt.getInstance(mContext).getToken());
                map.put("from_date", fromDate);
                map.put("to_date", toDate);
                return map;
            }
        };
        // Uses the app-wide queue. Volley delivers responses on the main thread, so the callbacks
        // may show dialogs and toasts directly.
        AppController.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_from_date_tv:
                pickDate(true);
                break;
            case R.id.v_to_date_tv:
                pickDate(false);
                break;
            case R.id.v_submit_btn:
                setVacation();
                break;
        }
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

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
