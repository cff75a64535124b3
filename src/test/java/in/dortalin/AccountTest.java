/*
 * Robolectric tests that drive the account, subscription, payment, order, wallet, referral,
 * shopping-list, profile, vacation and support screens against the backend object that AppHost
 * supplies. Screens answer asynchronously, so the helpers poll with waitFor until the expected
 * views or dialogs appear. A subscription goes through pay(), then payment() when money is still
 * owed, then placed(). The static payRequest carries the request intent between those helpers.
 * post() calls the backend over HTTP directly, either to seed orders and profile data or to read
 * an invoice back. Tests that need an account call AppHost.login() before opening screens.
 */
package in.dortalin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.activities.PayUmoneyStubActivity;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Scanner;

import in.dortalin.activity.account.ShareEarn;
import in.dortalin.activity.account.Wallet;
import in.dortalin.activity.checkout.SubscriptionPay;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.activity.product.InvoiceDetail;
import in.dortalin.activity.product.Order;
import in.dortalin.activity.product.OrderDetails;
import in.dortalin.activity.product.OrderHistory;
import in.dortalin.activity.product.ProductDetails;
import in.dortalin.activity.product.SubscribeProductInvoice;
import in.dortalin.activity.product.SubscriptionProduct;
import in.dortalin.activity.profile.AddressList;
import in.dortalin.activity.profile.MyProfile;
import in.dortalin.beans.AddressBean;
import in.dortalin.util.CartHandler;
import stub.backend.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static in.dortalin.AppHost.next;
import static in.dortalin.AppHost.texts;
import static in.dortalin.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Fetched again before each test; dropConnections(true) makes its requests fail until it is
     * set back to false.
     */
    private ShopBackend backend;
    /**
     * Written by pay() and read by placed(), which hands SubscriptionPay's result back to
     * SubscriptionProduct under the same request intent.
     */
    private static Intent payRequest;

    @Before
    public void setUp() {
        backend = AppHost.backend();
    }

    @After
    public void tearDown() {
        // The paid answer is a static switch. It is reset after every test so that a test setting
        // it to true does not make later payments paid.
        PayUmoneyFlowManager.answerPaidForTests(false);
    }


    @Test
    public void subscribingPaysFromTheWalletAndTheInvoiceShowsTheSubscription() {
        AppHost.login();
        Activity product = subscribeFromTheGrid();
        assertEquals("₹50", text(product, R.id.sp_product_price_qty_tv));
        assertEquals(View.GONE, product.findViewById(R.id.ssp_dicount_price_tv).getVisibility());
        // Plus raises the quantity from 1 to 2, the first value checked below.
        click(product, R.id.sp_plus_v);
        click(product, R.id.sp_delivery_days_rl);
        // The recharge sheet is looked up by its fragment tag once it has appeared.
        sheet(product, "recharge").findViewById(R.id.sp_3deliveries_tv).performClick();
        click(product, R.id.sp_repeatday_rl);
        View repeat = sheet(product, "repeat");
        // The weekend button gives the repeat value "SAT, SUN".
        click(repeat, R.id.sp_weekend_btn);
        click(repeat, R.id.sp_repeat_apply_btn);
        LocalDate start = LocalDate.now().plusDays(5);
        date(product, R.id.sp_startdate_rl, start);
        click(product, R.id.sp_doorbell_rl);
        assertEquals("2|3 DELIVERIES|SAT, SUN|Ring", shown(product, R.id.sp_productqty_tv, R.id.sp_recharge_value_txt,
                R.id.sp_repeat_value_txt, R.id.sp_doorbel_value_txt));

        Activity pay = pay(product);
        // Item total 50 × 2 × 3 deliveries = 300. Promotional credit of 100 and wallet of 200
        // cover it, leaving 0.0 to pay. Proceed therefore places the order at once, with no
        // payment() step.
        assertEquals("300.0|100.0|200.0|0.0", shown(pay, R.id.ssp_item_total_value_tv, R.id.ssp_promotional_value_tv,
                R.id.ssp_walet_value_tv, R.id.ssp_to_pay_value_tv));
        click(pay, R.id.ssp_proceed_btn);
        placed(product, pay);

        Activity orders = start(OrderHistory.class);
        RecyclerView rows = orders.findViewById(R.id.oh_order_rv);
        // The order list fills from an asynchronous reply, so its first row is awaited.
        waitFor(() -> rows.getChildCount() > 0);
        assertTrue(texts(rows), texts(rows).contains("Toned Milk-1000ml X 6"));
        rows.getChildAt(0).findViewById(R.id.or_invoice_btn).performClick();
        Activity invoice = next(orders);
        assertTrue(invoice instanceof SubscribeProductInvoice);
        waitFor(() -> !text(invoice, R.id.sid_doorbell_value_tv).isEmpty());
        // The invoice shows the repeat days abbreviated to "S, S" and the start date in
        // LocalDate's ISO form.
        assertEquals("Order-Id #1001|2|3|S, S|" + start + "|Ring", shown(invoice, R.id.sid_orderid_tv, R.id.sid_deliveryqty_value_tv,
                R.id.sid_deliverycount_value_tv, R.id.sid_repeat_value_tv, R.id.sid_startdate_value_tv, R.id.sid_doorbell_value_tv));
        click(invoice, R.id.sid_close_iv);
        assertTrue(invoice.isFinishing());
    }

    @Test
    public void anUnpaidOnlinePaymentIsOfferedCashOnDelivery() throws Exception {
        AppHost.login();
        address();
        Activity product = subscribe();
        Activity pay = pay(product);
        // The wallet does not cover the item total, so some amount is left to pay and proceed goes
        // to online payment.
        assertEquals("1500.0|500.0|900.0|32", shown(pay, R.id.ssp_item_total_value_tv, R.id.ssp_walet_value_tv,
                R.id.ssp_to_pay_value_tv, R.id.ssp_deliverycount_value_tv));
        click(pay, R.id.ssp_proceed_btn);
        // The paid switch is false in this test, so the payment returns unpaid. The positive
        // button of the dialog that follows accepts cash on delivery.
        payment(pay);
        ((AlertDialog) getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        placed(product, pay);
        // Read from the server, which shows what the app actually sent rather than what it
        // displayed.
        assertEquals("cash_on_delivery", invoice("1001").getString("payment_type"));
    }

    @Test
    public void aPaidOnlinePaymentWithTheWalletIsRecordedAsPaidOnline() throws Exception {
        AppHost.login();
        address();
        // Set before the screens open, so the payment comes back paid.
        PayUmoneyFlowManager.answerPaidForTests(true);
        Activity product = subscribe();
        Activity pay = pay(product);
        click(pay, R.id.ssp_proceed_btn);
        payment(pay);
        placed(product, pay);
        JSONObject info = invoice("1001");
        assertEquals("online+wallet", info.getString("payment_type"));
        assertEquals("wallet_+online", info.getJSONObject("shipping_address").getString("payment_type"));
        JSONObject status = info.getJSONArray("payment_status").getJSONObject(0);
        // Vendor 15 is the vendorId that subscribe() puts in the intent.
        assertEquals("15 paid", status.getString("vendor") + " " + status.getString("status"));
    }

    @Test
    public void anOrderOfTwoDeliveriesSentAgainAfterALostConnectionKeepsItsQuantity() {
        AppHost.login();
        address();
        Activity product = subscribe();
        click(product, R.id.sp_submit_btn);
        // The request is given an integer deliveryDay of 2 before SubscriptionPay is built from
        // it.
        payRequest = shadowOf(product).getNextStartedActivityForResult().intent.putExtra("deliveryDay", 2);
        Activity pay = Robolectric.buildActivity(SubscriptionPay.class, payRequest).setup().get();
        idle();
        backend.dropConnections(true);
        // The first proceed fails with connections dropped. The second, after they are restored,
        // must still place the order.
        click(pay, R.id.ssp_proceed_btn);
        idle();
        backend.dropConnections(false);
        click(pay, R.id.ssp_proceed_btn);
        placed(product, pay);
    }

    @Test
    public void subscribingAsksForALoginAnAddressAndAConnection() {
        Activity product = subscribe();
        click(product, R.id.sp_submit_btn);
        // Submitting before login opens the login screen instead of SubscriptionPay.
        assertEquals(MobileActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());

        AppHost.login();
        Activity pay = pay(product);
        click(pay, R.id.ssp_proceed_btn);
        // No address() call has been made in this test, so proceed stops at the address check.
        assertEquals("Please update address before process order.", ShadowToast.getTextOfLatestToast());
        assertEquals(AddressList.class.getName(), shadowOf(pay).getNextStartedActivityForResult().intent.getComponent().getClassName());

        backend.dropConnections(true);
        ShadowToast.reset();
        // With connections dropped, building SubscriptionPay fails to load the wallet and shows
        // the retry toast.
        pay(subscribe());
        assertEquals("Please try later", ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void orderHistoryOpensTheInvoiceOfAnOrder() throws Exception {
        AppHost.login();
        synchronized (backend) { // the stand-in answers no one while its lock is held: the reply stays in flight
            ActivityController<OrderHistory> rotated = Robolectric.buildActivity(OrderHistory.class).setup();
            android.app.Dialog loading = getLatestDialog();
            // The activity is destroyed while its reply is still pending, and its progress dialog
            // must be dismissed by then.
            rotated.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        Activity empty = start(OrderHistory.class);
        // The empty-history message is shown before any order exists; order() then seeds one
        // through the server.
        assertEquals("You have not placed any order yet.", dialogText(empty));

        order("1001");
        Activity orders = start(OrderHistory.class);
        RecyclerView rows = orders.findViewById(R.id.oh_order_rv);
        waitFor(() -> rows.getChildCount() > 0);
        assertTrue(texts(rows), texts(rows).contains("Shimla Apple-1kg X 2"));
        rows.getChildAt(0).findViewById(R.id.or_invoice_btn).performClick();
        Activity invoice = next(orders);
        assertTrue(invoice instanceof InvoiceDetail);
        waitFor(() -> !text(invoice, R.id.od_payment_type_tv).isEmpty());
        String shown = texts(invoice.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Order #1001") && shown.contains("Asha Rao") && shown.contains("Shimla Apple -1kg")
                && shown.contains("1Item,₹300") && shown.contains("COD"));
        // A cash-on-delivery order with no promotion shows zero charges.
        assertEquals("₹0|-₹0", shown(invoice, R.id.od_transaction_charge_tv, R.id.od_promotion_value_tv));
        click(invoice, R.id.od_trackbtn_ll);
        assertTrue(invoice.isFinishing());
    }


    @Test
    public void walletShowsItsBalancesAndUnpaidAddMoneyKeepsTheBalance() {
        AppHost.login();
        // Drawer position 8 opens the wallet.
        Activity wallet = drawer(home().get(), 8);
        assertTrue(wallet instanceof Wallet);
        RecyclerView rows = wallet.findViewById(R.id.wallet_list_rv);
        waitFor(() -> rows.getChildCount() > 0);
        String shown = texts(wallet.getWindow().getDecorView());
        assertTrue(shown, shown.contains("500.0") && shown.contains("Promotion balance: ₹1200")
                && shown.contains("Added into wallet bank transaction-id 8841002"));

        click(wallet, R.id.w_add_money_btn);
        // Adding money with the amount field empty is refused with a toast.
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        ((EditText) wallet.findViewById(R.id.w_add_balance_et)).setText("250");
        click(wallet, R.id.w_add_money_btn);
        getLatestDialog().findViewById(R.id.pm_add_balance_btn).performClick();
        // The paid switch is false, so the payment comes back unpaid. The balance stays 500.0 and
        // the typed 250 is kept in the field.
        payment(wallet);
        assertEquals("500.0", text(wallet, R.id.w_rupees_balance_tv));
        assertEquals("250", text(wallet, R.id.w_add_balance_et));

        click(wallet, R.id.w_add_money_btn);
        getLatestDialog().findViewById(R.id.pm_add_balance_btn).performClick();
        waitFor(() -> shadowOf(wallet).peekNextStartedActivityForResult() != null);
        // A successful net-banking response built by hand and returned as the payment result.
        String netBanking = "{\"result\":{\"paymentId\":\"77\",\"txnid\":\"NB77\",\"amount\":\"250\",\"bank_ref_num\":\"8841003\","
                + "\"bankcode\":\"SBIB\",\"payuMoneyId\":\"77\",\"net_amount_debit\":\"250\"}}";
        shadowOf(wallet).receiveResult(shadowOf(wallet).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE,
                        new TransactionResponse(TransactionResponse.TransactionStatus.SUCCESSFUL, netBanking, null)));
        // 500 + 250 = 750, shown once the server confirms the top-up.
        waitFor(() -> "750.0".equals(text(wallet, R.id.w_rupees_balance_tv)));

        backend.dropConnections(true);
        start(Wallet.class);
        // Reopening the wallet without a connection shows the retry toast.
        waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareAndEarnShowsTheCodeAndEarningsAndShares() {
        AppHost.login();
        Activity share = drawer(home().get(), 10);
        assertTrue(share instanceof ShareEarn);
        idle();
        // The referral earnings and code are shown after the loading dialog closes.
        assertEquals("₹0", text(share, R.id.my_refral__account_value_et));
        assertEquals("ASHA1", text(share, R.id.my_refral__code));
        click(share, R.id.my_share_now_btn);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share-now opens a chooser that wraps an ACTION_SEND whose text carries the referral
        // code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("referral code ASHA1"));

        backend.dropConnections(true);
        start(ShareEarn.class);
        waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void shoppingListAddsThePickedOptionToTheCartAndOpensDetails() throws Exception {
        AppHost.login();
        HomeActivity home = home().get();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Position 2 shows the shopping list inside the home screen, not in a new activity. With
        // no orders yet it shows the empty-list dialog.
        drawer.performItemClick(null, 2, 2);
        assertEquals("Your shopping list is empty. Products you order will show here.", dialogText(home));

        order("1001");
        drawer.performItemClick(null, 2, 2);
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.sl_productlist_rv)).getChildCount() > 0);
        RecyclerView grid = home.findViewById(R.id.sl_productlist_rv);
        grid.getChildAt(0).findViewById(R.id.rpl_option_btn).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the second option of the first listed product; its price ₹142.0 then shows in the
        // grid.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(1));
        waitFor(() -> texts(grid).contains("₹142.0"));
        grid.getChildAt(0).findViewById(R.id.rpl_produclist_tvAddtoCart).performClick();
        assertEquals("Cart Updated.", ShadowToast.getTextOfLatestToast());
        // Adding to the cart stores quantity 1 in CartHandler for product 1001.
        assertEquals(1, CartHandler.getInstance(home).quantityIfProduct("1001", 1));

        grid.getChildAt(0).findViewById(R.id.rpl_productlist_tvName).performClick();
        assertTrue(next(home) instanceof ProductDetails);
    }


    @Test
    public void profileShowsSavesNameAndEmailAndChangesThePassword() throws Exception {
        AppHost.login();
        // The name and email are changed on the server first, so the profile must show the
        // server's values and not cached ones.
        post("webservice/update_profile.php", "user_id", "1", "access_token", "0fabf4db4fc9e28984e52b5d08b5f9df",
                "name", "Asha R", "email", "asha.rao@example.com");
        ActivityController<HomeActivity> home = home();
        home.get().findViewById(R.id.profile_leftlayout).performClick();
        Activity profile = next(home.get());
        assertTrue(profile instanceof MyProfile);
        idle();
        assertEquals("Asha R|asha.rao@example.com|9876543210", shown(profile, R.id.mp_name_et, R.id.mp_email_et,
                R.id.mp_mobile_tv));

        type(profile, R.id.mp_name_et, "Asha Rao Shetty");
        click(profile, R.id.mp_update_btn);
        assertEquals("Profile updated successfully.", dialogText(profile));
        // Pausing and resuming home makes it show the name just saved from the profile.
        home.pause().resume();
        assertEquals("Asha Rao Shetty", text(home.get(), R.id.hh_username_tv));

        type(profile, R.id.mp_old_password_et, "secret12");
        type(profile, R.id.mp_new_password_et, "secret34");
        click(profile, R.id.mp_change_password_btn);
        assertEquals("Password changed successfully.", dialogText(profile));
        // A successful password change clears the old-password field.
        assertEquals("", text(profile, R.id.mp_old_password_et));
    }

    @Test
    public void profileChecksItsInputAndShowsTheServersRefusalOrALostConnection() {
        AppHost.login();
        Activity profile = start(MyProfile.class);
        type(profile, R.id.mp_name_et, " ");
        click(profile, R.id.mp_update_btn);
        // A name of only a space counts as empty.
        assertEquals("Please enter your name", error(profile, R.id.mp_name_et));
        type(profile, R.id.mp_name_et, "Asha");
        type(profile, R.id.mp_email_et, "asha@");
        click(profile, R.id.mp_update_btn);
        assertEquals("Please enter valid email", error(profile, R.id.mp_email_et));
        click(profile, R.id.mp_change_password_btn);
        assertEquals("Please enter your current password", error(profile, R.id.mp_old_password_et));
        type(profile, R.id.mp_old_password_et, "wrong1");
        type(profile, R.id.mp_new_password_et, "abc");
        click(profile, R.id.mp_change_password_btn);
        assertEquals("Please enter password with minimum 6 character.", error(profile, R.id.mp_new_password_et));
        type(profile, R.id.mp_new_password_et, "secret34");
        click(profile, R.id.mp_change_password_btn);
        // The inputs pass local checks, so the refusal comes from the server's reply.
        assertEquals("Your current password is not correct.", dialogText(profile));

        backend.dropConnections(true);
        click(profile, R.id.mp_change_password_btn);
        waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void vacationSendsItsDatesAndAsksALoggedOutUserToLogIn() {
        // Logged out, the vacation screen finishes itself, shows a toast and opens the login
        // screen.
        Activity loggedOut = drawer(home().get(), 9);
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        assertTrue(loggedOut.isFinishing());
        assertEquals(MobileActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        AppHost.login();
        Activity vacation = drawer(home().get(), 9);
        click(vacation, R.id.v_submit_btn);
        assertEquals("Please select from date", ShadowToast.getTextOfLatestToast());
        LocalDate from = LocalDate.now().plusDays(3), to = from.plusDays(4);
        date(vacation, R.id.v_from_date_tv, from);
        click(vacation, R.id.v_submit_btn);
        assertEquals("Please select to date", ShadowToast.getTextOfLatestToast());
        date(vacation, R.id.v_to_date_tv, to);
        // The from date is moved one day past the to date to trigger the ordering check. It is
        // restored below.
        date(vacation, R.id.v_from_date_tv, to.plusDays(1));
        click(vacation, R.id.v_submit_btn);
        assertEquals("To date must not be before from date", ShadowToast.getTextOfLatestToast());
        date(vacation, R.id.v_from_date_tv, from);
        click(vacation, R.id.v_submit_btn);
        assertEquals("Deliveries paused from " + from + " to " + to + ".", dialogText(vacation));

        backend.dropConnections(true);
        click(vacation, R.id.v_submit_btn);
        waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void supportShowsTheContactsAndDials() {
        Activity support = drawer(home().get(), 3);
        assertEquals("9876543210", text(support, R.id.sp_phone_tv));
        click(support, R.id.sp_call_ll);
        Intent dial = shadowOf(support).getNextStartedActivity();
        // Calling opens the dialer with the support number and does not place the call.
        assertEquals(Intent.ACTION_DIAL + " tel:9876543210", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void orderAndOrderDetailsOpenAndClose() {
        Activity order = start(Order.class);
        click(order, R.id.order_orderid_tv);
        Activity details = next(order);
        assertTrue(details instanceof OrderDetails);
        click(details, R.id.or_close_iv);
        assertTrue(details.isFinishing());
        click(order, R.id.or_close_iv);
        assertTrue(order.isFinishing());
    }


    /**
     * Runs the full create, start and resume lifecycle with no intent extras.
     */
    private static Activity start(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Accepts an Activity or a View, so buttons inside a sheet's view can be clicked the same way.
     */
    private static void click(Object view, int id) {
        (view instanceof Activity ? ((Activity) view).findViewById(id) : ((View) view).findViewById(id)).performClick();
    }

    /** The texts of these views, joined with "|". */
    private static String shown(Activity activity, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // No separator before the first value: "2" and "3 DELIVERIES" give "2|3 DELIVERIES".
            out.append(out.length() == 0 ? "" : "|").append(text(activity, id));
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** The message of the latest dialog, once a reply has shown one. */
    private static String dialogText(Activity activity) {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded. Otherwise a loading
        // dialog would be taken for the reply.
        waitFor(() -> getLatestDialog() instanceof android.app.AlertDialog
                && !(getLatestDialog() instanceof ProgressDialog) && getLatestDialog().isShowing());
        return shadowOf((android.app.AlertDialog) getLatestDialog()).getMessage().toString();
    }

    /** The home screen as Splash starts it, with an active saved address. */
    private static ActivityController<HomeActivity> home() {
        // HomeActivity needs the active address in the cart store before it starts.
        address();
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
    }

    /**
     * Index 2 on the drawer is shown in place and starts no activity, so it is not opened through
     * this helper.
     */
    private static Activity drawer(HomeActivity home, int position) {
        ((ListView) home.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        return next(home);
    }

    private static void address() {
        AddressBean address = new AddressBean();
        address.address1 = "12 Church Street";
        address.address2 = "MG Road";
        address.city = "Bengaluru";
        address.pincode = "560001";
        address.saveAs = "Home";
        address.latLng = "12.9756,77.6050";
        // Marked active, so screens that need an active delivery address find this one.
        address.isActive = true;
        CartHandler.getInstance(RuntimeEnvironment.getApplication()).addAddress(address);
    }

    /** SubscriptionProduct as the product grid opens it: Daily Dairy, its milk, Toned Milk with its 1000ml option picked. */
    private static Activity subscribeFromTheGrid() {
        HomeActivity home = home().get();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.vl_vendor_rv)).getChildCount() > 1);
        ((RecyclerView) home.findViewById(R.id.vl_vendor_rv)).getChildAt(1).performClick();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.home_category_gv)).getChildCount() > 0);
        ((RecyclerView) home.findViewById(R.id.home_category_gv)).getChildAt(0).performClick();
        waitFor(() -> home.findViewById(R.id.fcp_product_rv) != null && texts(home.findViewById(R.id.fcp_product_rv)).startsWith("Toned Milk"));
        RecyclerView products = home.findViewById(R.id.fcp_product_rv);
        products.getChildAt(0).findViewById(R.id.rpl_option_btn).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 1 is the product's second option, which gives the 1000ml pack.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(1));
        products.getChildAt(0).findViewById(R.id.rpl_productlist_tvName).performClick();
        return next(home);
    }

    /** SubscriptionProduct as SearchProduct opens it for Toned Milk with its 1000ml option picked. */
    private static Activity subscribe() {
        // salePrice 50 is the price that later totals are based on, and vendorId 15 is the vendor
        // checked on the invoice.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionProduct.class)
                .putExtra("productId", "1501").putExtra("productName", "Toned Milk").putExtra("subCategoryName", "Milk")
                .putExtra("salePrice", "50").putExtra("serverImage", "").putExtra("thumbImageUrl", "").putExtra("unit", "ml")
                .putExtra("discount", "0").putExtra("discountType", "percent").putExtra("discountedPrice", 50.0)
                .putExtra("discountAmount", 0).putExtra("deliveryTime", "3").putExtra("catId", "25")
                .putExtra("categoryName", "Dairy, Bakery & Eggs").putExtra("subCategoryId", "209").putExtra("deliveryCharge", "20")
                .putExtra("vendorId", "15").putExtra("optionName", "choice_2").putExtra("deliveryDay", "2")
                .putExtra("timeslot", "6am-12pm").putExtra("freeDeliveryOnAbove", "200").putExtra("optionsArray", "[\"500\",\"1000\"]")
                .putExtra("selectedValue", "26").putExtra("selectedPosition", 1).putExtra("valueArray", "[\"26\",\"50\"]")
                .putExtra("stock", 400).putExtra("qtyArray", "[200,200]");
        return Robolectric.buildActivity(SubscriptionProduct.class, intent).setup().get();
    }

    /**
     * The sheet is shown as a DialogFragment, so its views are reached through the fragment's
     * view.
     */
    private static View sheet(Activity activity, String tag) {
        waitFor(() -> ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Submits the subscription and opens SubscriptionPay once its wallet and promotional credit are in. */
    private static Activity pay(Activity product) {
        click(product, R.id.sp_submit_btn);
        // Stored statically so placed() can return the result to SubscriptionProduct under this
        // intent.
        payRequest = shadowOf(product).getNextStartedActivityForResult().intent;
        Activity pay = Robolectric.buildActivity(SubscriptionPay.class, payRequest).setup().get();
        // Returns only after the loading dialog for the wallet and credit request has closed.
        idle();
        return pay;
    }

    /** The payment stand-in takes the request and hands its answer back. */
    private static void payment(Activity caller) {
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        Activity payu = Robolectric.buildActivity(PayUmoneyStubActivity.class, request.intent).setup().get();
        // The payment activity decides its result in setup, so its result code and intent are
        // forwarded to the caller.
        shadowOf(caller).receiveResult(request.intent, shadowOf(payu).getResultCode(), shadowOf(payu).getResultIntent());
    }

    /** The order is placed: OK on the success dialog closes SubscriptionPay and SubscriptionProduct. */
    private static void placed(Activity product, Activity pay) {
        waitFor(() -> getLatestDialog() instanceof AlertDialog
                && getLatestDialog().isShowing() && texts(getLatestDialog().getWindow().getDecorView())
                .contains("has been placed successfully"));
        ((AlertDialog) getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pay::isFinishing);
        // Robolectric does not deliver the result by itself, so it is forwarded to the product
        // screen, which must finish on it.
        shadowOf(product).receiveResult(payRequest, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertTrue(product.isFinishing());
    }

    /** Waits until the progress dialog the latest request showed is gone. */
    private static void idle() {
        // Assumes a dialog has been shown; it passes once the most recent one is hidden.
        waitFor(() -> !getLatestDialog().isShowing());
    }

    private static void date(Activity activity, int id, LocalDate date) {
        activity.findViewById(id).performClick();
        waitFor(() -> getLatestDialog() instanceof DatePickerDialog && getLatestDialog().isShowing());
        DatePickerDialog dialog = (DatePickerDialog) getLatestDialog();
        // DatePickerDialog months are zero-based, so March (3) is sent as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close, so the picked date has reached the screen before the next
        // step.
        waitFor(() -> !dialog.isShowing());
    }

    /** Places a cash-on-delivery order of two 1kg Shimla Apples for Asha, as ProcessToPay sends it. */
    private void order(String productId) throws Exception {
        JSONArray items = new JSONArray().put(new JSONObject().put("id", productId).put("qty", 2).put("name", "Shimla Apple")
                .put("option", new JSONObject().put("choice_2", new JSONObject().put("title", "Option").put("value", "1kg")).toString())
                .put("price", 150).put("shipping", "0").put("tax", 0).put("coupon", "").put("discount", "0").put("categoryId", "23")
                .put("subtotal", 300));
        JSONObject address = new JSONObject().put("firstname", "Asha Rao").put("lastname", "").put("address1", "12 Church Street")
                .put("address2", "MG Road,560001,Bengaluru").put("zip", "560001").put("payment_type", "cash_on_delivery");
        // Sent as cash on delivery, so the order is placed without any payment step.
        post("webservices/checkout/check_out", "buyer", "1", "product_details", items.toString(), "shipping_address",
                address.toString(), "payment_type", "cash_on_delivery", "grand_total", "300.0", "final_total", "300.0",
                "wallet_used", "0", "shipping", "0", "delivery_type", "1", "delivery_time", "6AM-8AM");
    }

    private JSONObject invoice(String saleId) throws Exception {
        // Returns only the info object of the invoice reply.
        return post("webservice/getInvoiceById.php", "user_id", "1", "access_token", "0fabf4db4fc9e28984e52b5d08b5f9df",
                "saleId", saleId).getJSONObject("info");
    }

    private JSONObject post(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // params alternate names and values, so the array length must be even. Values are
        // URL-encoded and names are not: ("saleId", "1 2") gives "saleId=1+2".
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.hostname() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes the whole response body one token, which is parsed as a single
        // JSON object.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
