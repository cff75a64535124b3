/*
 * Serializable category record that acts as a parent row in the expandable list, with its
 * subcategory list serving as the child rows.
 */
package in.dortalin.beans;

import in.dortalin.expandable.ParentListItem;
import in.dortalin.expandable.grid.Item;

import java.io.Serializable;
import java.util.List;

public class CategoryBean implements ParentListItem, Serializable {

    public  String name;
    public  String categoryId;
    public String imageURL;
    public List<SubCategoryBean> subCategoryList;
    public int color;
    public boolean isSelected;
    public boolean isExpanded;
    public List<Item> items;
    public int resourceId;

    public String getName() {
        return name;
    }

    @Override
    public List<?> getChildItemList() {
        // Returns the field itself rather than a copy, so a null subCategoryList reaches the
        // expandable list as null.
        return subCategoryList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Always false, so every category row starts collapsed whatever the isExpanded field
        // holds.
        return false;
    }
}
