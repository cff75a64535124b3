/*
 * Serializable product record that carries pricing, stock, category, delivery and vendor details,
 * mostly as strings. Option, quantity and discount lists are held as org.json arrays. Its only
 * methods are three setters, and each one copies its argument into a single field.
 */
package in.dortalin.beans;

import java.io.Serializable;

import org.json.JSONArray;

public class ProductBean implements Serializable {


    public String productId;
    public int quantity;
    public String productName;
    public String selectedValue;
    public int selectedPosition;
    public int stock;

    /**
     * Sale price is kept as a string, and it is one of only three fields with a setter.
     */
    public String salePrice;

    public String shipping;
    public String catId;
    public String subCategoryId;
    public String categoryName;
    public String unit;
    public String thumbImageUrl;
    public String serverImage;
    public int imgs;
    public String color;
    public String attribute;
    /**
     * Boxed, so unlike the int fields it stays null until set, and unboxing it while unset throws
     * NullPointerException.
     */
    public Double discountedPrice;
    public String total;
    public String subCategoryName;
    public String size;
    public String timeslot;
    public int subscription;
    public String deliveryTime;
    public String deliveryIn;
    public String freeDeliveryOnAbove;
    public String deliveryDay;
    public String deliveryCharge;
    public JSONArray valueArray;
    public JSONArray qtyArray;
    public JSONArray optionsArray;
    public JSONArray amountdiscount;
    public JSONArray percentdiscount;
    public String optionName;
    public String discount;
    public String coupon;
    public String discountType;
    public String discountMain;
    public String discountTypeMain;
    public String vendorId;
    public String company;
    public String vendorLatLong;

    public int discountAmount;

    /**
     * The setter names differ from the field names: setId fills productId and setServer_image
     * fills serverImage.
     */
    public void setId(String id) {
        this.productId = id;
    }

    public void setServer_image(String server_image) {
        this.serverImage = server_image;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }
}
