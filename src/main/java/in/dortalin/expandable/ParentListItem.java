package in.dortalin.expandable;

import java.util.List;

/**
 * A parent row of ExpandableRecyclerAdapter; its children follow it while it is expanded.
 */
public interface ParentListItem {

    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
