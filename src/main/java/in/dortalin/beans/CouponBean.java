/*
 * Serializable coupon record in which discountType and discountValue are both kept as raw strings.
 */
package in.dortalin.beans;

import java.io.Serializable;

public class CouponBean implements Serializable {

    public String id;
    public String title;
    public String discountType;
    public String discountValue;
    public String code;
}
