/*
 * Shows one of the HTML pages bundled in the app's assets in a WebView, picked by the integer
 * "page" extra, and puts the "title" extra in a custom toolbar text view. onCreate reads the
 * extras, hands the page number to loadData to build an asset URL, and then sets up the toolbar
 * with an up arrow. onOptionsItemSelected handles that arrow by requesting a slide-out animation
 * and finishing.
 */
package in.dortalin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import in.dortalin.R;
import in.dortalin.util.Constant;

public class MyBrowser extends AppCompatActivity {
    // url to load
    private String url;
    private String title;

    // context for activity

    private Context context;
    private ProgressDialog progressBar;

    // object of web view
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle onSaveInstance) {
        super.onCreate(onSaveInstance);
        setContentView(R.layout.webview);

        context = this;

        // get adjacent webview from xml file
        mWebView = (WebView) findViewById(R.id.wv_webview);

        // read the data sent to this activity

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // After recreation the WebView gets its saved state back, but when extras are present the
        // asset page is loaded again below anyway.
        if (onSaveInstance != null) {
            mWebView.restoreState(onSaveInstance);
        }

        // Default for launches without extras, so the toolbar text is set to an empty string
        // rather than left unset.
        title = "";

        if (data != null) {
            // getInt gives 0 when "page" is absent, and 0 matches none of the cases in loadData.
            int identifyButton = data.getInt("page");
            title = data.getString("title");

            // The bundled page loads offline too; when offline, a toast is shown as well.
            loadData(identifyButton);
            if (!Constant.isConnectingToInternet(context)) {
                Toast.makeText(context, "Please c", Toast.LENGTH_SHORT).show();
            }

        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView appName_toolbar = (TextView) findViewById(R.id.td_title_tv);

        appName_toolbar.setText(title);
    }


    private void loadData(int identifyButton) {
        switch (identifyButton) {

            case 3:
                url = "about_us.html";
                break;

            case 4:
                url = "term_condition.html";
                break;
            case 5:
                url = "refund_cancelation_policy.html";
                break;
            case 6:
                url = "privacy_policy.html";
                break;
        }
        String filePath = "file:///android_asset/html/" + url;
        mWebView.loadUrl(filePath);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The slide-out pair is requested as the activity closes through the toolbar's up
                // arrow; other items fall through to the default handling.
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
