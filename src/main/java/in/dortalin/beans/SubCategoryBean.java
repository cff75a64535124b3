/*
 * Serializable subcategory row with a name, an id, selection and expansion flags, and a resource
 * id.
 */
package in.dortalin.beans;

import java.io.Serializable;

public class SubCategoryBean implements Serializable {

    public String id;
    public String name;
    public boolean isSelected;
    public boolean isExpanded;
    public int resourceId;

    /**
     * Every constructor starts expanded; the one-argument constructor leaves id null.
     */
    public SubCategoryBean(String id, String name) {
        this.id = id;
        this.name = name;
        this.isExpanded = true;
        this.isSelected = false;

    }

    /**
     * Takes name before id, the reverse of the two-argument constructor, so swapped arguments mix
     * the two up without error. resourceId is set only here and stays 0 otherwise.
     */
    public SubCategoryBean(String name, String id, int resource) {
        this.name = name;
        this.id = id;
        this.resourceId = resource;
        this.isExpanded = true;
    }

    public SubCategoryBean(String s) {
        this.name = s;
        this.isExpanded = true;
    }


}
