package in.dortalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stub.backend.ShopBackend;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests and the start command: the backend stand-in the app is pointed at, the
 * device's answers (permissions, a location fix, its reverse-geocoded name), and waiting for replies.
 */
public final class AppHost {

    private static ShopBackend backend;

    private AppHost() {
    }

    /**
     * Starts the backend stand-in once and points the app's ServiceUrl at it (before ServiceUrl loads); each
     * test then starts from its data file, and from a fresh cart and login (their singletons outlive a test).
     */
    public static ShopBackend backend() {
        forget(in.dortalin.util.CartHandler.class);
        forget(in.dortalin.util.PrefMgmt.class);
        if (backend == null) {
            try {
                backend = ShopBackend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("dortalin.hostname", backend.hostname());
            System.setProperty("dortalin.geocode", backend.geocodeUrl());
        }
        backend.reset();
        return backend;
    }

    private static void forget(Class<?> singleton) {
        try {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in as the data file's first user (Asha Rao, 9876543210), as the OTP screen does. */
    public static void login() {
        in.dortalin.util.PrefMgmt.getInstance(RuntimeEnvironment.getApplication()).setUser("Asha Rao", "asha@example.com",
                "9876543210", "1", "0f1e2d3c4b5a69788796a5b4c3d2e1f0", "ASHA1");
    }

    /** The device grants the location permissions, has its GPS on and names any place so. */
    public static void device(String place) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, place);
        DeviceGeocoder.place = Collections.singletonList(address);
    }

    /** The device's geocoder: every Geocoder names the place that device() was given (robolectric.properties). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> place = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place;
        }
    }

    /** The device reports a location fix, once what is waiting for one has asked. */
    public static void fix(double lat, double lng) {
        shadowOf(getMainLooper()).idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Starts the manifest's launcher activity and returns the activity it hands over to. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return next(Robolectric.buildActivity(classOf(launcher), launcher).setup().get());
    }

    /** Idles the main looper until the activity starts another one, and starts that one. */
    public static Activity next(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (Volley's replies arrive there) until done, for 10 s at the most. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts a person sees in the view tree, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
