/*
 * Holds the backend endpoint addresses as static strings, all built when the class loads, plus a
 * helper that hides the soft keyboard. Most entries are paths added to HOSTNAME, either directly
 * or through the BASEURL and BASE prefixes. A few are absolute addresses of outside services and
 * are not affected by the hostname. Callers read the fields directly.
 */
package in.dortalin.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ServiceUrl
{

    /**
     * Every URL below is concatenated once during class initialisation. Changing HOSTNAME
     * afterwards does not alter them. The system property dortalin.hostname (like
     * dortalin.geocode for GetLatiLongitude) points them at another backend.
     */
    public static String HOSTNAME = System.getProperty("dortalin.hostname", "https://shop-backend.example/co/");
    /**
     * HOSTNAME ends in "/", so each prefix adds just a path segment. BASEURL serves routes without
     * extensions, while BASE serves ".php" scripts.
     */
    private static String BASEURL = HOSTNAME+"dortalin_api/";
    private static String BASE = HOSTNAME+"webservice/";
    public static String Login = BASEURL+"login";
    public static String SubCategory = BASE+"subcategory.php";
    public static String Registration = BASEURL+"register";
    public static String UserRegistration = BASEURL+"userRegistration";
    public static String ForgotPass = BASEURL+"forgot_password";
    public static String ReSendOtp = BASEURL+"register";
    public static String PasswordReset = BASEURL+"register";
    /**
     * These checkout, search and wallet routes use the "webservices/" path directly under
     * HOSTNAME, not the BASE prefix "webservice/".
     */
    public static String CHECK_OUT = HOSTNAME+"webservices/checkout/check_out";
    public static String SEARCH = HOSTNAME+"webservices/checkout/search_product";
    public static String PRODUCTLIST = BASEURL+"all_product_list";
    public static String MyShoppingList = BASE+"getMyBookingList.php";
    public static String SendOTP = BASE+"sendOTP.php";
    /**
     * A full address of an outside SMS service, so HOSTNAME and the property have no effect on it;
     * GETPAYMENTSTATUS below works the same way.
     */
    public static String ResendOtp = "http://control.msg91.com/api/retryotp.php";
    public static String VerifyOTP = BASE+"verify_otp.php";
    public static String GetVendorList = BASE+"vendorListByPincode.php";
    /**
     * Ends in "address=", so callers add the address text straight after it.
     */
    public static String GetLatiLongitude = System.getProperty("dortalin.geocode", "https://maps.googleapis.com/maps/api/geocode/json?address=");
    public static String PRODUCT_DETAILS = BASE+"product_des.php";
    public static String GET_COUPON_LIST = BASE+"getCouponList.php";
    public static String VALIDATE_COUPON = BASE+"validate_coupon.php";
    public static String getCategoryList = BASE+"getCategoryList.php";
    public static String getSubCategoryList = BASE+"getSubCategoryList.php";
    public static String UPDATE_PROFILE = BASE+"update_profile.php";
    public static String GET_PROFILE = BASE+"getProfile.php";
    public static String UPDATE_PASS = BASE+"update_password.php";
    public static String ORDERHISTORY = BASE + "order_list.php";
    public static String INVOICEURL = BASE +"getInvoiceById.php";
    public static String GenerateHashCode = BASE + "generateHash.php";
    public static String PaytmHash = HOSTNAME + "hash/generateChecksum.php";
    public static String GETPAYMENTSTATUS = "https://securegw.paytm.in/merchant-status/getTxnStatus";
    public static String GetWalletBalance = HOSTNAME+"webservices/wallet/wallet_current_ammount";
    public static String SETVACATION = BASE+"setVacation.php";
    public static String AddWalletBalance = HOSTNAME+"webservices/wallet/wallet_add";
    public static String ReferralCredit = HOSTNAME+"webservices/wallet/wallet_ref";
    public static String PromotionalCredit = HOSTNAME+"webservices/wallet/getUsablePromotionBalance";

    /**
     * Asks the input method service to hide the keyboard for whichever window the focused view
     * belongs to.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
