package in.dortalin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the default test run): starts the backend stand-in, launches the
 * app's launcher activity in its host, plays the device's part and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost.backend();
        AppHost.device("MG Road");
        Activity home = AppHost.launch();
        AppHost.fix(12.9756, 77.6050);
        AppHost.waitFor(() -> {
            RecyclerView vendors = home.findViewById(R.id.vl_vendor_rv);
            TextView place = home.findViewById(R.id.th_location_add_tv);
            return vendors != null && vendors.getChildCount() > 0 && place.length() > 0;
        });
        System.out.println("---- home screen ----");
        System.out.println(AppHost.texts(home.getWindow().getDecorView()));
    }
}
