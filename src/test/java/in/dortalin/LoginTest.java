/*
 * Robolectric tests walk the login and sign-up screens as a user would. They cover OTP login and
 * sign-up from the home drawer, password login, password sign-up with a referral code, forgotten
 * and reset passwords, input checks and a dropped connection. setUp takes a fresh ShopBackend from
 * AppHost before each test, and tests read the code it last sent with lastOtp, so no code is
 * hard-wired. Helpers type digits as key events, tap only visible views, move to the next started
 * activity with AppHost.next, and read the reply dialog, dismissing it so later waits see only new
 * dialogs.
 */
package in.dortalin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import in.dortalin.activity.login.ForgotPassword;
import in.dortalin.activity.login.Login;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.activity.login.OTP;
import in.dortalin.activity.login.OTPRegistration;
import in.dortalin.activity.login.OTPVerification;
import in.dortalin.activity.login.Registration;
import in.dortalin.activity.login.UserVerification;
import in.dortalin.activity.profile.AddressActivity;
import in.dortalin.activity.profile.AddressList;
import in.dortalin.beans.AddressBean;
import in.dortalin.util.CartHandler;
import in.dortalin.util.PrefMgmt;
import stub.backend.ShopBackend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Replaced in setUp before every test; used to read sent codes and to cut connections.
     */
    private ShopBackend backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
    }

    @Test
    public void otpLoginOfAKnownNumberShowsTheUserInTheHeaderAndDrawer() {
        // An active saved address lets home open from it, without waiting for a location fix.
        savedAddress();
        ActivityController<? extends Activity> home = home();
        Activity mobile = openLoginFromDrawer(home);
        Activity otp = sendOtp(mobile, "9876543210");
        assertTrue(otp instanceof OTP);
        // The backend's last code for this number is the one the OTP screen expects.
        type(otp.findViewById(R.id.otp_mobile_et), backend.lastOtp("9876543210"));
        tap(otp, R.id.otp_verify__btn);
        // A verified known number needs no further form, so the OTP screen simply finishes.
        AppHost.waitFor(otp::isFinishing);

        // openLoginFromDrawer left home stopped; bringing it back to the front lets the header and
        // drawer show the new login.
        home.restart().resume();
        assertEquals("Asha Rao", text(home.get(), R.id.hh_username_tv));
        assertEquals("9876543210", text(home.get(), R.id.hh_mobile_tv));
        // The round badge holds the first letter of the name: "Asha Rao" gives "A".
        assertEquals("A", text(home.get(), R.id.hh_user_tv));
        // Position 11 read "Login" before logging in and now reads "Logout".
        assertEquals("Logout", lastDrawerEntry(home.get()));
    }

    @Test
    public void otpSignUpOfANewNumberRegistersAndLogsIn() {
        savedAddress();
        ActivityController<? extends Activity> home = home();
        Activity otp = sendOtp(openLoginFromDrawer(home), "9000000001");
        type(otp.findViewById(R.id.otp_mobile_et), backend.lastOtp("9000000001"));
        tap(otp, R.id.otp_verify__btn);
        // An unknown number that passes verification goes on to the registration form instead of
        // finishing.
        Activity form = AppHost.next(otp);
        assertTrue(form instanceof OTPRegistration);

        ((EditText) form.findViewById(R.id.otpr_name_et)).setText("Nila Das");
        ((EditText) form.findViewById(R.id.otpr_email_et)).setText("nila@example.com");
        tap(form, R.id.otp_female_rb);
        ImageView picture = form.findViewById(R.id.otpr_gender_img);
        // Choosing female swaps the gender picture to the female drawable.
        assertEquals(R.drawable.female, shadowOf(picture.getDrawable()).getCreatedFromResId());
        ((EditText) form.findViewById(R.id.otpr_referal_et)).setText("ASHA1");
        tap(form, R.id.otpr_signup_btn);
        AppHost.waitFor(form::isFinishing);
        assertEquals("Registration successful.", ShadowToast.getTextOfLatestToast());

        home.restart().resume();
        assertEquals("Nila Das", text(home.get(), R.id.hh_username_tv));
        assertEquals("9000000001", text(home.get(), R.id.hh_mobile_tv));
    }

    @Test
    public void resendOtpWorksOnlyAfterTheCountdown() {
        Activity otp = sendOtp(Robolectric.buildActivity(MobileActivity.class).setup().get(), "9876543210");
        TextView resend = otp.findViewById(R.id.opt_dont_receive_txt);
        // Ten seconds into the countdown the resend text still shows the time left.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(resend.getText().toString().startsWith("Resend OTP in: "));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        resend.performClick();
        // The same latest dialog means the click during the countdown opened nothing, not even a
        // progress dialog.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        // Thirty-one seconds in total have passed, and the countdown has ended.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("Resend OTP", resend.getText().toString());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.otp_resendline_v).getVisibility());
        // Cleared so the wait below matches only the toast from this resend.
        ShadowToast.reset();
        resend.performClick();
        AppHost.waitFor(() -> "OTP sent to 9876543210.".equals(ShadowToast.getTextOfLatestToast()));
        // A resend starts the countdown again.
        assertTrue(resend.getText().toString().startsWith("Resend OTP in: "));
        // lastOtp now returns the resent code, which must be accepted.
        type(otp.findViewById(R.id.otp_mobile_et), backend.lastOtp("9876543210"));
        tap(otp, R.id.otp_verify__btn);
        AppHost.waitFor(otp::isFinishing);
    }

    @Test
    public void passwordLoginOpensTheAddressFormFirstThenGoesHome() {
        // No saved address is stored in this test, so login opens the address form first.
        Activity login = passwordLogin("9876543210", "secret12");
        Activity form = AppHost.next(login);
        assertTrue(form instanceof AddressActivity);
        // The login reply's referral code is stored in preferences before the next screen opens.
        assertEquals("ASHA1", PrefMgmt.getInstance(login).getReferralCode());
        ((EditText) form.findViewById(R.id.ad_address1_et)).setText("12 Church Street");
        ((EditText) form.findViewById(R.id.ad_address2_et)).setText("MG Road");
        ((EditText) form.findViewById(R.id.ad_city_et)).setText("Bengaluru");
        ((EditText) form.findViewById(R.id.ad_state_et)).setText("Karnataka");
        ((EditText) form.findViewById(R.id.ad_pincode_et)).setText("560001");
        ((EditText) form.findViewById(R.id.ad_saveas_et)).setText("Office");
        tap(form, R.id.ad_save_btn);
        // Saving the address goes on to home, which shows it under its saveAs name.
        Activity home = AppHost.next(form);
        assertEquals("Asha Rao", text(home, R.id.hh_username_tv));
        assertEquals("Office", text(home, R.id.th_location_add_tv));

        // The address saved above now exists, so a second login goes straight to home.
        Activity again = passwordLogin("9876543210", "secret12");
        Activity next = AppHost.next(again);
        assertTrue(next instanceof HomeActivity);
        assertEquals("9876543210", text(next, R.id.hh_mobile_tv));
    }

    @Test
    public void passwordSignUpSendsTheReferralAndOpensTheAddressList() {
        // With RECEIVE_SMS already granted, Registration starts no permission screen, which the
        // null check below confirms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        savedAddress();
        Activity signup = signupForm("ASHA1");
        assertNull(shadowOf(signup).peekNextStartedActivity());
        tap(signup, R.id.s_signup_btn);
        Activity verify = AppHost.next(signup);
        assertTrue(verify instanceof UserVerification);
        type(verify.findViewById(R.id.uv_otp_et), backend.lastOtp("9000000002"));
        tap(verify, R.id.uv_verify_btn);
        // A verified sign-up with a valid referral lands on the address list.
        Activity list = AppHost.next(verify);
        assertTrue(list instanceof AddressList);
        // The new user gets a code of their own, KIRA followed by digits, not the referral that
        // was entered.
        assertTrue(PrefMgmt.getInstance(list).getReferralCode().matches("KIRA\\d+"));

        RecyclerView rows = list.findViewById(R.id.al_address_rv);
        // Rows load asynchronously, so the test waits before touching the first one.
        AppHost.waitFor(() -> rows.getChildCount() > 0);
        // Marking the saved address active goes on to home as the new user.
        rows.getChildAt(0).findViewById(R.id.alr_active_rb).performClick();
        Activity home = AppHost.next(list);
        assertEquals("Kiran Shah", text(home, R.id.hh_username_tv));
    }

    @Test
    public void declinedSmsPermissionIsAskedForAgainFromTheSnackbar() {
        Activity signup = Robolectric.buildActivity(Registration.class).setup().get();
        // Without the SMS permission, Registration starts Dexter's screen, and here the user
        // declines.
        answerPermission(signup, PackageManager.PERMISSION_DENIED);
        View snackbar = findSnackbar(signup);
        assertTrue(AppHost.texts(snackbar).contains("Permissions are required for processing.."));
        // The snackbar's action asks for the permission again.
        snackbar.findViewById(android.support.design.R.id.snackbar_action).performClick();
        answerPermission(signup, PackageManager.PERMISSION_GRANTED);
        // One second lets the snackbar go away once the permission is granted, so none is left in
        // the content view.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find(signup.findViewById(android.R.id.content)));
    }

    @Test
    public void forgotPasswordSendsTheEmailAndCloses() {
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        tap(login, R.id.login_forgot_tv);
        Activity forgot = AppHost.next(login);
        assertTrue(forgot instanceof ForgotPassword);
        EditText email = forgot.findViewById(R.id.for_mobile_et);
        // An address with no dot in its domain fails the check on this screen before anything is
        // sent.
        email.setText("asha@example");
        tap(forgot, R.id.for_continue_btn);
        assertEquals("Please enter valid email address.!", email.getError().toString());
        email.setText("nobody@example.com");
        tap(forgot, R.id.for_continue_btn);
        // A well-formed address that the backend does not know gets the server's reply in a
        // dialog.
        assertEquals("No account is registered with this email address.", dialogMessage());
        email.setText("asha@example.com");
        tap(forgot, R.id.for_continue_btn);
        // A known address is accepted and the screen closes.
        AppHost.waitFor(forgot::isFinishing);
    }

    @Test
    public void passwordResetWithOtpSendsTheNewPasswordAndShowsTheReplies() {
        // The screen reads the number to reset from the "mobile" extra.
        Activity reset = Robolectric.buildActivity(OTPVerification.class,
                new Intent(RuntimeEnvironment.getApplication(), OTPVerification.class).putExtra("mobile", "9876543210")).setup().get();
        EditText otp = reset.findViewById(R.id.rp_otp_et);
        EditText password = reset.findViewById(R.id.rp_password_et);
        // With both fields empty, only the OTP error is checked, so it comes first.
        tap(reset, R.id.rp_signup_btn);
        assertEquals("Please enter your otp", otp.getError().toString());
        otp.setText("1234");
        // Three characters are under the six-character minimum.
        password.setText("abc");
        tap(reset, R.id.rp_signup_btn);
        assertEquals("Please enter password with minimum 6 character.", password.getError().toString());

        // Ten seconds ends this screen's countdown, unlike the OTP screen's, which still runs
        // then.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Resend Now", text(reset, R.id.rp_resend_password_tv));
        tap(reset, R.id.rp_resend_password_tv);
        AppHost.waitFor(() -> "OTP sent to 9876543210.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(reset, R.id.rp_resend_password_tv).startsWith("Resend password after: "));
        // Appending a digit makes a code that differs from the one sent, so the server refuses it.
        otp.setText(backend.lastOtp("9876543210") + "0");
        password.setText("newpass9");
        tap(reset, R.id.rp_signup_btn);
        assertEquals("Invalid OTP, please try again.", dialogMessage());
        // A refused code leaves the screen open for another try.
        assertFalse(reset.isFinishing());
        otp.setText(backend.lastOtp("9876543210"));
        // The checkbox toggles between shown and masked password; two taps return to masked.
        tap(reset, R.id.rp_showpass_cb);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(reset, R.id.rp_showpass_cb);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(reset, R.id.rp_signup_btn);
        AppHost.waitFor(reset::isFinishing);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());

        Activity login = passwordLogin("9876543210", "newpass9");
        // The new password logs in; with no saved address, the address form opens again.
        assertTrue(AppHost.next(login) instanceof AddressActivity);
    }

    @Test
    public void otpScreensCheckTheirInputAndShowTheServersReply() {
        Activity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
        EditText number = mobile.findViewById(R.id.mob_mobile_et);
        // Eleven digits typed and two deleted leave fewer than ten, so the number check fails.
        type(number, "98765432100");
        key(number, KeyEvent.KEYCODE_DEL);
        key(number, KeyEvent.KEYCODE_DEL);
        tap(mobile, R.id.mob_login__btn);
        assertEquals("Please enter your 10 digit mobile number!", number.getError().toString());

        // sendOtp clears the field, so the leftover digits do not matter.
        Activity otp = sendOtp(mobile, "9000000003");
        EditText code = otp.findViewById(R.id.otp_mobile_et);
        type(code, "1111");
        // "1111" less one digit leaves "111", too short to send.
        key(code, KeyEvent.KEYCODE_DEL);
        tap(otp, R.id.otp_verify__btn);
        assertEquals("Please enter a valid otp!.", ShadowToast.getTextOfLatestToast());
        // Picks a four-digit code other than the real one: if the real code is 1112, wrong is
        // 1113, and its last digit "3" completes "111" to "1113".
        String wrong = backend.lastOtp("9000000003").equals("1112") ? "1113" : "1112";
        type(code, wrong.substring(3));
        tap(otp, R.id.otp_verify__btn);
        assertEquals("Invalid OTP, please try again.", dialogMessage());
        // Cleared so the real code is typed alone and not after the wrong digits.
        code.setText("");
        type(code, backend.lastOtp("9000000003"));
        tap(otp, R.id.otp_verify__btn);

        Activity form = AppHost.next(otp);
        // A blank form is refused with the name check first.
        tap(form, R.id.otpr_signup_btn);
        assertEquals("Please enter your name!.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.otpr_name_et)).setText("Asha Two");
        ((EditText) form.findViewById(R.id.otpr_email_et)).setText("asha@example");
        tap(form, R.id.otpr_signup_btn);
        assertEquals("Please enter valid email!.", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.otpr_email_et)).setText("asha@example.com");
        tap(form, R.id.otpr_signup_btn);
        assertEquals("This email address is already registered.", dialogMessage());
        assertFalse(form.isFinishing());
    }

    @Test
    public void passwordScreensCheckTheirInputAndShowTheServersReply() {
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        EditText number = login.findViewById(R.id.log_mobile_et);
        EditText password = login.findViewById(R.id.log_password_et);
        // Five digits fail the ten-digit check.
        number.setText("98765");
        tap(login, R.id.log_login__btn);
        assertEquals("Please enter your 10 digit mobile number!", number.getError().toString());
        number.setText("9876543210");
        tap(login, R.id.log_login__btn);
        assertEquals("Please enter your password", password.getError().toString());
        // Seven characters with the spaces, yet the length error shows that the spaces are not
        // counted.
        password.setText("  abc  ");
        tap(login, R.id.log_login__btn);
        assertEquals("Please enter password greater then or equal to 6 digit.", password.getError().toString());
        // A right number with the wrong password reaches the server and gets its refusal.
        password.setText("secret13");
        tap(login, R.id.log_login__btn);
        assertEquals("Invalid mobile number or password.", dialogMessage());

        // Granted before the sign-up screen opens, so no permission screen gets in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        tap(login, R.id.log_signup_btn);
        Activity signup = AppHost.next(login);
        // On a blank form each of the three fields reports its own error and nothing is started.
        tap(signup, R.id.s_signup_btn);
        assertEquals("Please enter your productName!", ((EditText) signup.findViewById(R.id.sig_name_et)).getError().toString());
        assertEquals("Enter your 10 digit mobile number!", ((EditText) signup.findViewById(R.id.sig_mobile_et)).getError().toString());
        assertEquals("Please enter valid email address!", ((EditText) signup.findViewById(R.id.sig_email_et)).getError().toString());
        assertNull(shadowOf(signup).peekNextStartedActivity());

        // A referral code the backend does not know, used to reach the referral refusal after the
        // OTP passes.
        signup = signupForm("NOBODY9");
        tap(signup, R.id.s_signup_btn);
        Activity verify = AppHost.next(signup);
        EditText code = verify.findViewById(R.id.uv_otp_et);
        tap(verify, R.id.uv_verify_btn);
        assertEquals("Please enter otp first!.", code.getError().toString());
        code.setText("12");
        tap(verify, R.id.uv_verify_btn);
        assertEquals("Please enter 4 digit OTP code.", code.getError().toString());
        // Any four digits other than the real code; "1111" unless that is the real one.
        code.setText(backend.lastOtp("9000000002").equals("1111") ? "2222" : "1111");
        tap(verify, R.id.uv_verify_btn);
        AppHost.waitFor(() -> "Invalid OTP, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(backend.lastOtp("9000000002"));
        // The right code passes, so the refusal that follows comes from the referral code.
        tap(verify, R.id.uv_verify_btn);
        AppHost.waitFor(() -> "Invalid referral code.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
    }

    /** Without a connection the push token lookup fails as well; the screen stays and says so. */
    @Test
    @Config(shadows = NoInstanceId.class)
    public void aDroppedConnectionShowsPleaseTryLater() {
        // Makes the backend fail its connections for the rest of this test.
        backend.dropConnections(true);
        Activity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
        type(mobile.findViewById(R.id.mob_mobile_et), "9876543210");
        tap(mobile, R.id.mob_login__btn);
        AppHost.waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mobile.isFinishing());

        // Cleared so the second wait needs a toast from the password login.
        ShadowToast.reset();
        Activity login = passwordLogin("9876543210", "secret12");
        AppHost.waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /**
     * Under this test's Config, getInstanceId always fails with an IOException, as it would
     * without a connection.
     */
    @Implements(FirebaseInstanceId.class)
    public static class NoInstanceId {
        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
    }

    // ------------------------------------------------------------------ the user's part

    /** The launcher's home screen, kept as a controller so it can come back to the front. */
    private static ActivityController<? extends Activity> home() {
        // Splash starts the next screen itself; its intent is read here to build home with the
        // same extras.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    private static Activity openLoginFromDrawer(ActivityController<? extends Activity> home) {
        // The menu icon opens the drawer.
        home.get().findViewById(R.id.th_menu_icon_iv).performClick();
        assertEquals("Login", lastDrawerEntry(home.get()));
        ListView drawer = home.get().findViewById(R.id.left_drawer);
        // Position 11 is the last of the twelve entries; a real row view is built to pass with the
        // click.
        drawer.performItemClick(drawer.getAdapter().getView(11, null, drawer), 11, 11);
        Activity mobile = AppHost.next(home.get());
        // Home is paused and stopped as if covered by the new screen, so callers can bring it back
        // with restart and resume.
        home.pause().stop();
        assertTrue(mobile instanceof MobileActivity);
        return mobile;
    }

    private static String lastDrawerEntry(Activity home) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Builds a fresh row for position 11 and reads its label.
        return ((TextView) drawer.getAdapter().getView(11, null, drawer).findViewById(R.id.textViewName)).getText().toString();
    }

    /** Types the number on MobileActivity, taps the button that appears and returns the OTP screen. */
    private static Activity sendOtp(Activity mobile, String number) {
        EditText field = mobile.findViewById(R.id.mob_mobile_et);
        // type only appends key presses, so the field is cleared first.
        field.setText("");
        type(field, number);
        tap(mobile, R.id.mob_login__btn);
        return AppHost.next(mobile);
    }

    private static Activity passwordLogin(String mobile, String password) {
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.log_mobile_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.log_password_et)).setText(password);
        tap(login, R.id.log_login__btn);
        // Returns the login screen itself, so callers can wait for a toast or take the next
        // screen.
        return login;
    }

    /** Registration filled in for Kiran Shah (9000000002), with the referral box ticked. */
    private static Activity signupForm(String referral) {
        Activity signup = Robolectric.buildActivity(Registration.class).setup().get();
        ((EditText) signup.findViewById(R.id.sig_name_et)).setText("Kiran Shah");
        ((EditText) signup.findViewById(R.id.sig_mobile_et)).setText("9000000002");
        ((EditText) signup.findViewById(R.id.sig_email_et)).setText("kiran@example.com");
        ((EditText) signup.findViewById(R.id.sig_password_et)).setText("kiran123");
        // Ticking the box shows the referral field, which must be visible before it is filled.
        tap(signup, R.id.sig_referral_cb);
        assertTrue(signup.findViewById(R.id.sig_referral_tv).isShown());
        ((EditText) signup.findViewById(R.id.sig_referral_et)).setText(referral);
        return signup;
    }

    /** Dexter's permission screen, which the checker starts, gets the user's answer. */
    private static void answerPermission(Activity from, int answer) {
        // The permission check starts Dexter's screen asynchronously, so the test waits for the
        // intent.
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), started.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // A grant is also recorded on the application, so later permission checks see it; a
            // denial leaves the application unchanged.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The answer goes back with the request's own code and permissions, one result per
        // request.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        // Idling runs the permission callbacks, such as showing the snackbar.
        shadowOf(getMainLooper()).idle();
    }

    private static View findSnackbar(Activity activity) {
        // A one-element array lets the lambda store what it found, since it can only capture final
        // locals.
        View[] found = new View[1];
        AppHost.waitFor(() -> (found[0] = find(activity.findViewById(android.R.id.content))) != null);
        return found[0];
    }

    private static View find(View view) {
        // Depth-first search; the first SnackbarLayout found is returned, and null if there is
        // none.
        if (view instanceof Snackbar.SnackbarLayout) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View inner = find(((android.view.ViewGroup) view).getChildAt(i));
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    private static void savedAddress() {
        AddressBean address = new AddressBean();
        address.address1 = "12 Church Street";
        address.pincode = "560001";
        address.saveAs = "Office";
        address.latLng = "12.9756,77.6050";
        address.isActive = true;
        CartHandler.getInstance(RuntimeEnvironment.getApplication()).addAddress(address);
    }

    /** Types digits as key presses, so the screens' key listeners see them. */
    private static void type(EditText field, String digits) {
        for (char c : digits.toCharArray()) {
            // Only digits map correctly: '7' gives KEYCODE_0 + 7, which is KEYCODE_7.
            key(field, KeyEvent.KEYCODE_0 + (c - '0'));
        }
    }

    private static void key(EditText field, int code) {
        // Focus first, so the key events reach this field's listeners.
        field.requestFocus();
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static void tap(Activity activity, int id) {
        // A hidden view fails the test here instead of being clicked unseen.
        assertTrue(activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the reply's dialog (not the progress dialog) and returns its message. */
    private static String dialogMessage() {
        AppHost.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A progress dialog is also an AlertDialog, so it is skipped, and only a showing reply
            // counts.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissed, so a later call does not take this dialog for a new one.
        dialog.dismiss();
        return message;
    }
}
