package in.dortalin.beans;

import java.io.Serializable;

/**
 * A vendor from the vendor list, passed to CategoryList as a Serializable argument. Cart rows
 * fill only vendor_id and the delivery fields.
 */
public class VendorBean implements Serializable {

    public String name;
    public String vendor_id;
    public String imgUrl;
    public String email;
    public String company;
    public String display_name;
    public String address1;
    public String address2;
    public String slider;
    public String city;
    public String zip;
    public String state;
    public String duration;
    public String latlong;
    public String freeDeliveryOnAbove;
    public String deliveryRange;
    public String deliveryDay;
    public String deliveryTime;
    public String minDeliveryTime;
    public String deliveryCharge;
}
