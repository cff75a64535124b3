/*
 * Serializable order summary whose totals, date, shipping and statuses are all strings, and whose
 * type is a bare boolean flag.
 */
package in.dortalin.beans;

import java.io.Serializable;

public class OrderBean implements Serializable {

    public String orderid;
    public String buyer;
    public String saleDateTime;
    public String grandTotal;
    public String deliveryStatus;
    public String paymentStatus;
    public String paymentType;
    public String shipping;
    public String shippingAddress;
    public String productDetails;
    public boolean type;
}
