/*
 * Drives the app's home screen and catalogue under Robolectric against the test backend that
 * AppHost starts, then checks the visible texts, the cart, the dialogs and toasts, and which
 * activity gets started. Each test saves an active address (or types a pincode), launches the app
 * and walks from the store list to categories, products, details, search or the drawer, finding
 * views by the text they show. Backend replies arrive on the main looper, so most steps wait
 * through AppHost.waitFor until the expected text or row is there. Some tests reload the backend
 * with a broken catalogue or make it drop connections, to check the error dialogs and the "Please
 * try later" toast.
 */
package in.dortalin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import in.dortalin.activity.PinCode;
import in.dortalin.activity.checkout.CheckoutVendor;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.activity.product.CategoryList;
import in.dortalin.activity.product.ProductDetails;
import in.dortalin.activity.product.SubscriptionProduct;
import in.dortalin.activity.profile.AddressList;
import in.dortalin.beans.AddressBean;
import in.dortalin.beans.VendorBean;
import in.dortalin.expandable.grid.Item;
import in.dortalin.model.DataModel;
import in.dortalin.util.CartHandler;
import in.dortalin.util.PrefMgmt;
import stub.backend.ShopBackend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and the catalogue: stores, categories, products, details, search, pincode, drawer. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Latitude-longitude strings stored as an address's latLng; by the tests' expectations, the
     * first place has two stores, the second one store and the third none.
     */
    private static final String MG_ROAD = "12.9756,77.6050", FORT = "18.9322,72.8351", WHITEFIELD = "12.9698,77.7500";

    /**
     * Assigned afresh in setUp; tests use it to drop connections or to reload the backend's data.
     */
    private ShopBackend backend;

    @Before
    public void setUp() {
        // Clears the cart and login singletons and resets the backend's data, so each test starts
        // the same whatever ran before; it must run before any activity is built, because it sets
        // the host properties the app reads.
        backend = AppHost.backend();
    }

    @Test
    public void theVendorListShowsSlidesAndStoresAndATapOpensThatStore() {
        HomeActivity home = homeAt("Office", MG_ROAD);
        // rows waits until the list has at least one row, so the checks below see the loaded store
        // list, not an empty one.
        RecyclerView vendors = rows(home, R.id.vl_vendor_rv);

        String shown = shown(home);
        // Passing the whole screen text as the message prints everything shown when the check
        // fails.
        assertTrue(shown, shown.contains("2 store") && shown.contains("Fresh Basket") && shown.contains("2Hour")
                && shown.contains("Free Delivery on order above : ₹300") && shown.contains("Daily Dairy") && shown.contains("Next Day"));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vl_vendor_slide_vp)).getAdapter().getCount());
        tap(vendors, "Fresh Basket");
        // Tapping a store replaces the store list with that store's category grid; this store has
        // 10 tiles.
        assertEquals(10, rows(home, R.id.home_category_gv).getAdapter().getItemCount());
    }

    @Test
    public void theOnlyStoreOfAPlaceOpensAtOnce() {
        // With one store at this place, the home screen skips the store list and opens that store
        // directly.
        HomeActivity home = homeAt("Home", FORT);

        // Green Grocers sells in one category only, so its products open at once as well.
        rows(home, R.id.fcp_product_rv);
        String shown = shown(home);
        assertTrue(shown, shown.contains("Green Grocers Mumbai") && shown.contains("Alphonso Mango"));
    }

    @Test
    public void aPlaceWithoutStoresOffersANewAddress() {
        HomeActivity home = homeAt("Farm", WHITEFIELD);
        // The notice comes after the store reply, so the test polls until the latest dialog is an
        // AlertDialog.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sorry = (AlertDialog) ShadowDialog.getLatestDialog();

        String said = AppHost.texts(sorry.getWindow().getDecorView());
        assertTrue(said, said.contains("Sorry !") && said.contains("We don’t deliver to this location"));
        assertEquals("no store found.", text(home, R.id.vl_no_of_store_tv));
        // The positive button starts AddressList so another address can be chosen; the started
        // intent's class name shows it.
        press(sorry, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AddressList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoresCategoriesOpenTheTappedCategorysProducts() {
        HomeActivity home = homeAt("Office", MG_ROAD);
        tap(rows(home, R.id.vl_vendor_rv), "Daily Dairy");
        RecyclerView tiles = rows(home, R.id.home_category_gv);
        DiscreteScrollView slider = home.findViewById(R.id.product_picker1);

        assertEquals(2, tiles.getAdapter().getItemCount());
        // Waiting for the slider to fill makes sure the store's reply has been bound before tile 1
        // is clicked.
        AppHost.waitFor(() -> slider.getChildCount() > 0);
        tiles.getChildAt(1).performClick();
        until(home, "Salted Butter");
        assertEquals("Daily Dairy Farms", text(home, R.id.fcp_vendor_tv));
        assertEquals("Cheese & Butter", text(home, R.id.fcp_categoryname_tv));
        // highlighted picks the strip entry by its background colour, so this checks the tapped
        // category is also marked in the category strip.
        assertEquals("Cheese & Butter", highlighted(home.findViewById(R.id.cp_categoryList_rv)));
    }

    @Test
    public void aStoreLeftBeforeItsOnlyCategoryStaysLeftAndAGridItemOpensItsCategory() {
        HomeActivity home = homeAt("Office", MG_ROAD);
        rows(home, R.id.vl_vendor_rv);
        // Builds the store screen by hand for a store with a single category and an empty slider,
        // and pushes it on the back stack so back leaves it.
        FragmentManager fragments = home.getSupportFragmentManager();
        VendorBean grocers = new VendorBean();
        grocers.vendor_id = "21";
        grocers.slider = "[]";
        Bundle args = new Bundle();
        args.putSerializable("bean", grocers);
        CategoryList left = new CategoryList();
        left.setArguments(args);
        fragments.beginTransaction().replace(R.id.content_frame, left).addToBackStack(null).commit();
        // Runs the commit at once, so the fragment's views exist before the grid is looked up.
        fragments.executePendingTransactions();
        RecyclerView tiles = home.findViewById(R.id.home_category_gv);

        // Cancels the dialog that the fragment's loading left showing, so the back press below
        // reaches the activity.
        ShadowDialog.getLatestDialog().cancel();
        home.onBackPressed();
        // The popped fragment's reply still lands in its own grid; one tile there while the store
        // list is found again below shows the single-category shortcut did not pull the app back
        // into that store.
        AppHost.waitFor(() -> tiles.getAdapter().getItemCount() == 1);
        tap(rows(home, R.id.vl_vendor_rv), "Fresh Basket");
        rows(home, R.id.home_category_gv);
        ((CategoryList) fragments.findFragmentById(R.id.content_frame)).itemClicked(new Item(102, "Fresh Vegetables", "Fruits & Vegetables"));
        until(home, "Shimla Apple");
        assertEquals("Fruits & Vegetables", text(home, R.id.fcp_categoryname_tv));
        // A CategoryList without arguments has no store to load, so its grid stays empty;
        // commitNow applies it synchronously.
        fragments.beginTransaction().replace(R.id.content_frame, new CategoryList()).commitNow();
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.home_category_gv)).getAdapter().getItemCount());
    }

    @Test
    public void productsOfACategoryGoToTheCartWithinTheirStock() {
        // Opens the second category tile of the first store at the two-store place.
        HomeActivity home = productsOf(1);
        until(home, "Brown Bread");
        // A sub-category tap switches the products while the category strip keeps its selected
        // entry.
        tap(rows(home, R.id.cp_subcategoryList_rv), "Eggs");
        until(home, "Farm Eggs");
        assertEquals("Dairy, Bakery & Eggs", highlighted(home.findViewById(R.id.cp_categoryList_rv)));

        tap(rows(home, R.id.cp_categoryList_rv), "Fruits & Vegetables");
        until(home, "Robusta Banana");
        assertEquals("Fruits & Vegetables", highlighted(home.findViewById(R.id.cp_categoryList_rv)));
        // Each product row lists discount, name, price and discounted price a line each: ₹60 less
        // 10% gives ₹54.0.
        assertTrue(shown(home), shown(home).contains("10% OFF\nRobusta Banana\n₹60\n₹54.0"));
        RecyclerView products = home.findViewById(R.id.fcp_product_rv);
        row(products, "Shimla Apple").findViewById(R.id.rpl_option_btn).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // Chooses the popup's second option, which changes the row's price, discount and unit.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(1));
        until(home, "5% OFF\nShimla Apple\n₹150\n₹142.0\n1kg");
        row(products, "Shimla Apple").findViewById(R.id.rpl_produclist_tvAddtoCart).performClick();
        assertEquals("Cart Updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(home, R.id.th_cart_text));
        // Lets the list re-bind after the cart update, so the row is looked up again rather than
        // reused.
        idle();
        View apple = row(products, "Shimla Apple");
        // 24 plus clicks raise the row's counter to 25; with 1 already in the cart the add would
        // pass the limit of 25, so the toast shows and the cart keeps 1.
        for (int i = 1; i < 25; i++) {
            apple.findViewById(R.id.rpl_productlist_ivPlus).performClick();
        }
        apple.findViewById(R.id.rpl_produclist_tvAddtoCart).performClick();
        assertEquals("You can select max quantity : 25 Or try with another vendor", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CartHandler.getInstance(home).quantityIfProduct("1001", 1));
    }

    @Test
    public void failedSubcategoryAndProductRepliesLeaveTheStripAndGridAsShown() throws Exception {
        HomeActivity home = productsOf(0);
        until(home, "Shimla Apple");
        // From here the backend has no sub-categories for one category and a product whose option
        // lacks its fields.
        loadBrokenCatalogue();
        tap(rows(home, R.id.cp_categoryList_rv), "Dairy, Bakery & Eggs");
        assertEquals("No products in this category yet.", alert());
        // Dismissed so the next alert() call waits for a new dialog instead of reading this one
        // again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        tap(rows(home, R.id.cp_subcategoryList_rv), "Fresh Vegetables");
        assertEquals("Opps ! Some technical issue occur,Our team will solve it soon.", alert());

        // The failed replies left the product grid as it was, so a product shown before still
        // opens its details.
        row(home.findViewById(R.id.fcp_product_rv), "Shimla Apple").findViewById(R.id.rpl_productlist_tvName).performClick();
        assertEquals("Shimla Apple", text(AppHost.next(home), R.id.pd_product_name_tv));
    }

    @Test
    public void productDetailsShowTheProductAndAddTheChosenQuantity() {
        HomeActivity home = productsOf(0);
        until(home, "Shimla Apple");
        row(home.findViewById(R.id.fcp_product_rv), "Shimla Apple").findViewById(R.id.rpl_productlist_tvName).performClick();
        Activity details = AppHost.next(home);
        // The description comes from the detail reply, so the test waits for it before reading the
        // screen.
        until(details, "Crisp, sweet apples from Himachal.");

        String shown = shown(details);
        assertTrue(shown, shown.contains("Product Detail") && shown.contains("Shimla Apple\nFresh Fruits\n₹80")
                && shown.contains("Options\n0.5kg\n1kg"));
        // Two images give two pager pages and two indicator dots.
        assertEquals(2, ((ViewPager) details.findViewById(R.id.pd_pager1)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.pd_indicator_ll)).getChildCount());
        child(details.findViewById(R.id.pd_option_rg), "1kg").performClick();
        assertTrue(shown(details).contains("₹150\n₹142.0"));
        details.findViewById(R.id.pd_plus_tv).performClick();
        details.findViewById(R.id.pd_plus_tv).performClick();
        details.findViewById(R.id.pd_minus_tv).performClick();
        // From 1, two plus clicks and one minus leave 2.
        assertEquals("2", text(details, R.id.pd_qty_tv));
        details.findViewById(R.id.pd_add_to_cart_bt).performClick();
        assertEquals("Cart Updated.", ShadowToast.getTextOfLatestToast());
        // The cart keys the item by product id and option index; the chosen option's discount is
        // stored with the vendor's item.
        assertEquals(2, CartHandler.getInstance(details).quantityIfProduct("1001", 1));
        assertEquals("5", CartHandler.getInstance(details).getItemByVendor("12").get(0).discount);
        // 22 more plus clicks take the counter from 2 to 24; with 2 already in the cart that makes
        // 26, over the 25 limit, so the add is refused.
        for (int i = 2; i < 24; i++) {
            details.findViewById(R.id.pd_plus_tv).performClick();
        }
        details.findViewById(R.id.pd_add_to_cart_bt).performClick();
        assertEquals("You can select max quantity : 25 Or try with another vendor", ShadowToast.getTextOfLatestToast());

        ((TextView) details.findViewById(R.id.pd_qty_tv)).setText("1");
        // Buy Now adds the typed 1 to the 2 in the cart, making 3, starts the vendor checkout and
        // finishes the details screen.
        details.findViewById(R.id.pd_buy_now_tv).performClick();
        assertEquals(3, CartHandler.getInstance(details).quantityIfProduct("1001", 1));
        assertEquals(CheckoutVendor.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void aDetailOptionWithoutItsOwnDiscountTakesTheProductsDiscount() {
        // Extras as a product list would pass them; the second option has no percent discount of
        // its own, so the product's amount discount of 20 applies.
        Intent tea = new Intent(RuntimeEnvironment.getApplication(), ProductDetails.class).putExtra("productId", "1007")
                .putExtra("productName", "Assam Tea").putExtra("serverImage", backend.hostname() + "tea.jpg").putExtra("catId", "26").putExtra("unit", "g").putExtra("discount", "20")
                .putExtra("discountType", "amount").putExtra("optionsArray", "[250,500]").putExtra("valueArray", "[130,250]")
                .putExtra("qtyArray", "[20,15]").putExtra("percentDiscount", "[10,0]").putExtra("amountdiscount", "[0,0]");
        Activity details = Robolectric.buildActivity(ProductDetails.class, tea).setup().get();

        // First option: ₹130 less its own 10% is ₹117.0.
        assertTrue(shown(details), shown(details).contains("₹130\n₹117.0"));
        child(details.findViewById(R.id.pd_option_rg), "500g").performClick();
        // Second option: ₹250 less the product's amount discount of 20 is ₹230.0.
        assertTrue(shown(details), shown(details).contains("₹250\n₹230.0"));
    }

    @Test
    public void searchFindsProductsOfTheStoresShown() throws Exception {
        HomeActivity home = homeAt("Office", MG_ROAD);
        rows(home, R.id.vl_vendor_rv);
        // Tapping the home screen's search field starts the search activity.
        home.findViewById(R.id.th_search_et).performClick();
        Activity search = AppHost.next(home);
        search(search, "apple");

        RecyclerView found = rows(search, R.id.search_product_rv);
        String shown;
        assertEquals(1, found.getAdapter().getItemCount());
        shown = shown(search);
        assertTrue(shown, shown.contains("Search Product\napple\nShimla Apple\n₹80\n0.5kg"));
        row(found, "Shimla Apple").findViewById(R.id.rpl_produclist_tvAddtoCart).performClick();
        assertEquals("Cart Updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(home, R.id.th_cart_text));
        // The cart item keeps the stock that came with the search result.
        assertEquals(40, CartHandler.getInstance(home).getItemByVendor("12").get(0).stock);
        loadBrokenCatalogue();
        search(search, "pickle");
        // The broken catalogue's product makes the reply fail, and the earlier results stay
        // listed, so the next tap still works.
        assertEquals("Opps ! Some technical issue occur,Our team will solve it soon.", alert());
        row(found, "Shimla Apple").findViewById(R.id.rpl_productlist_tvName).performClick();
        Activity details = AppHost.next(search);
        assertTrue(details instanceof ProductDetails);
        assertEquals("Shimla Apple", text(details, R.id.pd_product_name_tv));

        search(search, "toned milk");
        AppHost.waitFor(() -> AppHost.texts(search.findViewById(R.id.search_product_rv)).contains("Toned Milk"));
        View milk = row(search.findViewById(R.id.search_product_rv), "Toned Milk");
        // This product's row hides the add-to-cart button, and tapping its name opens the
        // subscription screen instead of the details.
        assertFalse(milk.findViewById(R.id.rpl_produclist_tvAddtoCart).isShown());
        milk.findViewById(R.id.rpl_productlist_tvName).performClick();
        assertTrue(AppHost.next(search) instanceof SubscriptionProduct);
    }

    @Test
    public void searchNeedsAKeyAndSaysWhatItDidNotFind() {
        HomeActivity home = homeAt("Office", MG_ROAD);
        rows(home, R.id.vl_vendor_rv);
        home.findViewById(R.id.th_search_et).performClick();
        Activity search = AppHost.next(home);

        // A key of only spaces counts as empty and puts an error on the field.
        search(search, "  ");
        assertEquals("Please enter key to search product!", ((EditText) search.findViewById(R.id.search_key_et)).getError().toString());
        search(search, "saffron");
        assertEquals("No product found for \"saffron\".", alert());
        backend.dropConnections(true);
        // Clears the last toast so tryLater waits for one raised by this search.
        ShadowToast.reset();
        search(search, "apple");
        tryLater();
    }

    @Test
    public void aPincodeShowsTheStoresThatDeliverThere() {
        Activity pin = Robolectric.buildActivity(PinCode.class).setup().get();
        ((EditText) pin.findViewById(R.id.pin_code_et)).setText("560001");
        pin.findViewById(R.id.pin_forward_v).performClick();

        Activity home = AppHost.next(pin);
        rows(home, R.id.vl_vendor_rv);
        assertTrue(shown(home).contains("2 store"));
        // The home screen shows the typed pincode as its location.
        assertEquals("560001", text(home, R.id.th_location_add_tv));
    }

    @Test
    public void aPincodeNeedsSixDigitsOfAKnownPlace() {
        Activity pin = Robolectric.buildActivity(PinCode.class).setup().get();
        EditText code = pin.findViewById(R.id.pin_code_et);

        code.setText("5600");
        pin.findViewById(R.id.pin_forward_v).performClick();
        // A code shorter than six digits is refused on the field.
        assertEquals("Please enter 6 digit valid pincode!", code.getError().toString());
        code.setText("999999");
        pin.findViewById(R.id.pin_forward_v).performClick();
        assertEquals("No place found for \"999999\".", alert());
        backend.dropConnections(true);
        pin.findViewById(R.id.pin_forward_v).performClick();
        tryLater();
        // After the failed lookup no activity was started.
        assertTrue(shadowOf(pin).getNextStartedActivity() == null);
    }

    @Test
    public void theDrawerOpensTheFourInfoPages() throws Exception {
        HomeActivity home = homeAt("Office", MG_ROAD);
        // Each drawer label with the asset page its browser screen loads.
        String[][] pages = {{"About Us", "about_us.html"}, {"Terms and conditions", "term_condition.html"},
                {"Refund and Cancellation", "refund_cancelation_policy.html"}, {"Privacy Policy", "privacy_policy.html"}};

        for (String[] page : pages) {
            drawer(home, page[0]);
            Activity browser = AppHost.next(home);
            assertEquals(page[0], text(browser, R.id.td_title_tv));
            assertEquals("file:///android_asset/html/" + page[1], shadowOf((WebView) browser.findViewById(R.id.wv_webview)).getLastLoadedUrl());
            // Opening the asset throws if the file is not in the app's assets.
            browser.getAssets().open("html/" + page[1]).close();
        }
    }

    @Test
    public void loggedOutTheDrawerAsksForALoginAndTheToolbarIconsNavigate() {
        HomeActivity home = homeAt("Office", MG_ROAD);
        DrawerLayout layout = home.findViewById(R.id.drawer_layout2);

        home.findViewById(R.id.th_menu_icon_iv).performClick();
        // settled runs the drawer's slide frame by frame until it reports open.
        settled(layout, true);
        drawer(home, "My Orders");
        assertEquals("Please login to see order history!.", ShadowToast.getTextOfLatestToast());
        drawer(home, "Wallet");
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        drawer(home, "Share & Earn");
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
        // Waits for the drawer to close again before the next entry is picked.
        settled(layout, false);
        drawer(home, "Login");
        assertEquals(MobileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        View back = home.findViewById(R.id.th_back_chec_iv);
        tap(rows(home, R.id.vl_vendor_rv), "Fresh Basket");
        rows(home, R.id.home_category_gv).getChildAt(0).performClick();
        until(home, "Shimla Apple");
        // The back icon shows on the product list and, once tapped, hides again when the category
        // grid is back.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        rows(home, R.id.home_category_gv);
        AppHost.waitFor(() -> back.getVisibility() == View.GONE);
    }

    @Test
    public void theLocationBarChangesThePlaceAndItsStores() {
        // An inactive second address gives the address list something to switch to.
        save("Office", MG_ROAD, false);
        HomeActivity home = homeAt("Home", FORT);
        until(home, "Alphonso Mango");

        home.findViewById(R.id.tbh_location_ll).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The location bar asks AddressList for a result and tells it the request comes from home.
        assertEquals("home", request.intent.getStringExtra("isFrom"));
        Activity addresses = Robolectric.buildActivity(AddressList.class, request.intent).setup().get();
        row(rows(addresses, R.id.al_address_rv), "Office").findViewById(R.id.alr_active_rb).performClick();
        assertTrue(addresses.isFinishing());
        // Hands the address list's result back to home, which then loads the stores of the newly
        // active address.
        shadowOf(home).receiveResult(request.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());

        rows(home, R.id.vl_vendor_rv);
        assertEquals("Office", text(home, R.id.th_location_add_tv));
        assertTrue(shown(home).contains("2 store"));
    }

    @Test
    public void logoutAsksFirstThenStartsOverLoggedOut() {
        AppHost.login();
        HomeActivity home = homeAt("Office", MG_ROAD);
        assertEquals("Asha Rao", text(home, R.id.hh_username_tv));

        drawer(home, "Logout");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String said = AppHost.texts(confirm.getWindow().getDecorView());
        assertTrue(said, said.contains("Confirmation") && said.contains("Are you sure,You want to logout?."));
        // The negative button keeps the user logged in.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PrefMgmt.getInstance(home).getLogin());
        drawer(home, "Logout");
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(home.isFinishing());
        assertFalse(PrefMgmt.getInstance(home).getLogin());
        // After logout, home starts the splash screen, which hands on to a new home screen
        // greeting a logged-out user.
        Activity splash = AppHost.next(home);
        assertTrue(splash instanceof Splash);
        Activity again = AppHost.next(splash);
        assertEquals("Welcome", text(again, R.id.hh_username_tv));
    }

    @Test
    public void aLostConnectionOnTheWayToAProductSaysPleaseTryLater() {
        backend.dropConnections(true);
        HomeActivity home = homeAt("Office", MG_ROAD);
        // The first store request fails; after reconnecting, the drawer's Home entry loads the
        // store list again.
        tryLater();
        backend.dropConnections(false);
        drawer(home, "Home");
        RecyclerView vendors = rows(home, R.id.vl_vendor_rv);

        backend.dropConnections(true);
        tap(vendors, "Fresh Basket");
        tryLater();
        backend.dropConnections(false);
        // Back after the failed category load returns to the store list.
        home.onBackPressed();
        tap(rows(home, R.id.vl_vendor_rv), "Fresh Basket");
        RecyclerView tiles = rows(home, R.id.home_category_gv);

        backend.dropConnections(true);
        tiles.getChildAt(0).performClick();
        tryLater();
        backend.dropConnections(false);
        tap(rows(home, R.id.cp_categoryList_rv), "Fruits & Vegetables");
        until(home, "Shimla Apple");

        backend.dropConnections(true);
        row(home.findViewById(R.id.fcp_product_rv), "Shimla Apple").findViewById(R.id.rpl_productlist_tvName).performClick();
        Activity details = AppHost.next(home);
        tryLater();
        // The name still shows when the detail request fails, since it came with the intent.
        assertEquals("Shimla Apple", text(details, R.id.pd_product_name_tv));
    }

    /** Saves an active address and starts the app, whose home screen shows that address's stores. */
    private static HomeActivity homeAt(String saveAs, String latLng) {
        save(saveAs, latLng, true);
        return (HomeActivity) AppHost.launch();
    }

    /**
     * Stores the address through the cart handler, which launch later reads; the first line is
     * built from the label.
     */
    private static void save(String saveAs, String latLng, boolean active) {
        AddressBean address = new AddressBean();
        address.address1 = "1 " + saveAs + " Lane";
        address.saveAs = saveAs;
        address.latLng = latLng;
        address.isActive = active;
        CartHandler.getInstance(RuntimeEnvironment.getApplication()).addAddress(address);
    }

    /** Home at MG Road, Fresh Basket, and the category tile at that index. */
    private static HomeActivity productsOf(int tile) {
        HomeActivity home = homeAt("Office", MG_ROAD);
        tap(rows(home, R.id.vl_vendor_rv), "Fresh Basket");
        rows(home, R.id.home_category_gv).getChildAt(tile).performClick();
        // Waits for the product rows so callers start from a loaded list.
        rows(home, R.id.fcp_product_rv);
        return home;
    }

    /**
     * Loads the stand-in with data.json less the subcategories of Dairy, Bakery & Eggs, and with a Lime Pickle
     * (Fresh Basket, Fresh Vegetables) whose option lacks its fields; the next test's reset loads data.json.
     */
    private void loadBrokenCatalogue() throws Exception {
        // Read relative to the working directory, so the tests must run from the project root.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        JSONArray subs = data.getJSONArray("subcategories");
        // Runs backwards so that removing an entry does not shift the next one past the index.
        for (int i = subs.length() - 1; i >= 0; i--) {
            if (subs.getJSONObject(i).getString("category_id").equals("25")) {
                subs.remove(i);
            }
        }
        // org.json accepts unquoted keys and single quotes; the option carries only a title.
        data.getJSONArray("products").put(new JSONObject("{product_id:'1099',vendor_id:'12',category_id:'23',sub_category:'102',"
                + "title:'Lime Pickle',options:[{title:'Option'}]}"));
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // The property applies only to this reset; clearing it right after means the next test's
        // reset loads data.json again.
        System.setProperty("stub.backend.data", file.toString());
        backend.reset();
        System.clearProperty("stub.backend.data");
        Files.delete(file);
    }

    private static void search(Activity search, String key) {
        EditText field = search.findViewById(R.id.search_key_et);
        field.setText(key);
        // Fires the field's editor action as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Picks a drawer entry by its label, as a tap on that row does. */
    private static void drawer(HomeActivity home, String label) {
        ListView entries = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (((DataModel) entries.getAdapter().getItem(i)).name.equals(label)) {
                // getView builds a fresh row just to pass to performItemClick; idle then runs what
                // the click posted.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + label);
    }

    /** Plays the drawer's slide as the frames that draw it would, until it is open or closed. */
    private static void settled(DrawerLayout layout, boolean open) {
        AppHost.waitFor(() -> {
            // Each poll advances the drawer's scroller, since no frames are drawn under the test.
            layout.computeScroll();
            return layout.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Runs what the main looper has due in the next 100 ms (posted clicks, a layout pass). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * A list that stays empty times out after 10 s.
     */
    private static RecyclerView rows(Activity activity, int id) {
        AppHost.waitFor(() -> activity.findViewById(id) != null && ((RecyclerView) activity.findViewById(id)).getChildCount() > 0);
        return activity.findViewById(id);
    }

    /** The row of a list that shows this text. */
    private static View row(RecyclerView list, String text) {
        View found = child(list, text);
        if (found == null) {
            throw new AssertionError("no row " + text + " in\n" + AppHost.texts(list));
        }
        return found;
    }

    private static View child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Wrapping the text in line breaks matches whole lines only, so "Eggs" finds a row
            // reading "Eggs" but not one reading "Farm Eggs".
            if (("\n" + AppHost.texts(group.getChildAt(i))).contains("\n" + text + "\n")) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(RecyclerView list, String text) {
        row(list, text).performClick();
    }

    /** The text of the strip entry shown as selected (the more opaque tint). */
    private static String highlighted(RecyclerView strip) {
        // Runs the pending re-bind first so the background reflects the latest selection; returns
        // null when no entry has that exact colour.
        idle();
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((ColorDrawable) strip.getChildAt(i).getBackground()).getColor() == 0x94b700b7) {
                return AppHost.texts(strip.getChildAt(i)).trim();
            }
        }
        return null;
    }

    private static void until(Activity activity, String text) {
        AppHost.waitFor(() -> shown(activity).contains(text));
    }

    private static String alert() {
        // ProgressDialog is a subclass of AlertDialog, so it is skipped to avoid reading a loading
        // spinner as the message.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void tryLater() {
        AppHost.waitFor(() -> "Please try later".equals(ShadowToast.getTextOfLatestToast()));
        // Reset afterwards so a later tryLater needs a new toast.
        ShadowToast.reset();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shown(Activity activity) {
        // The whole window's visible texts, one a line, as AppHost.texts collects them.
        return AppHost.texts(activity.getWindow().getDecorView());
    }
}
