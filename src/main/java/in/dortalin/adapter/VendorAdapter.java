/*
 * Shows vendors in a RecyclerView, one row per VendorBean, with name, logo, delivery time and
 * free-delivery threshold. The adapter is the click listener for every row. onCreateViewHolder
 * attaches it once, onBindViewHolder stores the current bean in the row's tag, and onClick reads
 * that tag back, so a recycled row reports the bean it shows now. Logos load through the shared
 * Volley ImageLoader into a FeedImageView.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import in.dortalin.R;
import in.dortalin.beans.VendorBean;
import in.dortalin.util.AppController;
import in.dortalin.util.FeedImageView;

import java.util.List;

public class VendorAdapter extends RecyclerView.Adapter<VendorAdapter.ViewHolder>
        implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, VendorBean bean);
    }

    private List<VendorBean> list;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public VendorAdapter(Context context, List<VendorBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Parses vendor_id as a decimal long, so a non-numeric id throws NumberFormatException.
     */
    @Override
    public long getItemId(int position) {
        return Long.parseLong(list.get(position).vendor_id);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_row, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    /**
     * One ImageLoader, taken from AppController when the adapter is created and shared by all
     * rows.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VendorBean bean = list.get(position);
        holder.food_name_tv.setText(bean.display_name);

        holder.itemView.setTag(bean);


        // A deliveryDay of "1" shows the minimum time, so "2" becomes "2Hour", or "..." when no
        // time is given. Any other deliveryDay shows "Next Day".
        if (bean.deliveryDay.equals("1")) {
            if (bean.minDeliveryTime.isEmpty())
                holder.duration_tv.setText("...");
            else
                 holder.duration_tv.setText(bean.minDeliveryTime + "Hour");
        } else {
            holder.duration_tv.setText("Next Day");
        }

        // The logo URL is built from vendor_id, and the user mipmap is shown if that image fails
        // to load.
        String imageUrl = "http://shop.example/co/uploads/vendor_logo_image/logo_" + bean.vendor_id + ".png";
        holder.food_iv.setImageUrl(imageUrl, imageLoader);
        holder.food_iv.setErrorImageResId(R.mipmap.user);

        // An empty or "0" threshold means delivery is free on any order. Otherwise the value is
        // shown after the label, so "500" reads Free Delivery on order above : ₹500.
        if(bean.freeDeliveryOnAbove.isEmpty() || bean.freeDeliveryOnAbove.equals("0")){
            holder.free_delivery_txt.setText("Free Delivery");
        }else {
            holder.free_delivery_txt.setText("Free Delivery on order above : \u20B9" + bean.freeDeliveryOnAbove);
        }
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            // The listener runs 10 ms later through a Handler on the calling thread's looper and
            // gets the bean that onBindViewHolder stored in the tag. Nothing is posted when no
            // listener is set.
            new Handler().postDelayed(() -> onItemClickListener.onItemClick(view, (VendorBean) view.getTag()), 10);
        }
    }

    public void updateList(List<VendorBean> newList) {
        list = newList;
        notifyDataSetChanged();
    }


    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView food_name_tv;
        private final TextView address_tv;
        private final TextView discount_tv;
        private final ImageView discount_img_iv;
        private final FeedImageView food_iv;
        private TextView duration_tv;
        private TextView free_delivery_txt;

        public ViewHolder(View v) {
            super(v);
            food_name_tv = (TextView) v.findViewById(R.id.vr_food_name_tv);
            address_tv = (TextView) v.findViewById(R.id.vr_address_tv);
            discount_tv = (TextView) v.findViewById(R.id.vr_discount_tv);
            discount_img_iv = (ImageView) v.findViewById(R.id.vr_discount_img_iv);
            food_iv = (FeedImageView) v.findViewById(R.id.vr_food_iv);
            duration_tv = (TextView) v.findViewById(R.id.vr_duration_tv);
            free_delivery_txt = (TextView) v.findViewById(R.id.vr_free_delivery_txt);
        }
    }
}
