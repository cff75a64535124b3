/*
 * Shows cart lines with name, image, quantity and line cost, plus plus, minus and delete controls.
 * The adapter does not change quantities itself. Taps go to callbacks (increase, decrease, the
 * delete listener, the row listener) that receive the bean, its position and the row's TextViews
 * so the caller can update the row or the data. The caller then pushes changes back through
 * setQuantity or updateList, and both rebind every row. onBindViewHolder stores the bean as the
 * row's tag, and onClick reads that tag back.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import in.dortalin.R;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.FeedImageView;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<ProductBean> items;
    private OnItemClickListener onItemClickListener;
    private onCustomItemClickListener onCustomItemClickListener;
    private addWishlist addWishlist;
    /**
     * Set from the bean only when its quantity is 0, and decremented on each minus tap.
     */
    int i =1;

    private increase increase;
    private decrease decrease;

    /**
     * Shared image loader from AppController, used by FeedImageView to fetch the product image.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public CartAdapter(Context context, List<ProductBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setAddWishlist(CartAdapter.addWishlist addWishlist) {
        this.addWishlist = addWishlist;
    }

    public void setIncrease(CartAdapter.increase increase) {
        this.increase = increase;
    }

    public void setDecrease(CartAdapter.decrease decrease) {
        this.decrease = decrease;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnCustomItemClickListener(onCustomItemClickListener onCustomItemClickListener) {
        this.onCustomItemClickListener = onCustomItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row, parent, false);
        // The adapter itself handles row taps; onClick relies on the bean tag set at the end of
        // onBindViewHolder.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ProductBean bean = items.get(position);
        holder.product_name.setText(bean.productName);


        // Line cost: at quantity 1 the bean's total string is shown unchanged. Otherwise total
        // times quantity is rounded to two decimals, so total "12.5" at quantity 3 shows
        // "37.5". total must parse as a double, or parseDouble throws NumberFormatException.
        double datacost = 0;

        String datacost1 = bean.total;

        if (bean.quantity != 1) {
            datacost = (Double.parseDouble(bean.total) *
                    bean.quantity);


            datacost1 = String.valueOf(roundMyData(datacost));

        }


        holder.original_price.setText(datacost1);


        // Spaces in the image path are replaced with %20 so they form a valid URL.
        holder.image_product.setImageUrl(
                bean.serverImage.replace(" "
                        , "%20"), imageLoader);
        holder.quantity_text.setText(String.valueOf(bean.quantity));

        if(bean.quantity ==0){
            i= bean.quantity ;
        }

        // Effectively final copy for the lambdas. At quantity 1, datacost stays 0, so the
        // callbacks receive "0.0" as productCost, not the bean's total.
        double finalDatacost = datacost;
        holder.increase.setOnClickListener(v -> {
            if (increase != null) {
                // Position and bean are looked up at click time through getLayoutPosition (the row
                // as shown, still valid before the next layout pass after a full refresh), but
                // quantity and prices come from the bean captured at bind time.
                increase.onIncrease(
                        bean.quantity, bean.salePrice
                        , bean.productId,
                        String.valueOf(finalDatacost), holder.getLayoutPosition(),
                        holder.original_price, holder.quantity_text, items.get(holder.getLayoutPosition()));
            }
        });

        // Sends the same arguments as the plus button. The callback decides how the quantity drops
        // and what happens at 1.
        holder.decrease.setOnClickListener(v -> {
            i--;
            if (decrease != null) {
                decrease.onDecrease(bean.quantity, bean.salePrice, bean.productId, String.valueOf(finalDatacost), holder.getLayoutPosition(),
                        holder.original_price, holder.quantity_text, items.get(holder.getLayoutPosition()));

            }
        });

        // Set on every bind because recycled holders keep whatever visibility they last had.
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(v -> {
            if (onCustomItemClickListener != null) {
                // The bean and the position are taken from the row's current layout position at
                // tap time.
                onCustomItemClickListener.ondelete(items.get(holder.getLayoutPosition()), holder.getLayoutPosition());
            }
        });

        // Read back by onClick and cast to ProductBean, so the tag must stay a ProductBean.
        holder.itemView.setTag(bean);
    }

    /**
     * Rounds to the nearest two decimals using a factor of 100: 2.789 gives 2.79 and 8.7 stays
     * 8.7 although 8.7 * 100 is 869.999... in binary. The intermediate value is also printed to
     * standard output.
     */
    public double roundMyData(double val) {
        double tmp;
        // power is 100.0f. val * power is computed as a double, and Math.round returns a long that
        // is widened back to double.
        float power = (float) Math.pow(10, 2);
        tmp = Math.round(val * power);
        System.out.println("~~~~~~tmp~~~~~" + tmp);
        return tmp / power;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the list reference and rebinds all rows, so line costs are recomputed from the new
     * beans.
     */
    public void updateList(ArrayList<ProductBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Changes the bean in place, then refreshes everything. Example: setQuantity(2, 4) with total
     * "10" makes row 2 show "4" and cost "40.0".
     */
    public void setQuantity(int position, int quantity) {
        items.get(position).quantity = quantity;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
        if (onItemClickListener != null) {
            // A Handler created here posts to this thread's looper (the main thread for touch
            // events), delaying the callback by 10 ms.
            new Handler().postDelayed(() ->
                    onItemClickListener.onItemClick(v, (ProductBean) v.getTag()), 10);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ProductBean productBean);
    }

    public interface onCustomItemClickListener {
        void ondelete(ProductBean productBean, int pos);
    }

    public interface addWishlist {
        void onAddWishlist(ProductBean productBean, int pos);
    }

    /**
     * Receives the row's cost and quantity TextViews so the caller can update them directly, ahead
     * of any full rebind.
     */
    public interface increase {
        void onIncrease(int quantity, String salePrice, String pid, String productCost, final int position,
                        final TextView product_cost, final TextView quantity_text, final ProductBean productBean);
    }

    public interface decrease {
        void onDecrease(int quantity, String salePrice, String pid, String productCost, final int position,
                        final TextView product_cost, final TextView quantity_text, final ProductBean productBean);
    }

    /**
     * Holds the views looked up once per inflated cart_row, so binding does no findViewById calls.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView increase;
        private final TextView decrease;
        private final TextView product_name;
        private final TextView product_sub_tv;

        private final TextView original_price;

        private final TextView quantity_text;
        private final FeedImageView image_product;
        private final View delete;

        public ViewHolder(View v) {
            super(v);
            increase = v.findViewById(R.id.cart_plus_tv);
            decrease = v.findViewById(R.id.cart_minus_tv);
            quantity_text = v.findViewById(R.id.cart_r_qty_tv);
            image_product = v.findViewById(R.id.cart_product_iv);
            product_name = v.findViewById(R.id.cart_productname_tv);
            product_sub_tv = v.findViewById(R.id.cart_product_sub_tv);
            original_price = v.findViewById(R.id.cart_product_cost_tv);
            delete = v.findViewById(R.id.cart_delete_iv);


        }
    }
}
