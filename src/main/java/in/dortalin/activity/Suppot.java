/*
 * Customer-care screen that shows a fixed phone number and e-mail address and hands them to other
 * apps. onCreate fills the two text rows from the constants and registers this activity as the
 * click listener for both rows. onClick then turns the tapped row into a dial or mailto intent.
 * Because the same constants feed both the shown text and the intent URIs, the screen and the
 * action always stay in step.
 */
package in.dortalin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import in.dortalin.R;

/**
 * Static customer-care screen: tapping the phone row opens the dialer, tapping the e-mail row
 * opens a mail app. The contact values are placeholders.
 */
public class Suppot extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used both as the visible text and inside the tel: URI, so it must stay a plain dialable
     * string.
     */
    private static final String SUPPORT_PHONE = "9876543210";
    private static final String SUPPORT_EMAIL = "support@marketly.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.td_title_tv)).setText("Support");

        ((TextView) findViewById(R.id.sp_phone_tv)).setText(SUPPORT_PHONE);
        ((TextView) findViewById(R.id.sp_email_tv)).setText(SUPPORT_EMAIL);
        findViewById(R.id.sp_call_ll).setOnClickListener(this);
        findViewById(R.id.sp_email_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call. ACTION_SENDTO with a mailto URI limits the choice to mail apps. Any other view
            // id falls through and nothing happens.
            switch (v.getId()) {
                case R.id.sp_call_ll:
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SUPPORT_PHONE)));
                    break;
                case R.id.sp_email_ll:
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL)));
                    break;
            }
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app can handle the intent, such as a device without a
            // dialer; without this catch, startActivity would throw and end the screen.
            Toast.makeText(this, "No app found to handle this.", Toast.LENGTH_SHORT).show();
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

    /**
     * Up slides this screen out to the right, the reverse of the slide-in used when a screen is
     * opened, as in AddressList's overridePendingTransitionEnter.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
