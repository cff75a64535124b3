/*
 * Keeps a shopping cart, a wishlist, saved addresses and a subcategory list in one local SQLite
 * database, and converts rows to and from the app's bean objects. A shared instance comes from
 * getInstance; onCreate builds the four tables, and onUpgrade drops and rebuilds them when the
 * stored version is older than DATABASE_VERSION, so local data does not survive an upgrade.
 * Readers map columns by position, so their indexes depend on the column order in the CREATE
 * statements. Cart rows are handled per product id plus selected option position: addCart merges
 * into a matching row, setProductQuantity and deletecontent act on one row, and readers delete
 * rows whose quantity has fallen to zero or below. getDistinctVendor runs checkExpiry first, which
 * drops cart rows added more than two days earlier.
 */
package in.dortalin.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.dortalin.beans.AddressBean;
import in.dortalin.beans.CategoryBean;
import in.dortalin.beans.ProductBean;
import in.dortalin.beans.VendorBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Extends SQLiteOpenHelper, so the database file is opened or created lazily on the first
 * getReadableDatabase or getWritableDatabase call, and onCreate or onUpgrade runs at that moment.
 */
public class CartHandler extends SQLiteOpenHelper {

    /**
     * Id column of the subcategory table; getCategory reads it back into CategoryBean.categoryId
     * and addCategory fills it from the same field.
     */
    private static final String subId = "subcategoryId";
    /**
     * Created by the first getInstance call and reused for the life of the process.
     */
    private static CartHandler instance;
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, which wipes all
     * four tables.
     */
    private static final int DATABASE_VERSION = 20;
    private static final String DATABASE_NAME = "dortalin";
    private static final String TABLE_CART = "cart";
    private static final String TABLE_WISHLIST = "wishlist";
    private static final String TABLE_ADDRESS = "address";
    private static final String TABLE_SUB_CATEGORY = "subcategory";
    /**
     * Holds ProductBean.serverImage; the next column holds thumbImageUrl.
     */
    private static final String CART_IMAGE = "product_image";
    private static final String CART_THUMB = "product_gallery";
    private static final String CART_PRODUCT_NAME = "product_name";
    private static final String CART_PRODUCT_ID = "product_id";
    private static final String CART_SALE_PRICE = "sale_price";
    private static final String CART_PRODUCT_UNIT = "unit";
    private static final String CART_DISCOUNT = "discount";
    private static final String CART_DISCOUNT_TYPE = "discountType";
    /**
     * Declared int(3), which gives the column integer affinity; the number in brackets sets no
     * limit in SQLite.
     */
    private static final String CART_QUANTITY = "quantity";
    private static final String CART_CATEGORY_NAME = "categoryName";
    private static final String CART_CATEGORY_ID = "categoryId";
    private static final String CART_SUB_CAT_NAME = "subCategoryName";
    private static final String CART_SUB_CAT_ID = "subCategoryId";
    private static final String CART_DELIVERY_TIME = "deliveryTime";
    private static final String CART_DAY = "deliveryDay";
    private static final String CART_DELIVERY_Charge = "shipping";
    private static final String CART_FREE_DELIVERY = "freeDeliveryOnAbove";
    private static final String CART_TIMESLOT = "timeslot";
    private static final String CART_VENDOR_ID = "vendorId";
    private static final String CART_STOCK = "stock";
    /**
     * The options and optionsValue columns hold JSON array text that the readers parse back with
     * new JSONArray.
     */
    private static final String CART_OPTION_ARRAY = "options";
    private static final String CART_OPTION_VALUE = "optionsValue";
    private static final String CART_OP_NAME = "optionName";
    private static final String CART_SELECTED_VALUE = "selectedValue";
    /**
     * Together with product_id this tells apart rows of the same product bought with different
     * options.
     */
    private static final String CART_SELECTED_POSITION = "selectedPosition";
    /**
     * Whole seconds since the epoch, written by addCart and compared by checkExpiry.
     */
    private static final String CART_AddedOn = "addedOn";
    // TABLE ADDRESS
    private static final String ADDRESSID = "addressId";
    /**
     * Address table columns in the order the readers expect: id, user, two address lines, pincode,
     * city, state, lat/lng, active flag, label.
     */
    private static final String USERID = "userid";
    private static final String ADDRESS1 = "address1";
    private static final String ADDRESS2 = "address2";
    private static final String PINCODE = "pincode";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String LATLNG = "latlng";
    private static final String SAVEAS = "saveAs";
    /**
     * Holds 1 or 0; updateActive first clears it on every row and then sets it on one address.
     */
    private static final String ACTIVE = "active";
    /**
     * Name column of the subcategory table.
     */
    private static final String Name = "name";

    /**
     * Set only by the one-argument constructor; the other two constructors leave it null.
     */
    private Context context;


    /**
     * Passes a null cursor factory, so the default cursors are used; no database is opened here.
     */
    public CartHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The context from the first call is the one kept; later calls return the same object and
     * ignore their argument.
     */
    public static CartHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CartHandler(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            // Cart column positions as the readers use them: 0 product_id, 8 quantity, 15
            // vendorId, 16 options, 17 optionsValue, 18 selectedValue, 19 optionName, 20 timeslot,
            // 21 deliveryDay, 22 freeDeliveryOnAbove, 23 selectedPosition, 24 stock, 25 addedOn.
            // There is no key, so uniqueness per product and option depends on addCart updating
            // instead of inserting.
            db.execSQL("CREATE TABLE " + TABLE_CART + " " +
                    "(" + CART_PRODUCT_ID + " TEXT," +
                    CART_PRODUCT_NAME + " TEXT," +
                    CART_IMAGE + " TEXT," +
                    CART_THUMB + " TEXT," +
                    CART_SALE_PRICE + " TEXT," +
                    CART_PRODUCT_UNIT + " TEXT," +
                    CART_DISCOUNT + " TEXT," +
                    CART_DISCOUNT_TYPE + " TEXT," +
                    CART_QUANTITY + " int(3), " +
                    CART_DELIVERY_TIME + " TEXT," +
                    CART_CATEGORY_ID + " TEXT," +
                    CART_CATEGORY_NAME + " TEXT," +
                    CART_SUB_CAT_ID + " TEXT," +
                    CART_SUB_CAT_NAME + " TEXT," +
                    CART_DELIVERY_Charge + " TEXT," +
                    CART_VENDOR_ID + " TEXT," +
                    CART_OPTION_ARRAY + " TEXT," +
                    CART_OPTION_VALUE + " TEXT," +
                    CART_SELECTED_VALUE + " TEXT," +
                    CART_OP_NAME + " TEXT," +
                    CART_TIMESLOT + " TEXT," +
                    CART_DAY + " TEXT," +
                    CART_FREE_DELIVERY + " TEXT," +
                    CART_SELECTED_POSITION + " int(3)," +
                    CART_STOCK + " int(3)," +
                    CART_AddedOn + " TIMESTAMP)");

            // The wishlist repeats the cart's first 16 columns in the same order, which lets
            // getAllCartitems read both tables with one mapping.
            db.execSQL("CREATE TABLE " + TABLE_WISHLIST + " " +
                    "(" + CART_PRODUCT_ID + " TEXT," +
                    CART_PRODUCT_NAME + " TEXT," +
                    CART_IMAGE + " TEXT," +
                    CART_THUMB + " TEXT," +
                    CART_SALE_PRICE + " TEXT," +
                    CART_PRODUCT_UNIT + " TEXT," +
                    CART_DISCOUNT + " TEXT," +
                    CART_DISCOUNT_TYPE + " TEXT," +
                    CART_QUANTITY + " int(3), " +
                    CART_DELIVERY_TIME + " TEXT," +
                    CART_CATEGORY_ID + " TEXT," +
                    CART_CATEGORY_NAME + " TEXT," +
                    CART_SUB_CAT_ID + " TEXT," +
                    CART_SUB_CAT_NAME + " TEXT," +
                    CART_DELIVERY_Charge + " TEXT ," +
                    CART_VENDOR_ID + " TEXT )");

            // INTEGER PRIMARY KEY makes addressId an alias of the rowid, so SQLite assigns it when
            // addAddress leaves it out.
            db.execSQL("CREATE TABLE " + TABLE_ADDRESS + " " +
                    "(" +
                    ADDRESSID + " INTEGER PRIMARY KEY," +
                    USERID + " TEXT," +
                    ADDRESS1 + " TEXT," +
                    ADDRESS2 + " TEXT," +
                    PINCODE + " TEXT," +
                    CITY + " TEXT," +
                    STATE + " TEXT," +
                    LATLNG + " TEXT," +
                    ACTIVE + " int(1) ," +
                    SAVEAS + " TEXT)");

            // Two columns only; getCategory reads index 0 as the id and index 1 as the name.
            db.execSQL("CREATE TABLE " + TABLE_SUB_CATEGORY + " " +
                    "(" +
                    subId + " TEXT," +
                    Name + " TEXT)");

        } catch (SQLException e) {
            // An error stops the remaining CREATE statements and is only printed, not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Returns each distinct vendor id in the cart as a string in a JSONArray; an empty cart gives
     * an empty array.
     */
    public JSONArray getVendors() {
        JSONArray array = new JSONArray();
        String selectQuery = "SELECT DISTINCT vendorId FROM cart";
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
        } catch (Exception e) {
            Log.e("add", e.toString());
        }

        // moveToFirst is false for an empty result, so the loop body never runs and the empty
        // array is returned.
        if (cursor.moveToFirst() && cursor != null)
            do {
                array.put(cursor.getString(0));
            } while (cursor.moveToNext());
        return array;
    }

    /**
     * Counts address rows by fetching all of them; if the query throws, the count stays 0.
     */
    public int getAddressCount() {
        String selectQuery = "SELECT  * FROM " + TABLE_ADDRESS;

        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        int i = 0;
        try {
            cursor = database.rawQuery(selectQuery, null);
            i = cursor.getCount();
        } catch (Exception e) {
            Log.e("add", e.toString());
        }
        return i;
    }

    /**
     * Builds one AddressBean per row, reading columns by the positions set in onCreate; an empty
     * table gives an empty list.
     */
    public ArrayList<AddressBean> getAddressList() {
        ArrayList list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_ADDRESS;

        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
        } catch (Exception e) {
            Log.e("add", e.toString());
        }

        if (cursor.moveToFirst() && cursor != null)
            do {
                AddressBean bean = new AddressBean();
                bean.addressId = cursor.getInt(0);
                bean.userId = cursor.getString(1);
                bean.address1 = cursor.getString(2);
                bean.address2 = cursor.getString(3);
                bean.pincode = cursor.getString(4);
                bean.city = cursor.getString(5);
                bean.state = cursor.getString(6);
                bean.latLng = cursor.getString(7);
                // The active flag is stored as an integer, so any value above 0 counts as active.
                bean.isActive = (cursor.getInt(8) > 0) ? true : false;
                bean.saveAs = cursor.getString(9);
                list.add(bean);
            } while (cursor.moveToNext());
        return list;
    }

    /**
     * Returns a blank AddressBean with default fields when no row has active set to 1.
     */
    public AddressBean getActiveAddress() {
        AddressBean bean = new AddressBean();
        String selectQuery = "SELECT * FROM " + TABLE_ADDRESS + " WHERE " + ACTIVE + "=1";
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
        } catch (Exception e) {
            Log.e("add", e.toString());
        }
        if (cursor == null)
            return bean;
        else {
            // If several rows are active, each one overwrites the same bean, so the last row the
            // query returns is the one given back.
            if (cursor.moveToFirst())
                do {
                    bean.addressId = cursor.getInt(0);
                    bean.userId = cursor.getString(1);
                    bean.address1 = cursor.getString(2);
                    bean.address2 = cursor.getString(3);
                    bean.pincode = cursor.getString(4);
                    bean.city = cursor.getString(5);
                    bean.state = cursor.getString(6);
                    bean.latLng = cursor.getString(7);
                    bean.isActive = (cursor.getInt(8) > 0) ? true : false;
                    bean.saveAs = cursor.getString(9);
                } while (cursor.moveToNext());
        }
        return bean;
    }

    /**
     * The flag picks the wishlist or the cart table; if the query throws, an empty list is
     * returned.
     */
    public ArrayList<ProductBean> getAllCartitems(boolean wishlist) {
        ArrayList list = new ArrayList<>();
        String selectQuery;
        if (wishlist)
            selectQuery = "SELECT  * FROM " + TABLE_WISHLIST;
        else
            selectQuery = "SELECT  * FROM " + TABLE_CART;

        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
        } catch (Exception e) {
            return list;
        }

        if (cursor.moveToFirst() && cursor != null)
            do {
                ProductBean bean = new ProductBean();
                bean.productId = cursor.getString(0);
                bean.productName = cursor.getString(1);
                bean.serverImage = cursor.getString(2);
                bean.thumbImageUrl = cursor.getString(3);
                bean.salePrice = cursor.getString(4);
                bean.unit = cursor.getString(5);
                bean.discount = cursor.getString(6);
                bean.discountType = cursor.getString(7);
                bean.quantity = cursor.getInt(8);
                bean.deliveryTime = cursor.getString(9);
                bean.catId = cursor.getString(10);
                bean.categoryName = cursor.getString(11);
                bean.subCategoryId = cursor.getString(12);
                bean.subCategoryName = cursor.getString(13);
                bean.deliveryCharge = cursor.getString(14);
                bean.vendorId = cursor.getString(15);
                // The wishlist has only the first 16 columns; the ones below are the cart's.
                if (!wishlist) {
                    try {
                        // If either JSON column fails to parse, selectedValue and optionName are
                        // skipped for that row, but the fields read after the catch are still
                        // filled.
                        bean.optionsArray = new JSONArray(cursor.getString(16));
                        bean.valueArray = new JSONArray(cursor.getString(17));
                        bean.selectedValue = cursor.getString(18);
                        bean.optionName = cursor.getString(19);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bean.timeslot = cursor.getString(20);
                    bean.deliveryDay = cursor.getString(21);
                    bean.freeDeliveryOnAbove = cursor.getString(22);
                    bean.selectedPosition = cursor.getInt(23);
                }
                // A quantity of 0 or less counts as removed. The row is deleted while reading and
                // left out of the result. deletecontent deletes by product id and selected
                // position, so only that option's row goes.
                if (bean.quantity <= 0) {
                    deletecontent(bean.productId, bean.selectedPosition);
                    // In a do-while loop, continue jumps to the moveToNext test, so reading goes
                    // on with the next row.
                    continue;
                } else
                    list.add(bean);
            } while (cursor.moveToNext());
        return list;
    }

    /**
     * Same mapping as the cart branch of getAllCartitems, plus the stock column; the vendor id is
     * bound as a parameter, not pasted into the SQL.
     */
    public ArrayList<ProductBean> getItemByVendor(String vendorId) {
        ArrayList list = new ArrayList<>();

        String selectQuery = "SELECT * from cart WHERE vendorId=?";
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, new String[]{vendorId});
        } catch (Exception e) {
            return list;
        }
        if (cursor.moveToFirst() && cursor != null)
            do {
                ProductBean bean = new ProductBean();
                bean.productId = cursor.getString(0);
                bean.productName = cursor.getString(1);
                bean.serverImage = cursor.getString(2);
                bean.thumbImageUrl = cursor.getString(3);
                bean.salePrice = cursor.getString(4);
                bean.unit = cursor.getString(5);
                bean.discount = cursor.getString(6);
                bean.discountType = cursor.getString(7);
                bean.quantity = cursor.getInt(8);
                bean.deliveryTime = cursor.getString(9);
                bean.catId = cursor.getString(10);
                bean.categoryName = cursor.getString(11);
                bean.subCategoryId = cursor.getString(12);
                bean.subCategoryName = cursor.getString(13);
                bean.deliveryCharge = cursor.getString(14);
                bean.vendorId = cursor.getString(15);
                try {
                    bean.optionsArray = new JSONArray(cursor.getString(16));
                    bean.valueArray = new JSONArray(cursor.getString(17));
                    bean.selectedValue = cursor.getString(18);
                    bean.optionName = cursor.getString(19);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bean.timeslot = cursor.getString(20);
                bean.deliveryDay = cursor.getString(21);
                bean.freeDeliveryOnAbove = cursor.getString(22);
                bean.selectedPosition = cursor.getInt(23);
                bean.stock = cursor.getInt(24);
                String time = cursor.getString(25);
                // Same rule as getAllCartitems: rows with quantity 0 or below are deleted while
                // reading and not returned.
                if (bean.quantity <= 0) {
                    deletecontent(bean.productId, bean.selectedPosition);
                    continue;
                } else
                    list.add(bean);
            } while (cursor.moveToNext());
        return list;
    }

    /**
     * Looks up by product id alone, so when a product has rows for several options, each row
     * overwrites the bean and the last one returned wins; no match or a failed query gives an
     * empty bean.
     */
    public ProductBean getCartiItem(String id) {
        ProductBean bean = new ProductBean();

        String selectQuery = "SELECT  * FROM " + TABLE_CART + " WHERE " + CART_PRODUCT_ID + "=?";
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, new String[]{id});
        } catch (Exception e) {
            return bean;
        }
        if (cursor.moveToFirst() && cursor != null)
            do {
                bean.productId = cursor.getString(0);
                bean.productName = cursor.getString(1);
                bean.serverImage = cursor.getString(2);
                bean.thumbImageUrl = cursor.getString(3);
                bean.salePrice = cursor.getString(4);
                bean.unit = cursor.getString(5);
                bean.discount = cursor.getString(6);
                bean.discountType = cursor.getString(7);
                bean.quantity = cursor.getInt(8);
                bean.deliveryTime = cursor.getString(9);
                bean.catId = cursor.getString(10);
                bean.categoryName = cursor.getString(11);
                bean.subCategoryId = cursor.getString(12);
                bean.subCategoryName = cursor.getString(13);
                bean.deliveryCharge = cursor.getString(14);
                bean.vendorId = cursor.getString(15);
                try {
                    bean.optionsArray = new JSONArray(cursor.getString(16));
                    bean.valueArray = new JSONArray(cursor.getString(17));
                    bean.selectedValue = cursor.getString(18);
                    bean.optionName = cursor.getString(19);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bean.timeslot = cursor.getString(20);
                bean.deliveryDay = cursor.getString(21);
                bean.freeDeliveryOnAbove = cursor.getString(22);
                bean.selectedPosition = cursor.getInt(23);
                bean.stock = cursor.getInt(24);
                String time = cursor.getLong(25) + "";
            } while (cursor.moveToNext());
        return bean;
    }

    /**
     * Deletes expired cart rows; it returns nothing and is run before getDistinctVendor builds its
     * list.
     */
    public void checkExpiry() {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList list = new ArrayList<>();
        // cart entries older than two days (in seconds) expire
        Long now = System.currentTimeMillis() / 1000;
        // 172800 is 2 × 24 × 60 × 60 seconds; with the clock at 1,000,000 seconds the cutoff is
        // 827,200, so a row added at 827,199 goes and one added at 827,200 stays.
        now = now - 172800;
        String limit = now.toString();
        // The cutoff is compared as a number because addCart stores addedOn as whole seconds,
        // matching this unit.
        int i = db.delete(TABLE_CART, CART_AddedOn + "< " + now, null);
        String deleted = i + "";
    }

    /**
     * Returns one bean per distinct combination of vendor, delivery charge, free-delivery
     * threshold, timeslot and day in the cart after expired rows are removed; two rows for one
     * vendor with different timeslots give two beans for that vendor.
     */
    public List<VendorBean> getDistinctVendor() {
        checkExpiry();

        String selectQuery = "SELECT DISTINCT " + CART_VENDOR_ID + "," + CART_DELIVERY_Charge + "," + CART_FREE_DELIVERY + "," + CART_TIMESLOT + "," + CART_DAY + " FROM " + TABLE_CART;

        SQLiteDatabase db = this.getWritableDatabase();
        List<VendorBean> list = new ArrayList<>();

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst() && cursor != null)
                do {
                    VendorBean bean = new VendorBean();
                    bean.vendor_id = cursor.getString(0);
                    bean.deliveryCharge = cursor.getString(1);
                    bean.freeDeliveryOnAbove = cursor.getString(2);
                    // The timeslot column goes into VendorBean.deliveryTime and the delivery day
                    // into deliveryDay.
                    bean.deliveryTime = cursor.getString(3);
                    bean.deliveryDay = cursor.getString(4);
                    list.add(bean);
                } while (cursor.moveToNext());
        } catch (Exception e) {
        }
        return list;
    }
    /**
     * Returns the quantity of the row for this product and option position, or 0 when there is no
     * such row; only the first matching row is read.
     */
    public int quantityIfProduct(String id, int selected) {
        String select = "SELECT " + CART_QUANTITY + " FROM " + TABLE_CART + " WHERE " + CART_PRODUCT_ID + "=?" + " AND " + CART_SELECTED_POSITION + "=" + selected;
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = database.rawQuery(select, new String[]{String.valueOf(id)});
        int quantity = 0;
        try {
            if (cursor.moveToFirst())
                quantity = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quantity;
    }

    /**
     * Returns every stored subcategory with isSelected reset to false; a failed query gives an
     * empty list.
     */
    public List<CategoryBean> getCategory() {
        List<CategoryBean> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_SUB_CATEGORY;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
        } catch (Exception e) {
            return list;
        }

        if (cursor.moveToFirst() && cursor != null)
            do {
                CategoryBean bean = new CategoryBean();
                bean.categoryId = cursor.getString(0);
                bean.name = cursor.getString(1);
                bean.isSelected = false;
                list.add(bean);
            } while (cursor.moveToNext());
        return list;
    }

    /**
     * Replaces the whole subcategory table: emptyCategory clears it, then each bean is inserted in
     * list order. An empty list leaves the table empty.
     */
    public void addCategory(List<CategoryBean> beans) {
        emptyCategory();
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < beans.size(); i++) {
            CategoryBean bean = beans.get(i);
            ContentValues values = new ContentValues();
            values.put(subId, bean.categoryId);
            values.put(Name, bean.name);
            long i1 = db.insert(TABLE_SUB_CATEGORY, null, values);
        }
    }

    /**
     * Adds the bean's quantity to any matching cart row and writes the result back, or inserts a
     * new row when none is found; the bean is changed in place along the way.
     */
    public void addCart(ProductBean bean) {

        Calendar calendar = Calendar.getInstance();
        Long time = System.currentTimeMillis() / 1000;

        String messages = time + "";
        String today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

        String lastValue = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery;

        // Products with options are matched by id and selected position; products without options
        // are matched by id alone.
        if (bean.optionsArray != null && bean.optionsArray.length() > 0)
            selectQuery = "SELECT " + CART_QUANTITY + " FROM " + TABLE_CART + " WHERE " + CART_PRODUCT_ID + "=?" + " AND " + CART_SELECTED_POSITION + "=" + bean.selectedPosition;
        else
            selectQuery = "SELECT " + CART_QUANTITY + " FROM " + TABLE_CART + " WHERE " + CART_PRODUCT_ID + "=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(bean.productId)});
        try {
            int q = 0;
            // Only the first matching row is read; a quantity above 0 marks that a row exists and
            // must be updated.
            if (cursor.moveToFirst()) {
                q = cursor.getInt(0);
                if (q > 0) {
                    lastValue = q + "";
                }
            }
            // The stored quantity is added to the requested one, so a row holding 2 plus a bean
            // asking for 3 is written back as 5, and the bean now carries 5.
            bean.quantity = bean.quantity + q;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.close();


        ContentValues values = new ContentValues();
        Log.e("Image", "" + bean.serverImage);
        values.put(CART_PRODUCT_ID, bean.productId);
        values.put(CART_PRODUCT_NAME, bean.productName);
        values.put(CART_IMAGE, bean.serverImage);
        values.put(CART_THUMB, bean.thumbImageUrl);
        values.put(CART_SALE_PRICE, bean.salePrice);
        values.put(CART_PRODUCT_UNIT, bean.unit);
        values.put(CART_DISCOUNT, bean.discount);
        values.put(CART_DISCOUNT_TYPE, bean.discountType);
        values.put(CART_QUANTITY, bean.quantity);
        values.put(CART_DELIVERY_TIME, bean.deliveryTime);
        values.put(CART_CATEGORY_ID, bean.catId);
        values.put(CART_CATEGORY_NAME, bean.categoryName);
        values.put(CART_SUB_CAT_ID, bean.subCategoryId);
        values.put(CART_SUB_CAT_NAME, bean.subCategoryName);
        values.put(CART_DELIVERY_Charge, bean.deliveryCharge);
        values.put(CART_VENDOR_ID, bean.vendorId);
        // Null arrays and option names are replaced with empty ones so the stored text is "[]" or
        // "", which the readers can parse; this also changes the caller's bean.
        if (bean.optionsArray == null)
            bean.optionsArray = new JSONArray();
        values.put(CART_OPTION_ARRAY, bean.optionsArray.toString());

        if (bean.valueArray == null)
            bean.valueArray = new JSONArray();
        values.put(CART_OPTION_VALUE, bean.valueArray.toString());
        values.put(CART_SELECTED_VALUE, bean.selectedValue);
        if (bean.optionName == null)
            bean.optionName = "";
        values.put(CART_OP_NAME, bean.optionName);
        values.put(CART_DAY, bean.deliveryDay);
        values.put(CART_TIMESLOT, bean.timeslot);
        values.put(CART_FREE_DELIVERY, bean.freeDeliveryOnAbove);
        values.put(CART_SELECTED_POSITION, bean.selectedPosition);
        values.put(CART_STOCK, bean.stock);
        // Every add writes the current time, so adding to an existing row restarts its two-day
        // expiry in checkExpiry.
        values.put(CART_AddedOn, time);

        long i2 = 0;

        // An empty lastValue means no row with a positive quantity was found, so a new row is
        // inserted; otherwise the update uses the same match rule as the lookup above.
        if (lastValue.isEmpty())
            i2 = db.insert(TABLE_CART, null, values);
        else if (bean.optionsArray.length() > 0)
            i2 = db.update(TABLE_CART, values, CART_PRODUCT_ID + " = ? AND " + CART_SELECTED_POSITION + " = ?", new String[]{bean.productId, String.valueOf(bean.selectedPosition)});
        else
            i2 = db.update(TABLE_CART, values, CART_PRODUCT_ID + " = ?", new String[]{bean.productId});

        Log.e("asd", String.valueOf(i2));
    }

    /**
     * Inserts a new address without touching other rows, so inserting one marked active does not
     * clear the flag elsewhere; addressId is assigned by SQLite.
     */
    public void addAddress(AddressBean bean) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USERID, bean.userId);
        values.put(ADDRESS1, bean.address1);
        values.put(ADDRESS2, bean.address2);
        values.put(PINCODE, bean.pincode);
        values.put(CITY, bean.city);
        values.put(STATE, bean.state);
        values.put(LATLNG, bean.latLng);
        if (bean.isActive) {
            // The text "1" or "0" is turned into an integer by the column's integer affinity, so
            // the WHERE active=1 test in getActiveAddress still matches.
            values.put(ACTIVE, "1");
        } else {
            values.put(ACTIVE, "0");
        }
        values.put(SAVEAS, bean.saveAs);

        long i = db.insert(TABLE_ADDRESS, null, values);
        Log.e("asd", String.valueOf(i));

    }

    /**
     * Always inserts, so adding the same product twice leaves two wishlist rows and
     * getWishlistCount then reports 2.
     */
    public void addWishList(ProductBean bean) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CART_PRODUCT_ID, bean.productId);
        values.put(CART_PRODUCT_NAME, bean.productName);
        values.put(CART_IMAGE, bean.serverImage);
        values.put(CART_THUMB, bean.thumbImageUrl);
        values.put(CART_SALE_PRICE, bean.salePrice);
        values.put(CART_PRODUCT_UNIT, bean.unit);
        values.put(CART_DISCOUNT, bean.discount);
        values.put(CART_DISCOUNT_TYPE, bean.discountType);
        values.put(CART_QUANTITY, bean.quantity);
        values.put(CART_DELIVERY_TIME, bean.deliveryTime);
        values.put(CART_CATEGORY_ID, bean.catId);
        values.put(CART_CATEGORY_NAME, bean.categoryName);
        values.put(CART_SUB_CAT_ID, bean.subCategoryId);
        values.put(CART_SUB_CAT_NAME, bean.subCategoryName);
        values.put(CART_DELIVERY_Charge, bean.deliveryCharge);
        values.put(CART_VENDOR_ID, bean.vendorId);

        long i = db.insert(TABLE_WISHLIST, null, values);
        Log.e("asd", String.valueOf(i));
    }

    /**
     * Clears the active flag on every address first, then sets it on the row whose addressId
     * matches; an unknown id leaves no address active.
     */
    public void updateActive(String id) {
        updateInActive();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVals = new ContentValues();
        cVals.put(ACTIVE, 1);

        int affectedRows = db.update(TABLE_ADDRESS, cVals, ADDRESSID + "=?", new String[]{id});
    }

    public void updateInActive() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Sets active to 0 on every address row, with no filter.
        db.execSQL("UPDATE " + TABLE_ADDRESS + " SET " + ACTIVE + "=0");
    }

    /**
     * A quantity of 0 deletes the row of the product at that selected position. Any other value,
     * including a negative one, is written to that row alone, so the product's other options keep
     * theirs. Rows with a negative quantity are removed later by the readers.
     */
    public void setProductQuantity(String productID, int selectedPosition, int quantity) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (quantity == 0) {
            db.execSQL("DELETE FROM " + TABLE_CART + " WHERE " + CART_PRODUCT_ID + " = ? AND " + CART_SELECTED_POSITION + " = ?", new Object[]{productID, selectedPosition});

        } else {
            // A negative quantity is stored as it is; the readers delete such rows on their next
            // pass.
            db.execSQL("UPDATE " + TABLE_CART + " SET " + CART_QUANTITY + " =" + quantity + " WHERE " + CART_PRODUCT_ID + " = ? AND " + CART_SELECTED_POSITION + " = ?", new Object[]{productID, selectedPosition});

        }
    }

    /**
     * Counts cart rows for the product across all option positions; any error gives 0.
     */
    public long getRecordCount(String productID) {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            long count = DatabaseUtils.queryNumEntries(db, TABLE_CART, CART_PRODUCT_ID + " = ?", new String[]{productID});
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Counts rows, not units: two rows holding 3 each give 2. Any error gives 0.
     */
    public long getCartCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            long count = DatabaseUtils.queryNumEntries(db, TABLE_CART);
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only the product id filters the count; the category argument is not used in the query.
     */
    public long getWishlistCount(String productID, String categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();

        long count = DatabaseUtils.queryNumEntries(db, TABLE_WISHLIST, CART_PRODUCT_ID + "=?", new String[]{productID});
        return count;
    }

    /**
     * count(*) always returns exactly one row, so moveToFirst succeeds and index 0 holds the
     * count.
     */
    private boolean doesCartExists(String productId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) from " + TABLE_CART + " where " + CART_PRODUCT_ID + " = ?", new String[]{productId});
        cursor.moveToFirst();
        int icount = cursor.getInt(0);
        cursor.close();
        return icount > 0 ? true : false;
    }

    /**
     * Removes only the row for this product at this option position; the readers call it for rows
     * with quantity 0 or below.
     */
    public void deletecontent(String id, int selectedPosition) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(" " + "DELETE FROM " + TABLE_CART + " WHERE " + CART_PRODUCT_ID + " = ? AND " + CART_SELECTED_POSITION + " = ?", new Object[]{id, selectedPosition});
    }

    /**
     * The id is an int, so pasting it into the SQL yields a plain numeric comparison against the
     * primary key.
     */
    public void deleteAddress(int id) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(" " + "DELETE FROM " + TABLE_ADDRESS + " WHERE " + ADDRESSID + " = " + id);
    }

    /**
     * Matches on the category id column, not the product id, so every wishlist row in that
     * category is removed.
     */
    public void deleteWishlist(int id) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL(" " + "DELETE FROM " + TABLE_WISHLIST + " WHERE " + CART_CATEGORY_ID + " = " + id);
    }

    /**
     * Lets a caller choose another file name, factory or version; the context field stays null on
     * this path.
     */
    public CartHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public CartHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Any version change runs this: all four tables are dropped and rebuilt empty by onCreate,
     * with no data carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_WISHLIST);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ADDRESS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_SUB_CATEGORY);
        onCreate(sqLiteDatabase);

    }

    /**
     * Deletes every subcategory row; errors are swallowed, so a failure here lets addCategory
     * insert on top of the old rows.
     */
    public void emptyCategory() {
        try {
            SQLiteDatabase d = this.getWritableDatabase();
            String deleteQuery = "delete from " + TABLE_SUB_CATEGORY;
            d.execSQL(deleteQuery);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every cart row; errors are swallowed.
     */
    public void empty_cart() {

        try {
            SQLiteDatabase d = this.getWritableDatabase();
            String deleteQuery = "delete from " + TABLE_CART + "";
            d.execSQL(deleteQuery);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every wishlist row; unlike the other empty methods, errors are thrown to the caller.
     */
    public void empty_wishlist() {
        SQLiteDatabase d = this.getWritableDatabase();
        String deleteQuery = "delete from " + TABLE_WISHLIST + "";
        d.execSQL(deleteQuery);
    }

    /**
     * Deletes all cart rows for one vendor, with the id bound as a parameter; errors are
     * swallowed.
     */
    public void removeCartByVendor(String vendorId) {
        try {
            SQLiteDatabase d = this.getWritableDatabase();
            String deleteQuery = "delete from " + TABLE_CART + " where " + CART_VENDOR_ID + "=?";
            d.execSQL(deleteQuery, new Object[]{vendorId});
        } catch (Exception e) {

        }
    }

}
