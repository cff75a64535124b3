/*
 * Builds a list of delivery time slots from a store's opening window and returns the one the user
 * picks to the calling screen. The window arrives as a timeslot extra such as "9am-9pm". onCreate
 * turns it into 24-hour start and end hours, and getList cuts that range into slots of
 * deliveryTime hours. Today's slots are offered only when deliveryDay is "1" and keep just the
 * slots that start after the current hour. The next day's slots follow and cover the whole window.
 * Tapping a row makes it the single active slot, and the button sends its day and slot text back
 * with RESULT_OK.
 */
package in.dortalin.activity.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.dortalin.R;
import in.dortalin.adapter.ScheduleDeliveryAdapter;
import in.dortalin.beans.ScheduleDeliveryBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleDelivery extends AppCompatActivity implements ScheduleDeliveryAdapter.OnCustomClickListener, View.OnClickListener {
    private Context mContext;
    private RecyclerView today_rv;
    private TextView today_txt;
    private Button deliverytime_btn;
    private ArrayList<ScheduleDeliveryBean> list;
    private ScheduleDeliveryAdapter adapter;
    /**
     * Values read from the launching intent. deliveryTime is the slot length in hours, and
     * deliveryCharge is handed to the adapter.
     */
    private String timeslot, deliveryDay, deliveryTime, deliveryCharge, freeDelivery;
    /**
     * Set by the first row tap; until then the button shows a toast instead of finishing.
     */
    private boolean isSelected = false;
    /**
     * Index into list, which holds today's slots first and then the next day's.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = ScheduleDelivery.this;
        setContentView(R.layout.schedule_delivery);
        today_rv = findViewById(R.id.sd_today_rv);
        today_txt = findViewById(R.id.sd_today_txt);
        findViewById(R.id.sd_deliverytime_btn).setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            timeslot = extras.getString("timeslot");
            deliveryTime = extras.getString("deliveryTime");
            deliveryDay = extras.getString("deliveryDay");
            deliveryCharge = extras.getString("deliveryCharge");
            freeDelivery = extras.getString("freeDelivery");
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        today_rv.setLayoutManager(linearLayoutManager);
        list = new ArrayList<>();
        if (timeslot != null && !timeslot.isEmpty()) {
            String[] arr = timeslot.split("-");
            // A window without a dash produces no rows and no adapter, so the button can only show
            // its toast.
            if (arr.length > 1) {
                String ss = arr[0];
                String ss1 = arr[1];
                ss = ss.toLowerCase();
                ss1 = ss1.toLowerCase();
                // convert "9am"/"5pm" style bounds to 24-hour values
                int fromtime = Integer.parseInt(ss.substring(0, ss.length() - 2));
                String fromfday = ss.substring(ss.length() - 2, ss.length());
                // 12pm stays 12 and 12am becomes 24. So "9am-9pm" gives 9 and 21, and a window
                // ending at 12am ends at hour 24.
                if (fromfday.equals("pm")) {
                    if (fromtime != 12) {
                        fromtime = fromtime + 12;
                    }
                }
                if (fromfday.equals("am")) {
                    if (fromtime == 12) {
                        fromtime = fromtime + 12;
                    }
                }
                int totime = Integer.parseInt(ss1.substring(0, ss1.length() - 2));
                String tofday = ss1.substring(ss1.length() - 2, ss1.length());
                if (tofday.equals("pm")) {
                    if (totime != 12) {
                        totime = totime + 12;
                    }
                }
                if (tofday.equals("am")) {
                    if (totime == 12) {
                        totime = totime + 12;
                    }
                }
                // A missing or zero slot length becomes one hour, because a step of 0 would never
                // advance the loop in getList.
                if (deliveryTime == null || deliveryTime.isEmpty() || deliveryTime.equals("0")) {
                    deliveryTime = "1";
                }
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                // One below opening, so getList's strict i > hour test still keeps the opening
                // slot for the next day.
                int beforeOpeningHour = (fromtime - 1);
                if (deliveryDay.equals("1")) {
                    today_txt.setVisibility(View.VISIBLE);
                    // Today's slots are filtered by the current hour. At 13:00, a 9 to 21 window
                    // in 3-hour slots keeps only the slots starting at 15 and 18.
                    list.addAll(getList(hour, fromtime, totime, 1));
                } else {
                    today_txt.setVisibility(View.GONE);
                }
                list.addAll(getList(beforeOpeningHour, fromtime, totime, 2));
                adapter = new ScheduleDeliveryAdapter(mContext, list, deliveryCharge);
                adapter.setOnCustomClickListener(this);
                today_rv.setAdapter(adapter);
            }
        }

    }

    /**
     * Steps from fromtime by the slot length while a whole slot still fits before totime, keeps
     * only starts later than hour, and labels each slot in 12-hour text. With 9 to 21 in 3-hour
     * steps the starts are 9, 12, 15 and 18, giving 9AM-12PM, 12PM-3PM, 3PM-6PM and 6PM-9PM. date
     * is stored as the row's day: 1 for today, 2 for the next day.
     */
    public List<ScheduleDeliveryBean> getList(int hour, int fromtime, int totime, int date) {
        int del = Integer.parseInt(deliveryTime);
        int visibleCount = 0;
        List<ScheduleDeliveryBean> orderDates = new ArrayList<>();
        // The bound i <= totime - del keeps the end of each slot at or before closing time.
        for (int i = fromtime; i <= totime - del; i = i + del) {
            if (i > hour) {
                int j = i + del;
                String f = "";
                String t = "";
                // Hour 12 is shown as 12PM, and hour 24 from a 12am bound is shown as 12AM.
                if (i < 12) {
                    f = i + "AM";
                } else if (i == 12) {
                    f = i + "PM";
                } else if ((i >= 12 && i < 24)) {
                    f = (i - 12) + "PM";
                } else if (i == 24) {
                    f = (i - 12) + "AM";
                }
                if (j < 12) {
                    t = j + "AM";

                } else if (j == 12) {
                    t = j + "PM";

                } else if ((j > 12 && j < 24)) {
                    j = j - 12;
                    t = j + "PM";

                } else if (j == 24) {
                    j = j - 12;
                    t = j + "AM";

                }

                ScheduleDeliveryBean order = new ScheduleDeliveryBean();
                order.timeSlot = f + "-" + (t);
                order.active = false;
                order.day = date;
                // only the first slot of the second day is marked visible
                order.visible = date == 2 && visibleCount == 0;
                // Counts only the slots that passed the hour filter, so the first kept slot is the
                // one marked.
                visibleCount++;
                orderDates.add(order);
            }
        }
        return orderDates;
    }

    @Override
    public void onClick(int i) {
        selectedPosition = i;
        isSelected = true;
        // Exactly one row ends up active, and tapping the same row again keeps it active.
        for (int j = 0; j < list.size(); j++) {
            if (j == i) {
                list.get(j).active = true;
            } else {
                list.get(j).active = false;
            }
        }
        adapter.updateList(list);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.sd_deliverytime_btn:
                // Only a tapped row can be returned. day is 1 or 2, and timeslot is the label
                // built in getList.
                if (isSelected) {
                    Intent intent = new Intent();
                    intent.putExtra("day",list.get(selectedPosition).day);
                    intent.putExtra("timeslot", list.get(selectedPosition).timeSlot);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(mContext, "Please select delivery time!.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
