/*
 * Serializable order line item in which every field, including price, tax, subTotal and qty, is
 * stored as a string.
 */
package in.dortalin.beans;

import java.io.Serializable;

public class OrderProductBean implements Serializable {

    public String id;
    public String name;
    public String price;
    public String tax;
    public String shipping;
    public String subTotal;
    public String coupon;
    public String categoryId;
    public String option;
    public String qty;
}
