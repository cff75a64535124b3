/*
 * Static helpers shared across the app: input checks for email addresses and phone numbers, a
 * network check, a runtime-permission check, a confirm-to-exit dialog and a one-button message
 * dialog. The checks only read their arguments and return a boolean. The two dialog helpers build
 * and show a dialog on the given context straight away. No state is kept between calls, apart from
 * the constant error message.
 */
package in.dortalin.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;

import in.dortalin.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constant
{
    public  static  final String jsonError = "Opps ! Some technical issue occur,Our team will solve it soon.";
    /**
     * Returns false for null, otherwise whether the whole text matches the platform email pattern.
     * A String argument resolves to the String overload below, which applies the same test.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    /**
     * True as soon as any network the ConnectivityManager reports is in the CONNECTED state; false
     * if the service or its list is missing or nothing is connected.
     */
    public static boolean isConnectingToInternet(Context context){
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null)
            {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }

            }
        }
        return false;
    }
    /**
     * Shows an OK/Cancel confirmation; Cancel only closes the dialog.
     */
    public static void exitRequest(final Context context) {

        new AlertDialog.Builder(context)
                .setTitle("Really Exit?")
                .setMessage("Click OK to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (arg0, arg1) -> {
                    // OK ends the whole process instead of finishing activities, so no lifecycle
                    // callbacks run after it.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }).create().show();
    }
    public static void displayDialog(String responseMsg,String title,Context context) {

        // The context must be an Activity for this cast; nothing is shown while that activity is
        // finishing. Any exception while building or showing the dialog is caught and dropped, so
        // a failure shows nothing.
        if (!((Activity) context).isFinishing()) {
            try {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

                final android.app.AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(responseMsg);

                // The match is exact and case-sensitive: only the title "Success" gets the green
                // tick, and any other title gets the alert icon.
                if (title.equals("Success")) {
                    alertDialog.setIcon(R.drawable.ic_done_green_24dp);
                } else {
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                }
                alertDialog.setButton("OK", (dialog, which) -> alertDialog.dismiss());
                alertDialog.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Accepts 13 characters starting with "+91", or 10 characters with no "+91" prefix. For
     * example "+919876543210" and "9876543210" pass, "+91987654" fails, and so does any other
     * length. The characters after the prefix are not checked for digits.
     */
    public static boolean isValidMobile(String phone) {

        if (phone.isEmpty()) {
            return false;
        } else if (phone.length() == 13 && phone.substring(0, 3).equals("+91")) {
            return true;
        } else if (phone.length() == 10 && phone.substring(0, 3).equals("+91")) {
            return false;
        } else if (phone.length() == 10)
            return true;
        else
            return false;
    }

    public static boolean isValidPhone(String phone2) {
        boolean check;
        // Exactly ten digits whose first is 9, 8 or 7: "9876543210" matches, while "6876543210"
        // and "+919876543210" do not.
        Pattern p = Pattern.compile("^[987]\\d{9}$");
        Matcher m = p.matcher(phone2);
        if (m.matches()) {
            check = true;
        } else
            check = false;
        return check;
    }

    public final static boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0, or with a null context or array, this returns true without checking.
        // An empty list also returns true; otherwise the first permission not granted gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
