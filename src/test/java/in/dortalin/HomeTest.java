/*
 * Robolectric tests drive the home screen through the AppHost helpers. They cover a logged-out
 * launch, finding vendors from a device location fix, a lookup interrupted by leaving and
 * returning, and a saved active address that lists vendors straight away. Most checks poll with
 * AppHost.waitFor, since lists, addresses and category screens appear asynchronously. vendorsShown
 * and vendorCount wrap that wait for the vendor RecyclerView, and slideTimers counts live timer
 * threads.
 */
package in.dortalin;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.dortalin.beans.AddressBean;
import in.dortalin.util.CartHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts against the backend that AppHost sets up
        // here.
        AppHost.backend();
    }

    @Test
    public void launcherOpensTheHomeScreenLoggedOut() {
        Activity home = AppHost.launch();

        assertTrue(home instanceof HomeActivity);
        assertEquals("Welcome", ((TextView) home.findViewById(R.id.hh_username_tv)).getText().toString());
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Twelve entries; LoginTest reads position 11 as the last one, the Login or Logout entry.
        assertEquals(12, drawer.getAdapter().getCount());
    }

    @Test
    public void theDevicesLocationShowsTheVendorsThatDeliverThere() {
        AppHost.device("MG Road");
        Activity home = AppHost.launch();
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        // The fix is given only after launch, so it reaches a lookup that is already running.
        AppHost.fix(12.9756, 77.6050);

        vendorsShown(home);
        String shown = AppHost.texts(home.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2 store") && shown.contains("Fresh Basket") && shown.contains("Daily Dairy"));
        AppHost.waitFor(() -> "MG Road".equals(((TextView) home.findViewById(R.id.th_location_add_tv)).getText().toString()));
        // The lookup ends with its fix, also when the drawer's Home started it over: no updates run on.
        assertTrue(shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void leavingWhileLocatingLooksAgainOnReturn() {
        AppHost.device("MG Road");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Idling first lets the lookup start, so the lifecycle round trip below interrupts it
        // before any fix arrives.
        shadowOf(getMainLooper()).idle();
        home.pause().stop().restart().start().resume();
        AppHost.fix(12.9756, 77.6050);

        vendorsShown(home.get());
    }

    @Test
    public void anActiveSavedAddressShowsItsVendorsAtOnceAndBackLeaves() {
        Activity home = homeAt("12.9756,77.6050");

        assertEquals("Office", ((TextView) home.findViewById(R.id.th_location_add_tv)).getText().toString());
        RecyclerView vendors = vendorsShown(home);
        // Counted before a vendor is opened, so the count taken after coming back can be compared
        // with it.
        long timers = slideTimers();
        vendors.getChildAt(0).performClick();
        // The category grid appearing shows that the vendor's screen has opened.
        AppHost.waitFor(() -> home.findViewById(R.id.home_category_gv) != null);
        home.onBackPressed();
        vendorsShown(home);
        // The list shown again turns its slides with one timer: the one of the list it left has ended.
        AppHost.waitFor(() -> slideTimers() == timers);
        home.onBackPressed();
        // The second back, pressed on the vendor list itself, finishes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void backFromTheOnlyStoresCategoriesShowsThatStore() {
        // Only Fresh Basket delivers this far north of Indiranagar; its categories open at once.
        Activity home = homeAt("13.0300,77.6400");
        AppHost.waitFor(() -> home.findViewById(R.id.home_category_gv) != null);

        home.onBackPressed();
        vendorsShown(home);
        assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains("1 store\nFresh Basket"));
    }

    /**
     * Stores an active address before launch, so home uses it rather than the device's location.
     */
    private static Activity homeAt(String latLng) {
        AddressBean address = new AddressBean();
        address.address1 = "12 Church Street";
        address.saveAs = "Office";
        address.latLng = latLng;
        address.isActive = true;
        CartHandler.getInstance(RuntimeEnvironment.getApplication()).addAddress(address);
        return AppHost.launch();
    }

    private static long slideTimers() {
        // java.util.Timer names its threads Timer-N by default, so this counts running timers
        // across the whole JVM, not only this activity's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static int vendorCount(Activity home) {
        RecyclerView vendors = home.findViewById(R.id.vl_vendor_rv);
        // Before the list is inflated the view is null and counts as zero, so the wait keeps
        // polling instead of failing.
        return vendors == null ? 0 : vendors.getChildCount();
    }

    private static RecyclerView vendorsShown(Activity home) {
        AppHost.waitFor(() -> vendorCount(home) > 0);
        return home.findViewById(R.id.vl_vendor_rv);
    }
}
