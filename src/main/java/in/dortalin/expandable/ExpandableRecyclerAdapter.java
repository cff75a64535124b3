/*
 * Flattens a list of parents and their children into one row list for a RecyclerView. flatten()
 * builds two parallel lists, the row objects and a parent-or-child flag for each row.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all read those lists. The subclass
 * creates and binds the real holders through the four abstract methods. Tapping a parent toggles
 * its entry in the expanded set, rebuilds both lists and redraws everything. Only the constructor
 * reads isInitiallyExpanded().
 */
package in.dortalin.expandable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows parents and, under each expanded parent, its children. Tapping a parent row expands or
 * collapses it; parents start expanded when isInitiallyExpanded() says so.
 */
public abstract class ExpandableRecyclerAdapter<P extends RecyclerView.ViewHolder, C extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    /**
     * Kept by reference and read again on every flatten(). Changes made to it by the caller only
     * appear after the next tap on a parent.
     */
    private List<? extends ParentListItem> parentList;
    /**
     * HashSet lookup, so a parent's equals and hashCode decide whether it counts as expanded.
     */
    private Set<ParentListItem> expanded = new HashSet<>();
    private List<Object> rows = new ArrayList<>();
    /**
     * Always the same length as rows: true marks a parent row, false a child row.
     */
    private List<Boolean> parentRows = new ArrayList<>();

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentList) {
        this.parentList = parentList;
        for (ParentListItem parent : parentList) {
            if (parent.isInitiallyExpanded()) {
                expanded.add(parent);
            }
        }
        flatten();
    }

    public abstract P onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract C onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(P parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(C childViewHolder, int position, Object childListItem);

    /**
     * Example: parent A is expanded with children a1 and a2, parent B is collapsed with child b1.
     * The result is rows [A, a1, a2, B], flags [true, false, false, true] and an item count of 4.
     */
    private void flatten() {
        rows.clear();
        parentRows.clear();
        for (ParentListItem parent : parentList) {
            rows.add(parent);
            parentRows.add(true);
            List<?> children = parent.getChildItemList();
            // A null child list adds no rows, even when the parent is expanded.
            if (expanded.contains(parent) && children != null) {
                for (Object child : children) {
                    rows.add(child);
                    parentRows.add(false);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return parentRows.get(position) ? TYPE_PARENT : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            return onCreateParentViewHolder(viewGroup);
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A listener is set on every bind, replacing the old one, so a tap always toggles the
        // parent now shown in this row.
        if (parentRows.get(position)) {
            ParentListItem parent = (ParentListItem) rows.get(position);
            holder.itemView.setOnClickListener(v -> {
                // remove returns false when the parent was collapsed, and only then is it added.
                // One tap therefore flips the state either way.
                if (!expanded.remove(parent)) {
                    expanded.add(parent);
                }
                flatten();
                // A full refresh, because a toggle can insert or remove any number of child rows.
                notifyDataSetChanged();
            });
            // The unchecked cast relies on onCreateViewHolder having built a parent holder for
            // TYPE_PARENT rows.
            onBindParentViewHolder((P) holder, position, parent);
        } else {
            onBindChildViewHolder((C) holder, position, rows.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
