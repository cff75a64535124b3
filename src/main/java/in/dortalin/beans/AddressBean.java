/*
 * Plain serializable holder for one address, with its fields as strings, plus an active flag that
 * may be null and an int id.
 */
package in.dortalin.beans;

import java.io.Serializable;

public class AddressBean implements Serializable {

    public String userId;

    public String address1;
    public String address2;
    public String city;
    public String pincode;
    public String state;
    public String saveAs;
    public String latLng;

    public Boolean isActive;
    public int addressId;
}
