/*
 * Lets the user set up a subscription for one product passed in the intent extras, then hands the
 * choices to the payment screen. onCreate copies the extras into a ProductBean, and initalizevalue
 * shows the product, its unit price and a default start date two days ahead. Quantity, doorbell
 * and the three pickers change fields in place. The delivery-count and repeat-day dialogs report
 * back through onDaySelect and onRepeatSelect, while the static DatePickerFragment writes the
 * shared static startDate and its label directly. Submit sends everything to SubscriptionPay, or
 * to login when signed out, and a RESULT_OK for request 1 closes this screen.
 */
package in.dortalin.activity.product;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.dortalin.R;
import in.dortalin.activity.checkout.SubscriptionPay;
import in.dortalin.activity.login.MobileActivity;
import in.dortalin.beans.ProductBean;
import in.dortalin.fragment.RepeatDialog;
import in.dortalin.fragment.SubScribeRechargeDialog;
import in.dortalin.util.PrefMgmt;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SubscriptionProduct extends AppCompatActivity implements View.OnClickListener, SubScribeRechargeDialog.DaySelectListener, RepeatDialog.RepeatSelectListener {
    /**
     * Static so the static DatePickerFragment can write it. It holds year-month-day without zero
     * padding and is sent as startDate on submit.
     */
    private static String startDate;

    private ProductBean bean;
    private TextView productqty_tv, product_price_qty_tv, product_name_tv, discount_price_tv;
    private CircleImageView product_image_civ;
    /**
     * Unit price chosen in initalizevalue: the discounted price when a discount applies, otherwise
     * the parsed sale price.
     */
    private double price;
    private TextView recharge_value_txt, repeat_value_txt;
    /**
     * Number of deliveries. It starts at 30, is passed to SubScribeRechargeDialog as "days" and is
     * replaced by onDaySelect.
     */
    private int deliveryDay;
    private RelativeLayout select_date_rl;
    /**
     * Comma-separated day codes. It starts with all seven days, is handed to RepeatDialog and is
     * replaced verbatim by onRepeatSelect.
     */
    private String repeatDays;
    /**
     * Static for the same reason as startDate; it points at the view of the most recently created
     * instance.
     */
    private static TextView startdate_value_txt;
    private View minus_v;
    private ImageView doorbell_iv;
    /**
     * false maps to "Don't Ring" and true to "Ring" at submit; the doorbell row toggles it.
     */
    private boolean doorbell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_product);
        doorbell = false;
        // Cleared here because the static value would otherwise carry over from an earlier
        // instance; initalizevalue then sets the default.
        startDate = "";
        select_date_rl = findViewById(R.id.sp_startdate_rl);
        select_date_rl.setOnClickListener(this);
        deliveryDay = 30;
        repeatDays = "MON,TUE,WED,THU,FRI,SAT,SUN";
        RelativeLayout recharge_rl = findViewById(R.id.sp_delivery_days_rl);
        recharge_rl.setOnClickListener(this);
        RelativeLayout repeat_rl = findViewById(R.id.sp_repeatday_rl);
        repeat_rl.setOnClickListener(this);
        startdate_value_txt = findViewById(R.id.sp_startdate_value_txt);
        productqty_tv = findViewById(R.id.sp_productqty_tv);
        product_price_qty_tv = findViewById(R.id.sp_product_price_qty_tv);
        product_name_tv = findViewById(R.id.sp_product_name_tv);
        discount_price_tv = findViewById(R.id.ssp_dicount_price_tv);
        product_image_civ = findViewById(R.id.sp_product_image_civ);
        doorbell_iv = findViewById(R.id.sp_doorbell_iv);
        findViewById(R.id.sp_plus_v).setOnClickListener(this);
        minus_v = findViewById(R.id.sp_minus_v);
        minus_v.setOnClickListener(this);
        repeat_value_txt = findViewById(R.id.sp_repeat_value_txt);
        recharge_value_txt = findViewById(R.id.sp_recharge_value_txt);
        findViewById(R.id.sp_doorbell_rl).setOnClickListener(this);
        findViewById(R.id.sp_submit_btn).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // The bean exists even without extras, so initalizevalue has an object to read; quantity
        // is set to 1 only when extras are present.
        bean = new ProductBean();
        if (bundle != null) {
            bean.productId = bundle.getString("productId");
            bean.productName = bundle.getString("productName");
            bean.subCategoryName = bundle.getString("subCategoryName");
            bean.salePrice = bundle.getString("salePrice");
            bean.serverImage = bundle.getString("serverImage");
            bean.thumbImageUrl = bundle.getString("thumbImageUrl");
            bean.unit = bundle.getString("unit");
            bean.discount = bundle.getString("discount");
            bean.discountType = bundle.getString("discountType");
            // Bundle.getDouble and getInt return 0 for an absent key, so these fields get a number
            // rather than null.
            bean.discountedPrice = bundle.getDouble("discountedPrice");
            bean.discountAmount = bundle.getInt("discountAmount");
            bean.deliveryTime = bundle.getString("deliveryTime");
            bean.catId = bundle.getString("catId");
            bean.categoryName = bundle.getString("categoryName");
            bean.subCategoryId = bundle.getString("subCategoryId");
            bean.deliveryCharge = bundle.getString("deliveryCharge");
            bean.vendorId = bundle.getString("vendorId");
            bean.optionName = bundle.getString("optionName");
            bean.deliveryDay = bundle.getString("deliveryDay");
            bean.timeslot = bundle.getString("timeslot");
            bean.freeDeliveryOnAbove = bundle.getString("freeDeliveryOnAbove");
            bean.stock = bundle.getInt("stock");
            bean.selectedPosition = bundle.getInt("selectedPosition");
            bean.quantity = 1;
            try {
                // A missing or malformed options string is only logged, and optionsArray is not
                // set by this line.
                bean.optionsArray = new JSONArray(bundle.getString("optionsArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bean.selectedValue = bundle.getString("selectedValue");
            try {
                // Both arrays share one try, so if valueArray fails to parse, qtyArray is never
                // read.
                bean.valueArray = new JSONArray(bundle.getString("valueArray"));
                bean.qtyArray = new JSONArray(bundle.getString("qtyArray"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_d));
        // getSupportActionBar returns the toolbar only after setSupportActionBar above; the
        // built-in title is turned off in favour of the custom title view.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title_tv = findViewById(R.id.td_title_tv);
        title_tv.setText("Subscribe Product");
        initalizevalue();
    }

    private void initalizevalue() {
        productqty_tv.setText("" + bean.quantity);
        product_name_tv.setText(bean.productName);
        Calendar calendar = Calendar.getInstance();
        // The default start is two days from today, matching the earliest date DatePickerFragment
        // allows. Adding to DAY_OF_MONTH rolls over month and year, so two days after a month's
        // last day lands on the 2nd of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so +1 gives the calendar month. The startDate string is
        // not zero-padded: month 3 and day 5 become "-3-5".
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        startDate = year + "-" + month + "-" + day;
        // The label is the short day name, day, short month name and year joined by hyphens, in
        // the device locale.
        startdate_value_txt.setText(dayName + "-" + day + "-" + monthName + "-" + year);
        // When a non-empty, non-"0" discount is present, the sale price is struck through and the
        // discounted price becomes the unit price. Otherwise the sale price string is parsed as
        // the price.
        if (bean.discountedPrice != null && bean.discount != null && !bean.discount.equals("") && !bean.discount.equals("0")) {
            discount_price_tv.setVisibility(View.VISIBLE);
            product_price_qty_tv.setText("\u20B9" + bean.salePrice);
            product_price_qty_tv.setPaintFlags(product_price_qty_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discount_price_tv.setText("\u20B9" + bean.discountedPrice);
            price = bean.discountedPrice;
        } else {
            product_price_qty_tv.setText("\u20B9" + bean.salePrice);
            discount_price_tv.setVisibility(View.GONE);
            // On this path salePrice must be numeric text.
            price = Double.parseDouble(bean.salePrice);
        }
        if (bean.serverImage != null && !bean.serverImage.isEmpty()) {
            // The image is fetched only when serverImage is non-empty, with spaces escaped as %20.
            String productUrl = bean.serverImage.replace(" ", "%20");
            new DownLoadImageTask(product_image_civ).execute(productUrl);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the SubscriptionPay launch from submit. Only RESULT_OK from it closes
        // this screen, so backing out of payment keeps the form.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                finish();
                overridePendingTransitionExit();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sp_minus_v:
                // Quantity never drops below 1, and at 1 the minus button shows its inactive
                // background. From 2, one tap gives 1 and switches the background.
                if (bean.quantity > 1) {
                    bean.quantity--;
                }
                if (bean.quantity == 1) {
                    minus_v.setBackgroundResource(R.drawable.ic_minus_background);
                }
                productqty_tv.setText("" + bean.quantity);
                break;
            case R.id.sp_plus_v:
                // Leaving 1 switches the minus button to its active background before the
                // increment, so going from 1 to 2 enables it.
                if (bean.quantity == 1) {
                    minus_v.setBackgroundResource(R.drawable.ic_minus_background_active);
                }
                bean.quantity++;
                productqty_tv.setText("" + bean.quantity);
                break;
            case R.id.sp_delivery_days_rl:
                // Passes the current count so the dialog can start from it; the new count comes
                // back through onDaySelect.
                Bundle bundle = new Bundle();
                bundle.putInt("days", deliveryDay);
                SubScribeRechargeDialog rechargeDialog = new SubScribeRechargeDialog();
                rechargeDialog.setArguments(bundle);
                rechargeDialog.show(getSupportFragmentManager(), "recharge");
                break;
            case R.id.sp_repeatday_rl:
                showRepeatDays();
                break;
            case R.id.sp_startdate_rl:
                // The fragment writes startDate and its label itself; no callback returns here.
                DialogFragment dialogFragment = new DatePickerFragment();
                dialogFragment.show(getSupportFragmentManager(), "datePicker");
                break;
            case R.id.sp_doorbell_rl:
                String doorbellName;
                // The label and icon show the state after this tap: from false the row shows
                // "Ring", then the flag flips to true.
                if (doorbell) {
                    doorbellName = "Don't Ring";
                    doorbell_iv.setImageDrawable(getResources().getDrawable(R.drawable.icons_bell));
                } else {
                    doorbellName = "Ring";
                    doorbell_iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_ring));
                }
                ((TextView) findViewById(R.id.sp_doorbel_value_txt)).setText(doorbellName);
                doorbell = !doorbell;
                break;

            case R.id.sp_submit_btn:
                String bellValue = "Don't Ring";
                if (doorbell) {
                    bellValue = "Ring";
                }

                // Signed-out users go to MobileActivity, and the chosen options are not sent.
                if (!PrefMgmt.getInstance(this).getLogin()) {
                    Intent intent = new Intent(this, MobileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // Carries the product fields plus the subscription choices. deliveryDay is put
                    // twice with the same int, and the later put replaces the earlier. The JSON
                    // arrays travel in their string form, the same form onCreate parses.
                    Intent intent = new Intent(getApplicationContext(), SubscriptionPay.class).putExtra("productId", bean.productId)
                            .putExtra("productName", bean.productName)
                            .putExtra("subCategoryName", bean.subCategoryName)
                            .putExtra("salePrice", bean.salePrice)
                            .putExtra("serverImage", bean.serverImage)
                            .putExtra("thumbImageUrl", bean.thumbImageUrl)
                            .putExtra("unit", bean.unit)
                            .putExtra("discount", bean.discount)
                            .putExtra("discountType", bean.discountType)
                            .putExtra("discountedPrice", bean.discountedPrice)
                            .putExtra("discountAmount", bean.discountAmount)
                            .putExtra("deliveryTime", bean.deliveryTime)
                            .putExtra("catId", bean.catId)
                            .putExtra("categoryName", bean.categoryName)
                            .putExtra("subCategoryId", bean.subCategoryId)
                            .putExtra("deliveryCharge", bean.deliveryCharge)
                            .putExtra("vendorId", bean.vendorId)
                            .putExtra("optionName", bean.optionName)
                            .putExtra("deliveryDay", deliveryDay)
                            .putExtra("timeslot", bean.timeslot)
                            .putExtra("freeDeliveryOnAbove", bean.freeDeliveryOnAbove)
                            .putExtra("optionsArray", bean.optionsArray.toString())
                            .putExtra("selectedValue", bean.selectedValue)
                            .putExtra("selectedPosition", bean.selectedPosition)
                            .putExtra("valueArray", bean.valueArray.toString())
                            .putExtra("qtyArray", bean.qtyArray.toString())
                            .putExtra("stock", bean.stock)
                            .putExtra("repeatDays", repeatDays)
                            .putExtra("deliveryDay", deliveryDay)
                            .putExtra("doorbell", bellValue)
                            .putExtra("quantity", bean.quantity)
                            .putExtra("startDate", startDate)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Request code 1 is the value onActivityResult checks.
                    startActivityForResult(intent, 1);
                    overridePendingTransitionEnter();
                }
                break;
        }
    }

    @Override
    public void onDaySelect(int day) {
        deliveryDay = day;
        recharge_value_txt.setText(day + " DELIVERIES");
    }


    /**
     * Being static, it has no reference to the activity instance and writes the static startDate
     * and startdate_value_txt fields directly.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The picker opens on today's date.
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
            // The earliest selectable moment is 2 × 86,400,000 ms minus 1000 ms, which is
            // 172,799,000 ms from now. The product fits in an int, so it blocks days before the
            // two-days-ahead default.
            dpd.getDatePicker().setMinDate(System.currentTimeMillis() + 24 * 60 * 60 * 1000 * 2 - 1000);
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            // The picker's month is zero-based; it goes into the calendar as is and is read back
            // +1 for the stored string.
            c.set(year, month, day);
            String dayName = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            month = c.get(Calendar.MONTH) + 1;
            String monthName = c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            // Same year-month-day form as initalizevalue, so submit sends one format whichever
            // path set the date.
            startDate = year + "-" + month + "-" + day;
            startdate_value_txt.setText(dayName + "-" + day + "-" + monthName + "-" + year);
        }
    }

    @Override
    public void onRepeatSelect(String days) {
        repeatDays = days;
        repeat_value_txt.setText(days);
    }

    private void showRepeatDays() {
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("days", repeatDays);
        RepeatDialog dialog = new RepeatDialog();
        dialog.setArguments(bundle);
        dialog.show(fm, "repeat");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow leaves like back does: exit animation, then finish.
            case android.R.id.home:
                overridePendingTransitionExit();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        overridePendingTransitionExit();
        finish();
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    private void overridePendingTransitionEnter() {
        // Slides in from the right when SubscriptionPay is entered.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * Fetches one image off the main thread. If opening or decoding fails, the task returns null
     * and onPostExecute passes that null on to the view.
     */
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownLoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /*
            doInBackground(Params... params)
                Override this method to perform a computation on a background thread.
         */
        protected Bitmap doInBackground(String... urls) {
            String urlOfImage = urls[0];
            Bitmap logo = null;
            // try-with-resources closes the stream after decoding and also on failure.
            try (InputStream is = new URL(urlOfImage).openStream()) {
                /*
                    decodeStream(InputStream is)
                        Decode an input stream into a bitmap.
                 */
                logo = BitmapFactory.decodeStream(is);
            } catch (Exception e) { // Catch the download exception
                e.printStackTrace();
            }
            return logo;
        }

        /*
            onPostExecute(Result result)
                Runs on the UI thread after doInBackground(Params...).
         */
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }


}
