/*
 * Feeds a list of categories to the expandable recycler base adapter. Parent rows are CategoryBean
 * items inflated from home_category_row, and child rows are SubCategoryBean items inflated from
 * grid_layout. The base class receives the list in the constructor and decides which rows are
 * parents or children and when to create or bind them. This class only inflates layouts, casts
 * items and hands each one to its holder's bind method.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.dortalin.R;
import in.dortalin.beans.CategoryBean;
import in.dortalin.beans.SubCategoryBean;
import in.dortalin.expandable.CategoryViewHolder;
import in.dortalin.expandable.ExpandableRecyclerAdapter;
import in.dortalin.expandable.ParentListItem;
import in.dortalin.expandable.SubCategoryViewHolder;

import java.util.List;

public class HomeCategoryAdapter extends ExpandableRecyclerAdapter<CategoryViewHolder, SubCategoryViewHolder> {

    private Context context;
    private int width;
    private LayoutInflater mInflator;
    private List<CategoryBean> beanList;
    private SparseBooleanArray expandState = new SparseBooleanArray();


    public HomeCategoryAdapter(Context context, List<? extends ParentListItem> list) {
        // The base adapter takes the parent list and works out the child rows from it.
        super(list);
        this.context = context;
        this.width = width;
        this.mInflator = LayoutInflater.from(context);

    }

    @Override
    public CategoryViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View v = mInflator.inflate(R.layout.home_category_row, parentViewGroup, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public SubCategoryViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View v = mInflator.inflate(R.layout.grid_layout, childViewGroup, false);
        return new SubCategoryViewHolder(v);
    }

    @Override
    public void onBindChildViewHolder(SubCategoryViewHolder childViewHolder, int position, Object childListItem) {
        // Every child item must be a SubCategoryBean, or this cast throws ClassCastException.
        SubCategoryBean subCategoryBean =(SubCategoryBean)childListItem;
        childViewHolder.bind(subCategoryBean);
    }

    @Override
    public void onBindParentViewHolder(CategoryViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Every parent item must be a CategoryBean, or this cast throws ClassCastException.
        CategoryBean categoryBean =(CategoryBean)parentListItem;
        parentViewHolder.bind(categoryBean);

    }

}
