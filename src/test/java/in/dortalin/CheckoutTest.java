/*
 * Exercises the app's cart, checkout, coupon, delivery-slot, payment and address screens under
 * Robolectric against the ShopBackend that AppHost supplies, checking both what each screen shows
 * and what order the backend records. Most tests seed CartHandler directly through put, bean and
 * address, then build or launch activities and click their views. A screen started for a result is
 * built by hand from the captured intent, and its result is passed back with
 * shadowOf(...).receiveResult. Replies are awaited through AppHost.waitFor, which helpers such as
 * rows, ready, dialog and see wrap. Placed orders are read back from the invoice endpoint by the
 * sale number that the success dialog shows.
 */
package in.dortalin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.payumoney.sdkui.ui.activities.PayUmoneyStubActivity;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import in.dortalin.activity.checkout.Cart;
import in.dortalin.activity.checkout.CheckoutVendor;
import in.dortalin.activity.checkout.ProcessToPay;
import in.dortalin.activity.checkout.ScheduleDelivery;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.activity.product.CoponList;
import in.dortalin.activity.profile.AddressList;
import in.dortalin.beans.AddressBean;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.CartHandler;
import in.dortalin.util.PrefMgmt;
import stub.backend.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart, checkout and address jobs, each from where the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Access tokens that order() sends with invoice lookups. The first goes with user id "1" in
     * tests that call AppHost.login(), and the second goes with user id "2", which the
     * cash-on-delivery test sets through PrefMgmt.setUser.
     */
    private static final String ASHA = "0f1e2d3c4b5a69788796a5b4c3d2e1f0", RAVI = "a1b2c3d4e5f60718293a4b5c6d7e8f90";

    /**
     * The Robolectric application context, used for CartHandler, PrefMgmt and the intents these
     * tests build.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private CartHandler cart;
    private ShopBackend backend;

    /**
     * Runs before every test and fetches both handles again, so each test works on whatever
     * AppHost.backend() and CartHandler.getInstance return for the current application.
     */
    @Before
    public void setUp() {
        backend = AppHost.backend();
        cart = CartHandler.getInstance(app);
    }

    /**
     * Runs without logging in, so choosing a vendor at the end leads to MobileActivity instead of
     * checkout.
     */
    @Test
    public void theCartIconOpensCheckoutWithEachVendorsSubtotal() {
        address("Office", "12 Church Street", "12.9756,77.6050", true);
        Activity home = AppHost.launch();
        home.findViewById(R.id.th_cart_iv).performClick();
        // The icon is tapped before anything is added, so this toast is the empty-cart branch.
        assertEquals("Your cart is empty", ShadowToast.getTextOfLatestToast());

        // Drills into the first vendor, the first category and the first product, and adds that
        // product through the screen's own add-to-cart view.
        rows(home, R.id.vl_vendor_rv).getChildAt(0).performClick();
        rows(home, R.id.home_category_gv).getChildAt(0).performClick();
        rows(home, R.id.fcp_product_rv).getChildAt(0).findViewById(R.id.rpl_produclist_tvAddtoCart).performClick();
        assertEquals("Cart Updated.", ShadowToast.getTextOfLatestToast());
        // The vendor list shows two rows: ₹110.0 is Salted Butter at 55 × 2, and ₹80.0 is the
        // product added through the screens.
        put("15", "1504", "Salted Butter", "55", 40, 2);
        home.findViewById(R.id.th_cart_iv).performClick();

        // The activity the cart icon started, which holds the per-vendor list.
        Activity vendors = AppHost.next(home);
        RecyclerView list = rows(vendors, R.id.cv_vendorlist_rv);
        assertEquals("₹80.0\nItems \n(1)\n>\n₹110.0\nItems \n(1)\n>\n", AppHost.texts(list));
        list.getChildAt(0).findViewById(R.id.cv_vendor_rl).performClick();
        assertTrue(AppHost.next(vendors) instanceof MobileActivity);
    }

    /**
     * Bill trace for vendor 12: chips 20 × 2 plus bread 45 gives 85. Delivery is 30 because 85 is
     * under the free-delivery mark of 300. The 115 total is covered by 100 of promotional credit
     * and 15 of wallet, so nothing is left to pay.
     */
    @Test
    public void checkoutOfOneVendorShowsTheBillAndChangesAndRemovesItems() {
        AppHost.login();
        address("Office", "12 Church Street", "12.9756,77.6050", true);
        put("12", "1015", "Potato Chips", "20", 3, 2);
        put("12", "1005", "Brown Bread", "45", 20, 1);
        ActivityController<CheckoutVendor> vendors = Robolectric.buildActivity(CheckoutVendor.class).setup();
        rows(vendors.get(), R.id.cv_vendorlist_rv).getChildAt(0).findViewById(R.id.cv_vendor_rl).performClick();
        Activity pay = AppHost.next(vendors.get());
        RecyclerView items = ready(pay);
        assertEquals("Deliver to Office", text(pay, R.id.ptp_delivery_address_tv));
        see(() -> bill(pay), "85.0|0|30.0|15.0|100.0|0.0");
        TextView price = items.getChildAt(0).findViewById(R.id.cart_product_cost_tv);
        // The discount is "0", so the price is not struck through.
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // Chips go to 3, giving 60 + 45 = 105. With delivery that is 135, which is paid by 100 of
        // promotion and 35 of wallet.
        items.getChildAt(0).findViewById(R.id.cart_plus_tv).performClick();
        see(() -> bill(pay), "105.0|0|30.0|35.0|100.0|0.0");
        // Stock for the chips is 3, so a fourth unit is refused with this toast and the bill stays
        // as it was.
        items.getChildAt(0).findViewById(R.id.cart_plus_tv).performClick();
        assertEquals("Please select max quantity:3 Or try with another vendor.", ShadowToast.getTextOfLatestToast());

        // Bread is at quantity 1, so minus asks to delete the row instead of going to 0. The bill
        // then becomes 60 + 30 = 90, fully taken by the promotion, with 0.0 from the wallet.
        items.getChildAt(1).findViewById(R.id.cart_minus_tv).performClick();
        tap(dialog("Are you sure, You wanted to delete this item from cart"), "yes");
        see(() -> bill(pay), "60.0|0|30.0|0.0|90.0|0.0");
        assertFalse(AppHost.texts(items).contains("Brown Bread"));

        // The chips go from 3 to 2 to 1, and the third tap raises the delete prompt.
        for (int i = 0; i < 3; i++) {
            items.getChildAt(0).findViewById(R.id.cart_minus_tv).performClick();
        }
        tap(dialog("Are you sure, You wanted to delete this item from cart"), "yes");
        // Removing the last row of vendor 12 closes checkout.
        assertTrue(pay.isFinishing());
        assertTrue(cart.getItemByVendor("12").isEmpty());
        // Resuming the vendor list with no vendor left in the cart makes it finish as well.
        vendors.pause().resume();
        assertTrue(vendors.get().isFinishing());
    }

    /**
     * Three additions of one product with two options: option 0 ×1, option 1 ×3, then option 0 ×1
     * again. The matching option merges to give "0x2,1x3", while the other option keeps its own
     * row.
     */
    @Test
    public void eachOptionOfAProductKeepsItsOwnRowThroughCheckout() throws Exception {
        AppHost.login();
        address("Office", "12 Church Street", "12.9756,77.6050", true);
        for (int[] add : new int[][]{{0, 1}, {1, 3}, {0, 1}}) {
            ProductBean rice = bean("12", "1009", "Basmati Rice", add[0] == 0 ? "110" : "520", 40, add[1]);
            // The option list is set again on each bean. Only selectedPosition differs between
            // rows, and the price follows it (110 or 520).
            rice.optionsArray = new JSONArray("[\"1\",\"5\"]");
            rice.selectedPosition = add[0];
            cart.addCart(rice);
        }
        assertEquals("0x2,1x3", options());
        ProcessToPay pay = pay("12");
        RecyclerView items = ready(pay);
        // Plus on row 1 touches only the option-1 row, taking it from 3 to 4.
        items.getChildAt(1).findViewById(R.id.cart_plus_tv).performClick();
        assertEquals("0x2,1x4", options());
        // Row 0 goes from 2 to 1, then the second tap asks to delete it. Only the option-0 row is
        // removed.
        items.getChildAt(0).findViewById(R.id.cart_minus_tv).performClick();
        items.getChildAt(0).findViewById(R.id.cart_minus_tv).performClick();
        tap(dialog("Are you sure, You wanted to delete this item from cart"), "yes");
        assertEquals("1x4", options());
    }

    /**
     * getAllCartitems(true) returns the wishlist rows. The count is looked up by product id and
     * the catId "29" that bean() always sets.
     */
    @Test
    public void theWishlistKeepsAndCountsItsProducts() {
        cart.addWishList(bean("12", "1005", "Brown Bread", "45", 20, 1));
        assertEquals("Brown Bread", cart.getAllCartitems(true).get(0).productName);
        assertEquals(1, cart.getWishlistCount("1005", "29"));
    }

    /**
     * Vendor 15's terms from bean() are deliveryTime "3" and timeslot 6am-12pm. The page therefore
     * offers two three-hour slots, 6AM-9AM and 9AM-12PM, each priced at the vendor's ₹20 charge.
     */
    @Test
    public void aScheduledDeliveryTakesTheChosenSlotIntoTheOrder() throws Exception {
        AppHost.login();
        address("Office", "12 Church Street", "12.9756,77.6050", true);
        put("15", "1504", "Salted Butter", "55", 40, 4);
        ProcessToPay pay = pay("15");
        // Shows "---" until a slot is chosen.
        assertEquals("---", text(pay, R.id.ptp_deliveryhour_tv));
        // With no slot chosen, proceeding starts ScheduleDelivery for a result instead of placing
        // the order.
        pay.findViewById(R.id.ptp_proceed_btn).performClick();

        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
        Activity schedule = Robolectric.buildActivity(ScheduleDelivery.class, request).setup().get();
        RecyclerView slots = rows(schedule, R.id.sd_today_rv);
        assertEquals("Tomorrow\n6AM-9AM\n₹20\n9AM-12PM\n₹20\n", AppHost.texts(slots));
        assertFalse(schedule.findViewById(R.id.sd_today_txt).isShown());
        schedule.findViewById(R.id.sd_deliverytime_btn).performClick();
        // Confirming before any radio is picked is refused with a toast and the page stays open.
        assertEquals("Please select delivery time!.", ShadowToast.getTextOfLatestToast());
        // Picks the second slot, 9AM-12PM, which the order below must carry.
        slots.getChildAt(1).findViewById(R.id.sdr_active_rb).performClick();
        schedule.findViewById(R.id.sd_deliverytime_btn).performClick();
        assertTrue(schedule.isFinishing());
        // Hands the slot back to checkout so the next proceed places the order.
        shadowOf(pay).receiveResult(request, shadowOf(schedule).getResultCode(), shadowOf(schedule).getResultIntent());

        pay.findViewById(R.id.ptp_proceed_btn).performClick();
        // The backend's record is checked under its own key names: the slot text in deliveryime
        // and tomorrow's date in delivaryDatetime.
        JSONObject order = order(dialog("has been placed successfully"), "1", ASHA);
        assertEquals("wallet", order.getString("payment_type"));
        assertEquals("9AM-12PM", order.getString("deliveryime"));
        assertEquals(LocalDate.now().plusDays(1).toString(), order.getString("delivaryDatetime"));

        // A vendor with no slot length gets one-hour slots.
        request.putExtra("deliveryTime", "").putExtra("timeslot", "7am-9pm");
        // The page is built again from the edited intent. 7am-9pm holds more than two slots, so
        // only its start is compared.
        slots = rows(Robolectric.buildActivity(ScheduleDelivery.class, request).setup().get(), R.id.sd_today_rv);
        assertTrue(AppHost.texts(slots).startsWith("Tomorrow\n7AM-8AM\n₹20\n8AM-9AM\n"));
    }

    /**
     * Coffee 180 × 2 = 360 reaches the 300 mark, so delivery is 0.0. The 360 is paid by 100 of
     * promotion and 260 of wallet.
     */
    @Test
    public void couponsAreListedAndAppliedAndARefusedCodeShowsWhy() {
        AppHost.login();
        address("Office", "12 Church Street", "12.9756,77.6050", true);
        put("12", "1008", "Filter Coffee", "180", 25, 2);
        ProcessToPay pay = pay("12");
        see(() -> bill(pay), "360.0|0|0.0|260.0|100.0|0.0");
        pay.findViewById(R.id.ptp_apply_coupon_forward_iv).performClick();

        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
        Activity coupons = Robolectric.buildActivity(CoponList.class, request).setup().get();
        RecyclerView list = rows(coupons, R.id.couponList_rv);
        // The typed code is answered with an expired-coupon dialog and is not applied.
        assertEquals("WELCOME10\n10% off on your order\nApply\nFLAT50\nFlat 50 off above 300\nApply\n", AppHost.texts(list));
        ((EditText) coupons.findViewById(R.id.ac_coupon_code_et)).setText("DIWALI5");
        coupons.findViewById(R.id.ac_apply_btn).performClick();
        dialog("This coupon has expired.").dismiss();

        // Applying FLAT50 from row 1 closes the list with its result. The bill then takes 50 off,
        // so the wallet share drops from 260 to 210 while the promotion stays at 100.
        list.getChildAt(1).findViewById(R.id.cr_apply_btn).performClick();
        AppHost.waitFor(coupons::isFinishing);
        shadowOf(pay).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("FLAT50 Applied", text(pay, R.id.ptp_coupon_applied_tv));
        assertEquals("360.0|50|0.0|210.0|100.0|0.0", bill(pay));
    }

    @Test
    public void cashOnDeliveryAndAnUnpaidOnlineOrderEmptyThatVendorsCart() throws Exception {
        // User id "2" with the second token. As the bill below shows, this user gets no wallet or
        // promotion.
        PrefMgmt.getInstance(app).setUser("Ravi Kumar", "ravi@example.com", "9123456780", "2", RAVI, "RAVI2");
        address("Home", "4 Park Lane", "12.9756,77.6050", true);
        put("12", "1015", "Potato Chips", "20", 3, 3);
        put("15", "1504", "Salted Butter", "55", 40, 1);
        ProcessToPay pay = pay("12");
        // Chips 20 × 3 = 60 plus 30 delivery. The promotion row is hidden and the wallet is 0.0,
        // so all 90 is to pay.
        see(() -> bill(pay), "60.0|0|30.0|0.0|0.0|90.0");
        pay.findViewById(R.id.ptp_proceed_btn).performClick();
        Dialog done = dialog("has been placed successfully");
        JSONObject order = order(done, "2", RAVI);
        assertEquals("cash_on_delivery", order.getString("payment_type"));
        assertEquals("cash_on_delivery", order.getJSONObject("shipping_address").getString("payment_type"));
        // Only vendor 12 appears, marked due, because checkout covers one vendor at a time.
        assertEquals("[{\"vendor\":\"12\",\"status\":\"due\"}]", order.getJSONArray("payment_status").toString());
        tap(done, "OK");
        assertTrue(pay.isFinishing());
        assertTrue(cart.getItemByVendor("12").isEmpty());
        // Vendor 15's row is untouched by vendor 12's order.
        assertEquals(1, cart.getItemByVendor("15").size());

        put("12", "1005", "Brown Bread", "45", 20, 1);
        ProcessToPay online = pay("12");
        online.findViewById(R.id.ptp_online_rb).performClick();
        online.findViewById(R.id.ptp_proceed_btn).performClick();
        // No paid answer is set here, so the payment screen returns unpaid. After the notice, the
        // order is still placed, as cash on delivery.
        payU(online);
        tap(dialog("Your payment not completed due to some reason"), "OK");
        order = order(dialog("has been placed successfully"), "2", RAVI);
        assertEquals("cash_on_delivery", order.getString("payment_type"));
        assertTrue(cart.getItemByVendor("12").isEmpty());

        // The stand-in refuses what its stock no longer holds, and the cart stays.
        put("12", "1015", "Potato Chips", "20", 3, 1);
        // This test's first order took three Potato Chips, and the reply names 0 left. The row
        // stays in the cart.
        pay("12").findViewById(R.id.ptp_proceed_btn).performClick();
        AppHost.waitFor(() -> "Only 0 of Potato Chips left in stock.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cart.getItemByVendor("12").size());
    }

    @Test
    public void aPaidOnlineOrderWithWalletIsSentAsPaid() throws Exception {
        AppHost.login();
        address("Office", "12 Church Street", "12.9756,77.6050", true);
        put("12", "1017", "Steel Kadai", "650", 5, 1);
        ProcessToPay pay = pay("12");
        // 650 is above 300, so delivery is 0.0. The promotion of 100 and the wallet of 500 leave
        // 50, which the online payment covers.
        see(() -> bill(pay), "650.0|0|0.0|500.0|100.0|50.0");
        pay.findViewById(R.id.ptp_online_rb).performClick();
        // The paid answer is switched on only around this payment, and the finally block turns it
        // off again for the other tests.
        PayUmoneyFlowManager.answerPaidForTests(true);
        try {
            pay.findViewById(R.id.ptp_proceed_btn).performClick();
            payU(pay);
        } finally {
            PayUmoneyFlowManager.answerPaidForTests(false);
        }
        JSONObject order = order(dialog("has been placed successfully"), "1", ASHA);
        assertEquals("online+wallet", order.getString("payment_type"));
        // The two payment_type fields are checked as the backend stores them, and they differ in
        // form.
        assertEquals("wallet_+online", order.getJSONObject("shipping_address").getString("payment_type"));
        assertEquals("[{\"vendor\":\"12\",\"status\":\"paid\"}]", order.getJSONArray("payment_status").toString());
    }

    @Test
    public void theAddressListChoosesDeletesAndAddsAddressesForTheHomeScreen() {
        address("Office", "12 Church Street", "12.9756,77.6050", true);
        address("Fort", "3 Marine Lines", "18.9322,72.8351", false);
        Activity home = AppHost.launch();
        home.findViewById(R.id.tbh_location_ll).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<AddressList> controller = Robolectric.buildActivity(AddressList.class, request).setup();
        AddressList list = controller.get();
        RecyclerView rows = rows(list, R.id.al_address_rv);
        assertEquals("Office\n12 Church Street\nMG Road\nBengaluru - 560001,Karnataka\n"
                + "Fort\n3 Marine Lines\nMG Road\nBengaluru - 560001,Karnataka\n", AppHost.texts(rows));

        // Deleting the first row (Office) leaves only Fort.
        rows.getChildAt(0).findViewById(R.id.alr_delete_iv).performClick();
        AppHost.waitFor(() -> rows.getChildCount() == 1);
        list.findViewById(R.id.al_add_new_btn).performClick();
        Activity form = AppHost.next(list);
        fill(form, "12 Hosur Road", "Koramangala", "Bengaluru", "Karnataka", "560034", "Home");
        form.findViewById(R.id.ad_save_btn).performClick();
        AppHost.waitFor(form::isFinishing);
        // The list reloads on resume, showing Fort and the new Home, with the new address marked
        // active.
        controller.pause().resume();
        AppHost.waitFor(() -> rows.getChildCount() == 2);
        assertTrue(((android.widget.RadioButton) rows.getChildAt(1).findViewById(R.id.alr_active_rb)).isChecked());

        // Choosing Fort finishes the list with a result. The home screen shows its name and
        // reloads its content until Green Grocers appears.
        rows.getChildAt(0).findViewById(R.id.alr_active_rb).performClick();
        assertTrue(list.isFinishing());
        shadowOf(home).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("Fort", text(home, R.id.th_location_add_tv));
        AppHost.waitFor(() -> AppHost.texts(home.findViewById(R.id.content_frame)).contains("Green Grocers"));
    }

    @Test
    public void withNoAddressCheckoutAsksForOneAndTheFormChecksAndSavesIt() {
        AppHost.login();
        put("12", "1005", "Brown Bread", "45", 20, 1);
        ProcessToPay pay = pay("12");
        // With no saved address, proceeding shows a toast and opens AddressList for a result.
        pay.findViewById(R.id.ptp_proceed_btn).performClick();
        assertEquals("Please update address before process order.", ShadowToast.getTextOfLatestToast());
        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;
        ActivityController<AddressList> controller = Robolectric.buildActivity(AddressList.class, request).setup();
        controller.get().findViewById(R.id.al_add_new_btn).performClick();
        Activity form = AppHost.next(controller.get());

        // An empty form stops at the first field, house/flat no.
        form.findViewById(R.id.ad_save_btn).performClick();
        assertEquals("Please enter house/flat no.", ((EditText) form.findViewById(R.id.ad_address1_et)).getError().toString());
        // The pincode "5600" has four digits, so it fails the six-digit check before any lookup.
        fill(form, "7 Lake View", "Lake Road", "Atlantis", "Nowhere", "5600", "Home");
        form.findViewById(R.id.ad_save_btn).performClick();
        assertEquals("Please enter 6 digit valid pincode!", ((EditText) form.findViewById(R.id.ad_pincode_et)).getError().toString());
        ((EditText) form.findViewById(R.id.ad_pincode_et)).setText("999999");
        // Six digits, but the lookup finds no place, and a dialog says so.
        form.findViewById(R.id.ad_save_btn).performClick();
        dialog("No place found").dismiss();
        // Connections are dropped, so the next save fails with "Please try later" and does not
        // finish the form.
        backend.dropConnections(true);
        ((EditText) form.findViewById(R.id.ad_pincode_et)).setText("560001");
        form.findViewById(R.id.ad_save_btn).performClick();
        AppHost.waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
        backend.dropConnections(false);
        form.findViewById(R.id.ad_save_btn).performClick();
        AppHost.waitFor(form::isFinishing);
        // The saved coordinates come from the lookup of 560001 and are stored as 77.605, not the
        // 77.6050 form address() writes. The typed city Atlantis is kept, as the area text below
        // shows.
        assertEquals("12.9756,77.605", cart.getActiveAddress().latLng);

        controller.pause().resume();
        rows(controller.get(), R.id.al_address_rv).getChildAt(0).findViewById(R.id.alr_active_rb).performClick();
        shadowOf(pay).receiveResult(request, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        assertEquals("Deliver to Home", text(pay, R.id.ptp_delivery_address_tv));
        assertEquals("Atlantis", text(pay, R.id.ptp_area_tv));
    }

    @Test
    public void aLostConnectionShowsPleaseTryLaterAndPlacesNoOrder() {
        AppHost.login();
        address("Office", "12 Church Street", "12.9756,77.6050", true);
        put("12", "1005", "Brown Bread", "45", 20, 2);
        // Connections are dropped before checkout opens, so its wallet reply never arrives. The
        // bill shows bread 45 × 2 plus 30 delivery, with all 120 to pay.
        backend.dropConnections(true);
        ProcessToPay pay = pay("12");
        AppHost.waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
        see(() -> bill(pay), "90.0|0|30.0|0.0|0.0|120.0");

        pay.findViewById(R.id.ptp_apply_coupon_forward_iv).performClick();
        // Clears the earlier toast so each wait can only match a new one.
        ShadowToast.reset();
        Robolectric.buildActivity(CoponList.class, shadowOf(pay).getNextStartedActivityForResult().intent).setup();
        AppHost.waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));

        pay.findViewById(R.id.ptp_online_rb).performClick();
        ShadowToast.reset();
        pay.findViewById(R.id.ptp_proceed_btn).performClick();
        AppHost.waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
        // The failed proceed starts no payment screen and keeps the cart row.
        assertEquals(null, shadowOf(pay).getNextStartedActivityForResult());
        assertEquals(1, cart.getItemByVendor("12").size());
    }

    @Test
    public void theCartScreenListsAndEditsTheCart() {
        // Chips at 4.35 × 2 show as 8.7 in the row. The total is 8.70 + 55 = 63.70, formatted to
        // two places.
        put("12", "1015", "Potato Chips", "4.35", 3, 2);
        put("15", "1504", "Salted Butter", "55", 40, 1);
        Activity screen = Robolectric.buildActivity(Cart.class).setup().get();
        RecyclerView items = rows(screen, R.id.cart_recycler);
        assertEquals("(2 items ) :|Rs. 63.70", text(screen, R.id.no_of_item) + "|" + text(screen, R.id.total_price));
        assertTrue(AppHost.texts(items).contains("Potato Chips\n8.7\n"));

        // The second tap comes before the list is laid out again.
        items.getChildAt(1).findViewById(R.id.cart_plus_tv).performClick();
        items.getChildAt(1).findViewById(R.id.cart_plus_tv).performClick();
        assertEquals("Rs. 173.70", text(screen, R.id.total_price));
        assertEquals(3, cart.getItemByVendor("15").get(0).quantity);
        AppHost.waitFor(() -> true);

        // Row 0 is the chips. Deleting it leaves one item at 55 × 3 = 165.00.
        items.getChildAt(0).findViewById(R.id.cart_delete_iv).performClick();
        tap(dialog("Are you sure, You wanted to delete this item from cart"), "yes");
        assertEquals("(1 items ) :|Rs. 165.00", text(screen, R.id.no_of_item) + "|" + text(screen, R.id.total_price));
        assertTrue(cart.getItemByVendor("12").isEmpty());

        screen.findViewById(R.id.proceed).performClick();
        assertEquals(CheckoutVendor.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Clearing all empties the cart, shows the empty-cart view and hides proceed.
        screen.findViewById(R.id.clear_all).performClick();
        tap(dialog("Are you sure, You wanted to delete all items from Cart?"), "yes");
        assertTrue(cart.getAllCartitems(false).isEmpty());
        assertTrue(screen.findViewById(R.id.empty_cart).isShown());
        assertFalse(screen.findViewById(R.id.proceed).isShown());
        screen.findViewById(R.id.c_shopping).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** Saves an address as AddressActivity does (Bengaluru 560001 unless latLng says otherwise). */
    private void address(String saveAs, String line1, String latLng, boolean active) {
        AddressBean address = new AddressBean();
        address.saveAs = saveAs;
        address.address1 = line1;
        address.address2 = "MG Road";
        address.city = "Bengaluru";
        address.state = "Karnataka";
        address.pincode = "560001";
        address.latLng = latLng;
        address.isActive = active;
        cart.addAddress(address);
    }

    /** Adds a product without options to the cart as SubCategoryProduct does, with its vendor's delivery terms. */
    private void put(String vendor, String id, String name, String price, int stock, int quantity) {
        // Builds the product with bean() and adds it through CartHandler.addCart.
        cart.addCart(bean(vendor, id, name, price, stock, quantity));
    }

    /**
     * Shared by put() and the options test. The image URL is built from the backend's hostname and
     * the product id.
     */
    private ProductBean bean(String vendor, String id, String name, String price, int stock, int quantity) {
        ProductBean bean = new ProductBean();
        bean.productId = id;
        bean.productName = name;
        bean.salePrice = price;
        bean.selectedValue = price;
        bean.discount = "0";
        bean.discountType = "percent";
        bean.unit = "";
        bean.catId = "29";
        bean.subCategoryName = "Grocery";
        bean.serverImage = backend.hostname() + "uploads/product_image/product_" + id + "_1.jpg";
        bean.thumbImageUrl = bean.serverImage;
        bean.stock = stock;
        bean.quantity = quantity;
        bean.vendorId = vendor;
        // Vendor "12" gets a 2-hour slot length over 7am-9pm, free delivery above 300 and a charge
        // of 30. Any other vendor gets 3 hours over 6am-12pm, 200 and 20.
        boolean fresh = vendor.equals("12");
        bean.deliveryDay = fresh ? "1" : "2";
        bean.deliveryTime = fresh ? "2" : "3";
        bean.timeslot = fresh ? "7am-9pm" : "6am-12pm";
        bean.freeDeliveryOnAbove = fresh ? "300" : "200";
        bean.deliveryCharge = fresh ? "30" : "20";
        return bean;
    }

    /** Vendor 12's cart rows as option position x quantity. */
    private String options() {
        // Joined in cart order, so a row that is removed or moved changes the string.
        return cart.getItemByVendor("12").stream().map(b -> b.selectedPosition + "x" + b.quantity).collect(Collectors.joining(","));
    }

    /** Opens the checkout of one vendor as CheckoutVendor does and waits for its rows and wallet reply. */
    private ProcessToPay pay(String vendor) {
        // Passes only the vendorId extra.
        ProcessToPay pay = Robolectric.buildActivity(ProcessToPay.class,
                new Intent(app, ProcessToPay.class).putExtra("vendorId", vendor)).setup().get();
        ready(pay);
        return pay;
    }

    /**
     * Checkout counts as ready once its item list has rows and the latest dialog, if any, is no
     * longer showing. A dialog that stays open blocks this wait.
     */
    private static RecyclerView ready(Activity pay) {
        RecyclerView items = rows(pay, R.id.ptp_cartlist_rv);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return items;
    }

    /** The PayUmoney stand-in takes the payment request the checkout started and hands its answer back. */
    private static void payU(Activity caller) {
        // Peek leaves the started intent in place so that the next line can take it.
        AppHost.waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The payment activity's result code and intent are read straight after setup and
        // delivered to the caller.
        Activity payment = Robolectric.buildActivity(PayUmoneyStubActivity.class, request).setup().get();
        shadowOf(caller).receiveResult(request, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    /** Item total | coupon discount | delivery | wallet used | promotional credit (or "0.0" when hidden) | to pay. */
    private static String bill(Activity pay) {
        // A hidden promotion row reads as "0.0", so the string keeps six fields. For example, the
        // coupon test gives "360.0|50|0.0|210.0|100.0|0.0".
        String promotion = pay.findViewById(R.id.ptp_promotion_rl).isShown() ? text(pay, R.id.ptp_promotional_value_tv) : "0.0";
        return text(pay, R.id.ptp_item_total_value_tv) + "|" + text(pay, R.id.ptp_gst_value_tv) + "|"
                + text(pay, R.id.ptp_delivery_charge_value_tv) + "|" + text(pay, R.id.ptp_walet_value_tv) + "|" + promotion
                + "|" + text(pay, R.id.ptp_to_pay_value_tv);
    }

    private static void fill(Activity form, String line1, String line2, String city, String state, String pincode, String saveAs) {
        // Ids and values are matched by index, so both arrays must keep the same order.
        int[] ids = {R.id.ad_address1_et, R.id.ad_address2_et, R.id.ad_city_et, R.id.ad_state_et, R.id.ad_pincode_et, R.id.ad_saveas_et};
        String[] values = {line1, line2, city, state, pincode, saveAs};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** The order the success dialog names, as the stand-in's invoice reply holds it. */
    private JSONObject order(Dialog done, String userId, String token) throws Exception {
        // Takes the first "#" followed by digits in the dialog's text. For example, a dialog
        // reading "#57" is looked up with saleId=57.
        Matcher sale = Pattern.compile("#(\\d+)").matcher(AppHost.texts(done.getWindow().getDecorView()));
        assertTrue(sale.find());
        URL url = new URL(backend.hostname() + "webservice/getInvoiceById.php?user_id=" + userId + "&access_token=" + token
                + "&saleId=" + sale.group(1));
        // Reads the whole reply body as UTF-8 and returns its "info" object.
        return new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("info");
    }

    private static Dialog dialog(String text) {
        // Only the latest dialog is checked, so text in an earlier dialog still open behind it is
        // not matched.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view of the dialog that shows this text. */
    private static void tap(Dialog dialog, String label) {
        // Clicks the first view whose full text equals the label.
        View view = find(dialog.getWindow().getDecorView(), label);
        view.performClick();
        AppHost.waitFor(() -> true);
    }

    /**
     * Searches depth first, checking a view before its children and children in index order, and
     * returns null when nothing matches.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // The id must belong to a TextView or a subclass of it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(Activity activity, int id) {
        // Waits until the view exists and holds at least one child, so an empty list never
        // satisfies it.
        AppHost.waitFor(() -> activity.findViewById(id) != null && ((RecyclerView) activity.findViewById(id)).getChildCount() > 0);
        return activity.findViewById(id);
    }

    /** Waits until the screen shows what is expected, then compares, so a failure shows what it showed. */
    private static void see(Supplier<String> shown, String expected) {
        // If the wait ends in an AssertionError, the comparison is made again with assertEquals so
        // the failure shows the text that was on screen. Other errors pass through.
        try {
            AppHost.waitFor(() -> expected.equals(shown.get()));
        } catch (AssertionError e) {
            assertEquals(expected, shown.get());
        }
    }
}
