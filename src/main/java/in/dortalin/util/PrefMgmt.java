/*
 * A single shared object over the default SharedPreferences holds the logged-in user's profile,
 * address, token, id, referral code and last location. Callers get it through getInstance, then
 * read or write values. Each getter returns "" (or false for the login flag) when nothing has been
 * stored. setUser fills the profile and marks the user as logged in. setLogout only clears that
 * flag, so the other stored values remain readable afterwards.
 */
package in.dortalin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefMgmt
{
    /**
     * Created lazily on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static PrefMgmt instance;
    private SharedPreferences prefManager;

    private static final String User_Token = "userKey";
    private static final String FIRST_TIME = "firstTime";
    /**
     * Public, unlike the other keys, so other code can refer to the user-id key directly.
     */
    public static final String USER_ID = "userid";
    private static final String UserLogin = "userLogin";
    private static final String USER_NAME = "userName";
    private static final String USER_EMAIL = "userEmail";
    private static final String USER_MOBILE = "userMobile";

    private static final String USER_ADDRESS1 = "userAddress1";
    private static final String USER_ADDRESS2 = "userAddress2";
    private static final String USER_PINCODE = "userPincode";
    private static final String USER_CITY = "userCity";
    private static final String USER_STATE = "userState";

    private static final String UserLocation = "userLocation";
    private static final String UserLatlong = "userLatLong";
    private static final String ReferralCode = "referralCode";

    private PrefMgmt(Context context) {
        // The preferences come from the context passed on first use, and this object keeps them
        // for the rest of the process.
        prefManager = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PrefMgmt getInstance(Context context) {
        if (instance == null) {
            instance = new PrefMgmt(context);
        }
        return instance;
    }

    public String getUserName()
    {
        return prefManager.getString(USER_NAME,"");
    }

    public String getUserAddress1()
    {
        return prefManager.getString(USER_ADDRESS1,"");
    }

    public String getUserAddress2()
    {
        return prefManager.getString(USER_ADDRESS2,"");
    }

    public String getUserPincode()
    {
        return prefManager.getString(USER_PINCODE,"");
    }

    public String getUserCity()
    {
        return prefManager.getString(USER_CITY,"");
    }

    public String getUserState()
    {
        return prefManager.getString(USER_STATE,"");
    }

    public String getUserMobile()
    {
        return prefManager.getString(USER_MOBILE,"");
    }
    public String getUserEmail() {
        return prefManager.getString(USER_EMAIL,"");
    }
    public boolean getLogin() {
        return prefManager.getBoolean(UserLogin, false);
    }

    public String getToken() {
        // Reads the same key that setUserKey and setUser write.
        return prefManager.getString(User_Token, "");
    }
    public String getUserId() {
        return prefManager.getString(USER_ID, "");
    }

    public void setUserKey(String userKey) {
        prefManager.edit().putString(User_Token, userKey).apply();
    }

    public void updateUser(String name, String email, String mobile)
    {
        // Each put is applied as its own asynchronous edit, so the three values are saved one by
        // one rather than in a single commit.
        prefManager.edit().putString(USER_NAME, name).apply();
        prefManager.edit().putString(USER_EMAIL, email).apply();
        prefManager.edit().putString(USER_MOBILE, mobile).apply();
    }

    public void updateAddess(String add1,String add2,String pincode,String city,String state)
    {
        prefManager.edit().putString(USER_ADDRESS1,add1).apply();
        prefManager.edit().putString(USER_ADDRESS2,add2).apply();
        prefManager.edit().putString(USER_PINCODE, pincode).apply();
        prefManager.edit().putString(USER_CITY, city).apply();
        prefManager.edit().putString(USER_STATE, state).apply();
    }

    /**
     * The values stored here are what the getters above return. Apart from the referral code, it
     * sets the login flag to true, so getLogin is true until setLogout is called.
     */
    public void setUser(String name,String email,String mobile,String userId, String token,String rCode) {

        prefManager.edit().putString(USER_NAME, name).apply();
        prefManager.edit().putString(USER_EMAIL, email).apply();
        prefManager.edit().putString(USER_MOBILE, mobile).apply();
        prefManager.edit().putString(USER_ID, userId).apply();
        prefManager.edit().putString(User_Token, token).apply();
        prefManager.edit().putBoolean(UserLogin, true).apply();
        prefManager.edit().putString(ReferralCode,rCode).apply();
    }

    public String getReferralCode()
    {
        return prefManager.getString(ReferralCode,"");
    }
    public void setUserLatLong(String latlong)
    {
        prefManager.edit().putString(UserLatlong, latlong).apply();
    }

    public void setUserLocation(String location) {
        prefManager.edit().putString(UserLocation, location).apply();
    }

    public String getUserLatLong()
    {
        return prefManager.getString(UserLatlong,"");
    }

    public String getUserLocation()
    {
        return prefManager.getString(UserLocation,"");
    }

    /**
     * Clears only the login flag; name, token, id and address stay stored.
     */
    public void setLogout() {
        prefManager.edit().putBoolean(UserLogin, false).apply();
    }
}
