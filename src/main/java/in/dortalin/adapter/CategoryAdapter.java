package in.dortalin.adapter;

import android.view.View;

/**
 * Holds the category click callback that CategoryList implements.
 */
public class CategoryAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
