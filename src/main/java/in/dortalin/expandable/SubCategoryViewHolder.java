/*
 * Binds a subcategory to a child row of the expandable list. The name view is looked up once in
 * the constructor, and bind() sets its text for each reuse.
 */
package in.dortalin.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.beans.SubCategoryBean;

/**
 * Child row (grid_layout): the subcategory's name.
 */
public class SubCategoryViewHolder extends RecyclerView.ViewHolder {

    private final TextView name_tv;

    /**
     * itemView must be inflated from a layout that contains gl_name_tv.
     */
    public SubCategoryViewHolder(View itemView) {
        super(itemView);
        name_tv = itemView.findViewById(R.id.gl_name_tv);
    }

    public void bind(SubCategoryBean bean) {
        name_tv.setText(bean.name);
    }
}
