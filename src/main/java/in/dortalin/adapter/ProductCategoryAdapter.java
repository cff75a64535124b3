/*
 * Shows a list of category names, one sub_cat_row per CategoryBean, and reports each tap with the
 * row position to OnCategoryClickListener. Each row's background is one of two colours chosen by
 * the bean's isSelected flag, so a selection is shown by changing the beans and calling
 * updateList, which redraws every row. The click listener is called without a null check, so it
 * has to be set before a row can be tapped.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.beans.CategoryBean;

import java.util.List;

public class ProductCategoryAdapter extends RecyclerView.Adapter<ProductCategoryAdapter.ViewHolder> {
    private List<CategoryBean> beanList;
    private Context context;
    private OnCategoryClickListener onCategoryClickListener;

    public ProductCategoryAdapter(Context context, List<CategoryBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        this.onCategoryClickListener = onCategoryClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_cat_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The name comes from the bean at this position and is shown as it is.
        holder.subCategoryName.setText(beanList.get(position).name);

        holder.scr_row_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the tapped view and the position captured at this bind.
                onCategoryClickListener.onCategoryClick(view, position);
            }
        });

        // Both branches set a colour, so a recycled row never keeps the previous row's selected
        // look.
        if (beanList.get(position).isSelected) {
            holder.scr_row_ll.setBackgroundColor(Color.parseColor("#94b700b7"));

        } else {
            holder.scr_row_ll.setBackgroundColor(Color.parseColor("#38b700b7"));
        }

    }

    @Override
    public int getItemCount() {
        // beanList must not be null, since its size is read directly.
        return beanList.size();
    }

    /**
     * Keeps the given list itself, not a copy, so changes made to it later show after the next
     * redraw.
     */
    public void updateList(List<CategoryBean> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(View view, int position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView subCategoryName;
        private LinearLayout scr_row_ll;

        ViewHolder(View itemView) {
            super(itemView);
            subCategoryName = itemView.findViewById(R.id.sub_cat_name_tv);
            scr_row_ll = itemView.findViewById(R.id.scr_row_ll);
        }
    }
}
