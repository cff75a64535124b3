/*
 * Formats a millisecond epoch time as text, using the given SimpleDateFormat pattern in the
 * device's default time zone.
 */
package in.dortalin.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomDate {
    public static String getDate(long unixTime, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unixTime);
        return formatter.format(cal.getTime());
    }
}
