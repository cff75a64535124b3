/*
 * Immutable value for one grid cell: an int id, a display name and the name of its category. Being
 * Serializable, it can travel in an Intent extra or a Bundle.
 */
package in.dortalin.expandable.grid;

import java.io.Serializable;

/**
 * A subcategory cell of a category grid.
 */
public class Item implements Serializable {

    private final int id;
    private final String name;
    private final String categoryName;

    public Item(int id, String name, String categoryName) {
        this.id = id;
        this.name = name;
        this.categoryName = categoryName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
