package in.dortalin.expandable.grid;

/**
 * A section header of a category grid.
 */
public class Section {
}
