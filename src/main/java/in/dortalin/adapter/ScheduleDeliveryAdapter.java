/*
 * Shows delivery time slots in a RecyclerView, one row per ScheduleDeliveryBean, each with a radio
 * button, the slot text, a shared delivery charge and an optional tomorrow label. The adapter
 * keeps no selection state of its own. Each button's checked state mirrors its bean's active flag,
 * and a tap only reports the row position to the OnCustomClickListener. A caller that changes the
 * active flags must pass the list to updateList so the rows redraw.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.beans.ScheduleDeliveryBean;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDeliveryAdapter extends RecyclerView.Adapter<ScheduleDeliveryAdapter.ViewHolder> {

    /**
     * Receives the adapter position of the tapped radio button.
     */
    public interface OnCustomClickListener {
        void onClick(int pos);
    }

    private OnCustomClickListener onCustomClickListener;

    private List<ScheduleDeliveryBean> list;
    private Context context;
    /**
     * One charge string, shown in every row and set only in the constructor.
     */
    private String deliveryCharge;

    public void setOnCustomClickListener(OnCustomClickListener onCustomClickListener) {
        this.onCustomClickListener = onCustomClickListener;
    }


    /**
     * Replaces the data source with the given list and rebinds every row.
     */
    public void updateList(ArrayList<ScheduleDeliveryBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ScheduleDeliveryAdapter(Context context, List<ScheduleDeliveryBean> list, String deliveryCharge) {
        this.context = context;
        this.list = list;
        this.deliveryCharge = deliveryCharge;
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sd_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.slot.setText(list.get(position).timeSlot);

        // Both branches are needed because holders are recycled: a row reused from a checked slot
        // would otherwise stay checked.
        if (list.get(position).active) {
            holder.button.setChecked(true);
        } else {
            holder.button.setChecked(false);
        }

        // The listener is called without a null check, so setOnCustomClickListener must run before
        // any row can be tapped.
        holder.button.setOnClickListener(view -> onCustomClickListener.onClick(position));

        holder.deliveryCharge.setText("" + deliveryCharge);

        if (list.get(position).visible) {
            holder.tomorrow_txt.setVisibility(View.VISIBLE);
        } else {
            holder.tomorrow_txt.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Views are looked up once per holder, so binding only sets their content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView slot;
        private final RadioButton button;
        private final TextView deliveryCharge;
        private final TextView tomorrow_txt;

        ViewHolder(View v) {
            super(v);
            slot = (TextView) v.findViewById(R.id.sdr_timeslot_tv);
            button = (RadioButton) v.findViewById(R.id.sdr_active_rb);
            deliveryCharge = (TextView) v.findViewById(R.id.sdr_delivery_charge_tv);
            tomorrow_txt = (TextView) v.findViewById(R.id.sdr_tomorrow_txt);
        }
    }
}
