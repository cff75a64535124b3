/*
 * Holds a day number, active and visible flags, and a time-slot string.
 */
package in.dortalin.beans;

public class ScheduleDeliveryBean {

    public int day;
    public boolean active;
    public boolean visible;
    public String timeSlot;
}
