/*
 * Shows one row per vendor with the vendor's logo, the invoice total after a rupee sign and the
 * item count in parentheses. Picasso loads each logo from a URL built from the vendor id, and
 * loads a fixed default image into the same view if that fails. Tapping a row passes the vendor id
 * to the listener set through setOnNextClick. updateList replaces the data and redraws every row.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.dortalin.R;
import in.dortalin.beans.CVBeans;
import in.dortalin.util.AppController;

import java.util.List;

public class CVAdapter extends RecyclerView.Adapter<CVAdapter.ViewHolder> {

    private List<CVBeans> list;
    private Context context;
    private OnNextClickListener onNextClickListener;
    /**
     * Taken from the shared AppController instance when the adapter is built; the binding below
     * loads images through Picasso.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public CVAdapter(Context context, List<CVBeans> list) {
        this.list = list;
        this.context = context;
    }

    public void setOnNextClick(OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    public void updateList(List<CVBeans> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cv_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The vendor id is placed in the logo file name, so each vendor has its own logo path.
        String url = "http://vendor-shop.example/co/uploads/vendor_logo_image/logo_" + list.get(position).vendorid + ".png";

        // Picasso scales the image to 80 by 80 before setting it; the success callback needs no
        // action.
        Picasso.with(context)
                .load(url)
                .resize(80, 80)
                .into(holder.logo_iv, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                        // Fallback when the vendor logo cannot be loaded, drawn at 150 by 50 and
                        // loaded with no callback of its own.
                        Picasso.with(context)
                                .load("http://vendor-shop.example/co/uploads/vendor_logo_image/default.jpg")
                                .resize(150, 50)
                                .into(holder.logo_iv);

                    }
                });
        // Example: total "450" and items "3" show "₹450" and "(3)".
        holder.total_invoice_tv.setText("₹" + list.get(position).total);
        holder.total_item_tv.setText("(" + list.get(position).items + ")");
        // The vendor id is read from the current list at tap time, using the position captured at
        // bind time.
        holder.cv_vendor_rl.setOnClickListener(v -> {
            onNextClickListener.onNextClick(list.get(position).vendorid);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView total_item_tv, total_invoice_tv;
        private final ImageView logo_iv;
        private final View forward_v;
        private final RelativeLayout cv_vendor_rl;

        public ViewHolder(View v) {
            super(v);
            total_item_tv = v.findViewById(R.id.cv_total_items_tv);
            total_invoice_tv = v.findViewById(R.id.cv_total_invoice_tv);
            logo_iv = v.findViewById(R.id.cv_logo_iv);
            forward_v = v.findViewById(R.id.cv_forward_v);
            cv_vendor_rl = v.findViewById(R.id.cv_vendor_rl);
        }
    }

    public interface OnNextClickListener {
        void onNextClick(String vendor_id);
    }
}
