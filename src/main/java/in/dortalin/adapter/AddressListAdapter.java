/*
 * Shows saved addresses in a RecyclerView, one row each with a radio button marking the active
 * address, the saved-as label, two address lines, a city-pincode-state line and a delete icon.
 * Taps are not handled here. They are passed by row position to two listeners that the owning
 * screen sets through the setters before rows are bound. The screen then changes its data and
 * hands the new list back through updateAddress, which redraws every row.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.beans.AddressBean;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. A null list gives getItemCount zero rows.
     */
    private List<AddressBean> list;
    private Context context;
    private OnCustomClickListener onCustomClickListener;
    private OnDeleteClickListener onDeleteClickListener;

    public AddressListAdapter(Context context, List<AddressBean> list) {
        this.list = list;
        this.context = context;
    }

    public void setOnCustomClickListener(OnCustomClickListener onCustomClickListener) {
        this.onCustomClickListener = onCustomClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aaddress_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        AddressBean addressBean = list.get(position);
        // Both branches set the check state because a recycled holder keeps the previous row's
        // check.
        if (addressBean.isActive) {
            holder.active_rb.setChecked(true);
        } else {
            holder.active_rb.setChecked(false);
        }

        // Passes the position captured at bind time, with isOrder always true. The tap does not
        // move the check itself; the row only changes after the listener updates the data and the
        // list is redrawn.
        holder.active_rb.setOnClickListener(v -> {
            onCustomClickListener.onCustomClick(position, true);

        });

        holder.saveas_tv.setText(addressBean.saveAs);
        holder.address1_tv.setText(addressBean.address1);
        holder.address2_tv.setText(addressBean.address2);
        // Example: city "A", pincode "123", state "B" gives "A - 123,B".
        holder.address3_tv.setText(addressBean.city + " - " + addressBean.pincode + "," + addressBean.state);
        // Reports the bind-time position; the listener removes the entry and calls updateAddress.
        holder.delete_iv.setOnClickListener(v -> {
            onDeleteClickListener.onDeleteClick(position);
        });

    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * Swaps the list reference and rebinds every row without diffing, so positions captured by
     * earlier binds are refreshed too.
     */
    public void updateAddress(List<AddressBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int pos);
    }


    public interface OnCustomClickListener {
        void onCustomClick(int pos, Boolean isOrder);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton active_rb;
        private final TextView saveas_tv, address1_tv, address2_tv, address3_tv;
        private ImageView delete_iv;

        public ViewHolder(View v) {
            super(v);
            active_rb = v.findViewById(R.id.alr_active_rb);
            saveas_tv = v.findViewById(R.id.alr_saveas_tv);
            address1_tv = v.findViewById(R.id.alr_address1_tv);
            address2_tv = v.findViewById(R.id.alr_address2_tv);
            address3_tv = v.findViewById(R.id.alr_address3_tv);
            delete_iv = v.findViewById(R.id.alr_delete_iv);
        }
    }
}
