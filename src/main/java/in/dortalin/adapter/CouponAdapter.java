/*
 * Lists coupons, each row showing the coupon code, its title and an Apply button. A tap on Apply
 * passes only the row position to the listener set through setOnCustomClickListener, and the
 * listener looks up the coupon in its own copy of the list. updateList swaps in a new list and
 * redraws every row.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.beans.CouponBean;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private List<CouponBean> list;
    private Context context;

    public CouponAdapter(Context context, List<CouponBean> list) {
        this.context = context;
        this.list = list;

    }

    public void setOnCustomClickListener(OnCustomClickListener onCustomClickListener) {
        this.onCustomClickListener = onCustomClickListener;
    }

    /**
     * Declared after its setter; field order does not matter in Java.
     */
    private OnCustomClickListener onCustomClickListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.cr_code_tv.setText(list.get(position).code);
        holder.cr_code_des_tv.setText(list.get(position).title);
        // The listener gets the position captured at bind time, which updateList keeps current
        // because it rebinds every row.
        holder.cr_apply_btn.setOnClickListener(v -> {
            onCustomClickListener.onCustomClickListener(position);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the reference rather than copying, so later changes to list1 made without a notify
     * call are not reflected until the next bind.
     */
    public void updateList(List<CouponBean> list1) {
        this.list = list1;
        notifyDataSetChanged();
    }

    public interface OnCustomClickListener {
        void onCustomClickListener(int pos);
    }


    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView cr_code_tv, cr_code_des_tv;
        private final Button cr_apply_btn;

        public ViewHolder(View v) {
            super(v);
            cr_code_tv = v.findViewById(R.id.cr_code_tv);
            cr_code_des_tv = v.findViewById(R.id.cr_code_des_tv);
            cr_apply_btn = v.findViewById(R.id.cr_apply_btn);
        }
    }
}
