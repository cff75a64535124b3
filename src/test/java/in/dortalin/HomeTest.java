package in.dortalin;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
