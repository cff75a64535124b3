/*
 * Lists sub-categories in a RecyclerView, one row per SubCategoryBean, showing its name. Each
 * bean's isSelected flag picks the row background. A row tap passes the view and position to the
 * OnItemClickListener. The adapter never changes selection itself, so the caller updates the flags
 * and calls updateList to redraw.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.beans.SubCategoryBean;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {

    private Context context;
    private List<SubCategoryBean> beanList;

    private OnItemClickListener onItemClickListener;

    public SubCategoryAdapter(Context context, List<SubCategoryBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_cat_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.subCategoryName.setText(beanList.get(position).name);

        // The listener is called without a null check, so setOnItemClickListener must be called
        // before any row is tapped. The position is the one captured at this bind, and updateList
        // refreshes it by rebinding all rows.
        holder.scr_row_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view, position);
            }
        });

        // Both backgrounds are set explicitly because a recycled row would otherwise keep the
        // selected drawable of an earlier item.
        if (beanList.get(position).isSelected) {
            holder.scr_row_ll.setBackgroundResource(R.drawable.sub_selected);
        } else {
            holder.scr_row_ll.setBackgroundResource(R.drawable.sub_c);
        }
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView subCategoryName;
        private LinearLayout scr_row_ll;

        ViewHolder(View v) {
            super(v);

            subCategoryName = (TextView) v.findViewById(R.id.sub_cat_name_tv);
            scr_row_ll = (LinearLayout) v.findViewById(R.id.scr_row_ll);
        }
    }

    /**
     * Makes the given list the new data source and rebinds every row.
     */
    public void updateList(List<SubCategoryBean> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
