/*
 * Binds a category to the parent row of the expandable category list: the constructor looks up the
 * icon and name views once, and bind() fills them again each time the row is reused.
 */
package in.dortalin.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.beans.CategoryBean;

/**
 * Parent row (home_category_row): the category's icon and name.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder {

    private final ImageView icon_iv;
    private final TextView name_tv;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        icon_iv = itemView.findViewById(R.id.hcr_icon_iv);
        name_tv = itemView.findViewById(R.id.hcr_name_tv);
    }

    /**
     * resourceId is handed to setImageResource, so it must be a drawable resource id and not a
     * URL.
     */
    public void bind(CategoryBean bean) {
        icon_iv.setImageResource(bean.resourceId);
        name_tv.setText(bean.name);
    }
}
