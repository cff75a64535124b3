package in.dortalin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.dortalin.beans.AddressBean;
import in.dortalin.util.CartHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void launcherOpensTheHomeScreenLoggedOut() {
        Activity home = AppHost.launch();

        assertTrue(home instanceof HomeActivity);
        assertEquals("Welcome", ((TextView) home.findViewById(R.id.hh_username_tv)).getText().toString());
        ListView drawer = home.findViewById(R.id.left_drawer);
        assertEquals(12, drawer.getAdapter().getCount());
    }

    @Test
    public void theDevicesLocationShowsTheVendorsThatDeliverThere() {
        AppHost.device("MG Road");
        Activity home = AppHost.launch();
        AppHost.fix(12.9756, 77.6050);

        vendorsShown(home);
        String shown = AppHost.texts(home.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2 store") && shown.contains("Fresh Basket") && shown.contains("Daily Dairy"));
        AppHost.waitFor(() -> "MG Road".equals(((TextView) home.findViewById(R.id.th_location_add_tv)).getText().toString()));
    }

    @Test
    public void anActiveSavedAddressShowsItsVendorsAtOnce() {
        AddressBean address = new AddressBean();
        address.address1 = "12 Church Street";
        address.pincode = "560001";
        address.saveAs = "Office";
        address.latLng = "12.9756,77.6050";
        address.isActive = true;
        CartHandler.getInstance(RuntimeEnvironment.getApplication()).addAddress(address);

        Activity home = AppHost.launch();

        assertEquals("Office", ((TextView) home.findViewById(R.id.th_location_add_tv)).getText().toString());
        vendorsShown(home);
    }

    private static int vendorCount(Activity home) {
        RecyclerView vendors = home.findViewById(R.id.vl_vendor_rv);
        return vendors == null ? 0 : vendors.getChildCount();
    }

    private static RecyclerView vendorsShown(Activity home) {
        AppHost.waitFor(() -> vendorCount(home) > 0);
        return home.findViewById(R.id.vl_vendor_rv);
    }
}
