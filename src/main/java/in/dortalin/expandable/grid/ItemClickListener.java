/*
 * Callback with one overload for a tapped grid cell and one for a tapped section header.
 */
package in.dortalin.expandable.grid;

public interface ItemClickListener {

    void itemClicked(Item item);

    void itemClicked(Section section);
}
