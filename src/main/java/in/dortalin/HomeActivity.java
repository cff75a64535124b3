/*
 * Runs the home screen: a header with the login details, a cart count, a navigation drawer of
 * twelve entries and a content frame that holds a VendorList fragment for one latitude and
 * longitude. Those coordinates come from intent extras, from the saved active address in
 * CartHandler, or from a one-shot device lookup: init builds the request, locateMe asks for
 * permission, startLocationUpdates checks settings, and the callback hands each fix to
 * updateLocationUI. That method saves the fix and starts geocoding, with the result shown by
 * GeocoderHandler. It then shows the vendor list and stops the updates. Results from the address
 * picker and the settings dialog come back through onActivityResult. The flags
 * mRequestingLocationUpdates and mLocationPaused are shared by the lookup, onPause and onResume,
 * so a lookup stopped by a pause starts again.
 */
package in.dortalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import in.dortalin.activity.MyBrowser;
import in.dortalin.activity.Suppot;
import in.dortalin.activity.VendorList;
import in.dortalin.activity.account.ShareEarn;
import in.dortalin.activity.account.Wallet;
import in.dortalin.activity.checkout.CheckoutVendor;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.activity.product.MyShopingList;
import in.dortalin.activity.product.OrderHistory;
import in.dortalin.activity.product.SearchProduct;
import in.dortalin.activity.product.Vacation;
import in.dortalin.activity.profile.AddressList;
import in.dortalin.activity.profile.MyProfile;
import in.dortalin.adapter.DrawerItemCustomAdapter;
import in.dortalin.beans.AddressBean;
import in.dortalin.model.DataModel;
import in.dortalin.util.AppController;
import in.dortalin.util.CartHandler;
import in.dortalin.util.LocationAddress;
import in.dortalin.util.PrefMgmt;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import static android.content.ContentValues.TAG;

/**
 * Serves as its own click listener for the toolbar icons, the header and the location bar, and
 * onClick picks the action by view id; clicks on drawer rows go through DrawerItemClickListener to
 * selectItem instead.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private LinearLayout cart_ll;
    private TextView cart_text,username_tv,hh_mobile_tv,hh_user_tv;
    private ImageView th_back_chec_iv,th_menu_icon_iv;
    /**
     * A new dialog is made on each init() call, and it is dismissed in updateLocationUI once a fix
     * has been handled.
     */
    private ProgressDialog pd;private Context context;

    /**
     * Null until the callback delivers a fix; updateLocationUI does nothing while it is null, and
     * a fix from an earlier lookup stays here for the next one.
     */
    private Location mCurrentLocation;
    // location updates interval - 1 sec
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    // fastest updates interval - 0.5 sec
    // location updates will be received if another app is requesting the locations
    // than your app can handle
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Request code given to startResolutionForResult; onActivityResult tells it apart from code 3,
     * which the address list uses.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    private List<String> vendorlist;
    private int vendorCount = 1;
    private TextView location_add_tv;

    // bunch of location related apis
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    /**
     * Wraps mLocationRequest, so the settings check tests the same one-second high-accuracy
     * request that is later passed to requestLocationUpdates.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Null until the first init(); init tests it to decide whether an earlier lookup has to be
     * stopped first.
     */
    private LocationCallback mLocationCallback;


    // boolean flag to toggle the ui
    private Boolean mRequestingLocationUpdates;
    // set when onPause stopped the updates, so onResume starts them again
    private boolean mLocationPaused;
    // time when the location was updated represented as a String
    private String mLastUpdateTime;
    /**
     * Starts as "" in onCreate and later holds the geocoded address text that GeocoderHandler
     * receives.
     */
    private String saveAs;


    /**
     * String form of the coordinates last sent to a vendor list; only onCreate and
     * updateLocationUI assign them.
     */
    private String latitude, longitude;
    /**
     * Reset to 0 in onCreate and raised by one per handled fix; GeocoderHandler writes an address
     * only while it is above zero.
     */
    private int count;

    /**
     * Static handle set in onStart; getInstance returns null until the first onStart has run.
     */
    private static HomeActivity instance;
    private CharSequence mTitle;
    Toolbar toolbar;
    private String[] mNavigationDrawerItemTitles;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private CharSequence mDrawerTitle;
    private Fragment fragment;
    ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout drawer;
    private DrawerItemCustomAdapter adapter;
    private DataModel[] drawerItem;
    boolean doubleBackToExitPressedOnce = false;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Taken from the AppController singleton when the field is initialised, which happens before
     * onCreate runs.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    @Override
    public void onStart() {
        super.onStart();
        // Reassigned on every start, so getInstance returns the HomeActivity started most
        // recently.
        instance = this;
    }

    public static HomeActivity getInstance() {
        return instance;
    }


    /**
     * Fills the header from login state, sets up the toolbar and click targets, and shows the cart
     * count. It then chooses the coordinate source, where intent extras win over the saved address
     * and a missing latLng starts a device lookup. Last, it builds the drawer list.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);
        context = this;
        // Both start as the activity title; setTitle later overwrites only mTitle.
        mTitle = mDrawerTitle = getTitle();
        saveAs = "";
        // Indexed by drawer position: selectItem uses the clicked position and onResume uses index
        // 0.
        mNavigationDrawerItemTitles= getResources().getStringArray(R.array.navigation_drawer_items_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout2);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        toolbar = findViewById(R.id.toolbar_th);
        // The back and menu icons are found inside the toolbar view and both route to onClick.
        th_back_chec_iv=toolbar.findViewById(R.id.th_back_chec_iv);
        th_back_chec_iv.setOnClickListener(this);
        th_menu_icon_iv=toolbar.findViewById(R.id.th_menu_icon_iv);
        th_menu_icon_iv.setOnClickListener(this);
        hh_user_tv=findViewById(R.id.hh_user_tv);
        hh_mobile_tv=findViewById(R.id.hh_mobile_tv);
        username_tv=findViewById(R.id.hh_username_tv);
        if(PrefMgmt.getInstance(context).getLogin()){
            // Trimmed before use; for "  shop user " the initial view shows "S" and the name view
            // shows "shop user". An empty name leaves both views as the layout set them.
            String userName=PrefMgmt.getInstance(context).getUserName().trim();
            String userMobile=PrefMgmt.getInstance(context).getUserMobile();
            if(userName.length()>0) {
                hh_user_tv.setText(userName.substring(0,1).toUpperCase());
                username_tv.setText(userName);
            }
            hh_mobile_tv.setText(userMobile);
        }else{
            // Logged-out header: the letter "C", a blank mobile number and "Welcome".
            hh_user_tv.setText("C");
            hh_mobile_tv.setText("");
            username_tv.setText("Welcome");
        }
        setSupportActionBar(toolbar);
        // The default title and home/up button are turned off, so the toolbar's own back and menu
        // icons handle navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        location_add_tv = findViewById(R.id.th_location_add_tv);
        LinearLayout location_ll = findViewById(R.id.tbh_location_ll);
        findViewById(R.id.profile_leftlayout).setOnClickListener(this);
        location_ll.setOnClickListener(this);
        // Set to zero so no geocoded address is shown until this activity has handled a fix.
        count = 0;
        // Must run before setCartNumber is called from anywhere, because it assigns cart_text;
        // onResume relies on this as well.
        init1();
        // When the intent has extras, they are written onto the AddressBean returned here before
        // latLng is read.
        AddressBean activeAddress = CartHandler.getInstance(context).getActiveAddress();
        // PinCode hands on the place it found as "lat", "lng" and "pincode"; it stands in for the saved address.
        if (getIntent().hasExtra("lat")) {
            // Builds the same "lat,lng" form that is split below; the pincode stands in as the
            // label shown in the location bar.
            activeAddress.latLng = getIntent().getStringExtra("lat") + "," + getIntent().getStringExtra("lng");
            activeAddress.saveAs = getIntent().getStringExtra("pincode");
        }
        // A null latLng starts the permission and fix sequence; otherwise no location request is
        // made at all.
        if (activeAddress.latLng == null) {
            init();
        } else {
            // latLng has to contain a comma; for "12.97,77.59" coords[0] is "12.97" and coords[1]
            // is "77.59", and without a comma coords[1] throws.
            String[] coords = activeAddress.latLng.split(",");
            Bundle bundle = new Bundle();
            latitude = coords[0];
            longitude = coords[1];
            bundle.putString("lat", coords[0]);
            bundle.putString("lng", coords[1]);
            location_add_tv.setText(activeAddress.saveAs);
            Fragment fragment = new VendorList();
            fragment.setArguments(bundle);
            // The first vendor list stays off the back stack, so a back press here leaves the
            // activity instead of emptying its content.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).disallowAddToBackStack().commit();
        }

         // Twelve fixed entries; a row's position in the list is both its index here and its case
         // number in selectItem.
         drawerItem = new DataModel[12];
        drawerItem[0] = new DataModel(R.drawable.ic_home_24dp, "Home");
        drawerItem[1] = new DataModel(R.drawable.ic_shopping_cart_blue_24dp, "My Orders");
        drawerItem[2] = new DataModel(R.drawable.icon_shopping, "Shopping List");
        drawerItem[3] = new DataModel(R.drawable.icons_trust, "Support");
        drawerItem[4] = new DataModel(R.drawable.icons_about, "About Us");
        drawerItem[5] = new DataModel(R.drawable.icons_term, "Terms and conditions");
        drawerItem[6] = new DataModel(R.drawable.icons_refund, "Refund and Cancellation");
        drawerItem[7] = new DataModel(R.drawable.icons_privacy, "Privacy Policy");
        drawerItem[8] = new DataModel(R.drawable.icon_wallet, "Wallet");
        drawerItem[9] = new DataModel(R.drawable.icon_vacation, "Vacation");
        drawerItem[10] = new DataModel(R.drawable.ic_share, "Share & Earn");
        // The last entry's label depends on login state; onResume works it out again and pushes
        // the array to the adapter.
        if(PrefMgmt.getInstance(context).getLogin())
            drawerItem[11] = new DataModel(R.drawable.icons_shutdown, "Logout");
        else
            drawerItem[11] = new DataModel(R.drawable.icons_shutdown, "Login");
        adapter = new DrawerItemCustomAdapter(this, R.layout.list_item_row, drawerItem);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.th_search_et:
                startActivity(new Intent(context, SearchProduct.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                overridePendingTransitionEnter();
                break;
            case R.id.th_cart_iv:
                // An empty cart gets a toast instead of opening checkout.
                if (CartHandler.getInstance(context).getCartCount() == 0) {
                    Toast.makeText(context, "Your cart is empty", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(context, CheckoutVendor.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransitionEnter();
                }
                break;
            case R.id.th_back_chec_iv:
                // Calls the superclass directly and skips the drawer check in this class's
                // onBackPressed, so it goes back even with the drawer open.
                super.onBackPressed();
                break;
            case R.id.th_menu_icon_iv:
                DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout2);
                // Toggles the drawer: it closes the drawer if it is open and opens it otherwise.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.tbh_location_ll:
                // Request code 3; onActivityResult then reads whichever address the list left
                // active.
                startActivityForResult(new Intent(context, AddressList.class).putExtra("isFrom", "home"), 3);
                overridePendingTransitionEnter();
                break;
            case R.id.profile_leftlayout:
                // Only a logged-in user reaches the profile screen; otherwise a toast is shown.
                if (PrefMgmt.getInstance(context).getLogin()) {
                    startActivity(new Intent(context, MyProfile.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransitionEnter();
                } else {
                    Toast.makeText(context, "Please login to see profile details.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Passes the clicked row position straight to selectItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            selectItem(position);
        }
    }

    /**
     * Entries 0 and 2 replace the content fragment, and the others start activities or show
     * dialogs. Entries 1, 2, 8, 10 and 11 depend on login state. After the switch, the drawer is
     * closed, the row is marked checked and the title is set from the resource array.
     */
    private void selectItem(int position) {
        Fragment fragment = null;
        Bundle args = new Bundle();
        switch (position) {
            case 0:
                // Same coordinate choice as in onCreate, but without intent extras; a missing
                // latLng starts a new device lookup.
                AddressBean activeAddress = CartHandler.getInstance(context).getActiveAddress();
                if (activeAddress.latLng == null) {
                    init();
                } else {
                    String[] coords = activeAddress.latLng.split(",");
                    args.putString("lat", coords[0]);
                    args.putString("lng", coords[1]);
                    location_add_tv.setText(activeAddress.saveAs);
                    fragment = new VendorList();
                    fragment.setArguments(args);
                    // commitAllowingStateLoss lets the replace go ahead even after the state has
                    // been saved, at the cost of that change not being restored.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).disallowAddToBackStack().commitAllowingStateLoss();
                }
                break;
            case 1:
                if (PrefMgmt.getInstance(context).getLogin()) {
                    startActivity(new Intent(context, OrderHistory.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    overridePendingTransitionEnter();
                } else {
                    Toast.makeText(context, "Please login to see order history!.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                // The shopping list fragment replaces the content only when logged in; a
                // logged-out tap does nothing here.
                if (PrefMgmt.getInstance(context).getLogin()) {
                    fragment = new MyShopingList();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).disallowAddToBackStack().commitAllowingStateLoss();
                    overridePendingTransitionEnter();
                }
                break;
            case 3:
                startActivity(new Intent(context, Suppot.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                overridePendingTransitionEnter();
                break;
            case 4:
                // Each page entry passes a page number and a title to MyBrowser; positions 4 to 7
                // send pages 3 to 6.
                startActivity(new Intent(context, MyBrowser.class).putExtra("page", 3).putExtra("title", "About Us"));
                overridePendingTransitionEnter();
                break;
            case 5:
                startActivity(new Intent(context, MyBrowser.class).putExtra("page", 4).putExtra("title", "Terms and conditions"));
                overridePendingTransitionEnter();
                break;
            case 6:
                startActivity(new Intent(context, MyBrowser.class).putExtra("page", 5).putExtra("title", "Refund and Cancellation"));
                overridePendingTransitionEnter();
                break;
            case 7:
                startActivity(new Intent(context, MyBrowser.class).putExtra("page", 6).putExtra("title", "Privacy Policy"));
                overridePendingTransitionEnter();
                break;
            case 8:
                if(PrefMgmt.getInstance(context).getLogin()) {
                    startActivity(new Intent(context, Wallet.class));
                    overridePendingTransitionEnter();
                }else{
                    Toast.makeText(context,"Please login first!",Toast.LENGTH_SHORT).show();
                }
                break;
            case 9:
                startActivity(new Intent(context, Vacation.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                overridePendingTransitionEnter();
                break;
            case 10:
                if(PrefMgmt.getInstance(context).getLogin()) {
                    startActivity(new Intent(context, ShareEarn.class));
                    overridePendingTransitionEnter();
                }else{
                    Toast.makeText(context,"Please login first!",Toast.LENGTH_SHORT).show();
                }
                break;
            case 11:
                if(PrefMgmt.getInstance(context).getLogin()){
                    // A dialog that cannot be cancelled, so only Yes or No closes it; No does
                    // nothing more.
                    AlertDialog.Builder ab = new AlertDialog.Builder(context);
                    ab.setCancelable(false);
                    ab.setTitle("Confirmation");
                    ab.setMessage("Are you sure,You want to logout?.").setPositiveButton("yes", (dialog, which) -> {
                        // Login state is cleared first, so Splash starts logged out in a cleared
                        // task. finish() then removes this screen.
                        PrefMgmt.getInstance(context).setLogout();
                        startActivity(new Intent(context, Splash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                        overridePendingTransitionExit();
                    });
                    ab.setNegativeButton("No", (dialog, which) -> {
                    });

                    ab.create();
                    ab.show();
                }else{
                    // When logged out, the last entry reads "Login" and opens the mobile login
                    // screen.
                    startActivity(new Intent(context, MobileActivity.class));
                    overridePendingTransitionEnter();
                }
                break;
            default:
                break;
        }

        // Any exception thrown while closing the drawer, checking the row or looking up the title
        // is caught and ignored, so the chosen action still stands.
        try {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            setTitle(mNavigationDrawerItemTitles[position]);
        }catch (Exception e){}

        // fragment is set only by position 0 with a saved address and by position 2 when logged
        // in; every other path reaches this log line.
        if (fragment == null) {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Wires the cart and search views to onClick and shows the current cart count.
     */
    private void init1() {
        findViewById(R.id.th_cart_iv).setOnClickListener(this);
        findViewById(R.id.th_search_et).setOnClickListener(this);
        cart_text = findViewById(R.id.th_cart_text);
        setCartNumber();
    }

    /**
     * Order matters: the clients, the callback and the request must exist before locateMe, because
     * a granted permission calls startLocationUpdates at once and that method uses all of them.
     */
    private void init() {
        // A lookup still waiting for its fix stops before its callback is replaced.
        if (mLocationCallback != null) {
            stopLocationUpdates();
        }
        pd = new ProgressDialog(context);
        pd.setMessage("Locating...");
        // A back press dismisses the dialog but leaves the lookup running.
        pd.setCancelable(true);
        pd.show();

        // initialize the necessary libraries
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        // location updates callback
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // location is received
                mCurrentLocation = locationResult.getLastLocation();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                updateLocationUI();
            }

        };

        // Stays false until locateMe's permission grant sets it, so onPause has nothing to stop
        // before then.
        mRequestingLocationUpdates = false;
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // High-accuracy priority asks for the most precise fix the device can give, asked for
        // every second and accepted as often as every half second.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
        locateMe();
    }

    /**
     * Updates the latitude and longitude of the location
     */
    private void updateLocationUI() {
        // Also called straight after updates are requested and after a settings failure; if a fix
        // from an earlier lookup is still held, it is used at once.
        if (mCurrentLocation != null) {
            count++;
            if(count>0) {
                double lati = mCurrentLocation.getLatitude();
                double longi = mCurrentLocation.getLongitude();
                // Stored as "lat,lng"; a fix at 12.9716, 77.5946 is saved as "12.9716,77.5946".
                PrefMgmt.getInstance(context).setUserLatLong(lati + "," + longi);
                LocationAddress locationAddress = new LocationAddress();
                // The address is looked up through LocationAddress and comes back as a Message to
                // GeocoderHandler, which was made on the main thread and so runs there.
                locationAddress.getAddressFromLocation(lati, longi,
                        getApplicationContext(), new GeocoderHandler());
                PrefMgmt.getInstance(context).setUserLatLong(lati+","+longi);
                Bundle bundle = new Bundle();
                latitude = lati + "";
                longitude = longi + "";
                bundle.putString("lat", lati + "");
                bundle.putString("lng", longi + "");

                Fragment fragment = new VendorList();
                fragment.setArguments(bundle);
                // Swaps in a vendor list for the new fix; the transaction is not added to the back
                // stack.
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                // One fix is enough: updates stop and the flag is cleared, so onPause and onResume
                // do not start them again.
                stopLocationUpdates();
                mRequestingLocationUpdates = false;
                try
                {
                    if (pd != null && pd.isShowing())
                    {
                        pd.dismiss();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Dexter asks for fine location. Once it is granted, the flag is set and the settings check
     * starts. A permanent denial opens the app's system settings page, and a plain denial does
     * nothing further.
     */
    private void locateMe() {
        Dexter.withActivity(this).withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                mRequestingLocationUpdates = true;
                startLocationUpdates();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                if (response.isPermanentlyDenied()) {
                    openSettings();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Goes on with the system permission dialog without showing an explanation of its
                // own.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Starting location updates
     * Check whether location settings are satisfied and then
     * location updates will be requested
     */
    private void startLocationUpdates() {
        // Cleared here so that a pause only counts if it happens after this start.
        mLocationPaused = false;
        // The settings check is asynchronous. Listeners tied to this activity are dropped when it
        // stops, and their callbacks run on the main thread.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(this, locationSettingsResponse -> {
            Log.i(TAG, "All location settings are satisfied.");
            Toast.makeText(getApplicationContext(), "Started location updates!", Toast.LENGTH_SHORT).show();
            //noinspection MissingPermission
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Looper.myLooper() is the main looper here, so the callback and the fragment changes
            // it makes run on the UI thread.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            updateLocationUI();
        }).addOnFailureListener(this, e -> {
            // The failure is cast to ApiException to read its status code, which decides between
            // the two cases below.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade location settings ");
                    try {
                        ResolvableApiException rae = (ResolvableApiException) e;
                        // Shows the system dialog for turning location on; the user's answer comes
                        // back in onActivityResult under REQUEST_CHECK_SETTINGS.
                        rae.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sie) {
                        Log.i(TAG, "PendingIntent unable to execute request.");
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // A setting that cannot be fixed from here gets a long toast; other status
                    // codes fall through with no message.
                    String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                    Log.e(TAG, errorMessage);
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
            updateLocationUI();
        });
    }

    /**
     * Removing location updates
     */
    public void stopLocationUpdates() {
        // Removing location updates
        mFusedLocationClient
                .removeLocationUpdates(mLocationCallback)

        ;
    }

    /**
     * opens the app details settings screen
     */
    private void openSettings() {
        // Builds a "package:" URI for this app's details page; the NEW_TASK flag lets settings
        // open in a task of its own.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "in.dortalin", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Receiving activity result method will be called after closing the settings dialog
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two request codes: the location settings dialog, and code 3 from the address
        // list.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.e(TAG, "User agreed to make required location settings changes.");
                        // The user accepted, so the settings check runs again and this time should
                        // reach requestLocationUpdates.
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.e(TAG, "User chose not to make required location settings changes.");
                        // Cleared so onResume does not start the lookup again after the user
                        // refused.
                        mRequestingLocationUpdates = false;
                        break;
                }
                break;
            case 3:
                AddressBean activeAddress = CartHandler.getInstance(context).getActiveAddress();
                // A non-null address1 is taken to mean an address was chosen, and its latLng is
                // split as in onCreate; otherwise a device lookup starts.
                if (activeAddress.address1 != null) {
                    String[] coords = activeAddress.latLng.split(",");
                    Bundle bundle = new Bundle();
                    bundle.putString("lat", coords[0]);
                    bundle.putString("lng", coords[1]);
                    location_add_tv.setText(activeAddress.saveAs);
                    // The chosen address ends a device location lookup left waiting.
                    mRequestingLocationUpdates = false;
                    Fragment fragment = new VendorList();
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).disallowAddToBackStack().commitAllowingStateLoss();
                } else {
                    init();
                }
                break;
        }
    }

    public void setVendorList(List<String> vendorlist) {
        this.vendorlist = vendorlist;
    }

    public List<String> getVendorlist() {
        return vendorlist;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // mRequestingLocationUpdates is a Boolean that stays null until init runs, for example
            // when a saved address was used; unboxing it then throws the NullPointerException
            // caught below.
            if (mRequestingLocationUpdates) {
                stopLocationUpdates();
                mLocationPaused = true;
            }
        }catch (NullPointerException e){}
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A lookup still waiting for its first fix goes on where the pause stopped it.
        if (mLocationPaused && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        // Login state, the cart and the drawer label may have changed in other screens, so all of
        // them are refreshed on every resume.
        setCartNumber();
            // The drawer selection and title go back to Home on each resume, whichever entry was
            // chosen last.
            mDrawerList.setItemChecked(0, true);
            mDrawerList.setSelection(0);
            setTitle(mNavigationDrawerItemTitles[0]);
        if(PrefMgmt.getInstance(context).getLogin()) {
            drawerItem[11] = new DataModel(R.drawable.icons_shutdown, "Logout");
            String userName=PrefMgmt.getInstance(context).getUserName().trim();
            String userMobile=PrefMgmt.getInstance(context).getUserMobile();
            if(userName.length()>0) {
                hh_user_tv.setText(userName.substring(0,1).toUpperCase());
                username_tv.setText(userName);
            }else{
                hh_user_tv.setText("C");
            }
            hh_mobile_tv.setText(userMobile);
        }else {
            drawerItem[11] = new DataModel(R.drawable.icons_shutdown, "Login");
            hh_user_tv.setText("C");
            hh_mobile_tv.setText("");
            username_tv.setText("Welcome");
        }
          // Passes the changed array, including the new entry 11, to the adapter so the drawer
          // shows it.
          adapter.update(drawerItem);
    }

    protected void overridePendingTransitionExit() {
        // Slide used when leaving: the next screen comes in from the left and this one leaves to
        // the right.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

    }

    private void overridePendingTransitionEnter() {

        // Slide used when opening a screen: it comes in from the right while this one leaves to
        // the left.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

    }

    public void setCartNumber() {
        // Public, so it can be called from outside; the empty-string concatenation turns the count
        // into text, so 3 becomes "3".
        cart_text.setText("" + CartHandler.getInstance(context).getCartCount());
    }

    /**
     * Gets the reverse-geocoding result. A what of 1 carries the text under "address", and any
     * other what gives null. The text is shown, saved to PrefMgmt and kept in saveAs, but only
     * once count shows that a fix has been handled.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }
            if(count>0) {
                location_add_tv.setText(locationAddress);
                PrefMgmt.getInstance(context).setUserLocation(locationAddress);
                saveAs = locationAddress;
            }
        }
    }

    /**
     * Opens the URL and decodes the image on a worker thread, then sets it on the given ImageView
     * on the main thread.
     */
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownLoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String urlOfImage = urls[0];
            Bitmap logo = null;
            try {
                InputStream is = new URL(urlOfImage).openStream();
                logo = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return logo;
        }

        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
}
