package in.dortalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen, also started again after logout. It opens HomeActivity for guests and
 * logged-in users alike, then finishes so Back from HomeActivity leaves the app.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
