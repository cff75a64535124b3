/*
 * Holds a vendor id, a double total and an int item count.
 */
package in.dortalin.beans;

public class CVBeans {

    public String vendorid;
    public double total;
    public int items;
}
