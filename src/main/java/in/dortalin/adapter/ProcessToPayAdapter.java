/*
 * Lists the products in the cart, one cart_row per ProductBean, with image, name, subcategory,
 * price, quantity and the chosen option. Binding also computes each bean's discount through
 * MathCal and stores it on the bean, showing the struck-through sale price beside the discounted
 * one. Plus and minus taps go to the increase and decrease callbacks, which are called without a
 * null check, so both need to be set before a row can be tapped; setQuantity and removeNode then
 * change the shared list and redraw it. A tap on a whole row reaches the OnItemClickListener a
 * moment later, with the bean read from the row's tag.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import in.dortalin.R;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.FeedImageView;
import in.dortalin.util.MathCal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ProcessToPayAdapter extends RecyclerView.Adapter<ProcessToPayAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Shared image loader from the AppController singleton, handed to each row's FeedImageView to
     * fetch the product image.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private OnItemClickListener onItemClickListener;
    /**
     * Held by reference: setQuantity and removeNode change this list in place, so the list the
     * caller passed in changes too.
     */
    private List<ProductBean> items;
    private Context context;
    private decrease decrease;
    private increase increase;
    private OnOptionClickListener onOptionClickListener;

    public ProcessToPayAdapter(Context context, List<ProductBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setIncrease(ProcessToPayAdapter.increase increase) {
        this.increase = increase;
    }

    public void setDecrease(ProcessToPayAdapter.decrease decrease) {
        this.decrease = decrease;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnOptionClickListener(OnOptionClickListener onOptionClickListener) {
        this.onOptionClickListener = onOptionClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Every row forwards taps to this adapter's onClick, which reads the bean from the tag set
        // at the end of onBindViewHolder.
        v.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final ProductBean bean = items.get(position);

        // A catId of "37" selects the non_veg marker and any other id the veg one; catId must not
        // be null.
        if (bean.catId.equals("37")) {
            holder.prodcttype_v.setBackgroundResource(R.drawable.non_veg);
        } else {
            holder.prodcttype_v.setBackgroundResource(R.drawable.veg);
        }

        holder.product_name.setText(items.get(position).productName);
        holder.product_sub_tv.setText(items.get(position).subCategoryName);
        holder.sale_price_tv.setText("\u20B9" + items.get(position).salePrice);
        holder.quantity_text.setText(bean.quantity + "");

        // for image loading
        holder.image_product_iv.setImageUrl((bean.serverImage).replace(" ", "%20"), imageLoader);

        // Both callbacks get the bean and its bound position; the shown quantity changes only when
        // setQuantity or updateList redraws the row.
        holder.increase_tv.setOnClickListener(v -> increase.onIncrease(bean, position));
        holder.decrease_tv.setOnClickListener(v -> decrease.onDecrease(bean, position));

        // Binding writes discountAmount and discountedPrice back into the bean, so those fields
        // are recomputed each time the row is shown. salePrice must parse as a double. A "0"
        // discount is no discount, as in ProcessToPay's totals.
        if (!bean.discount.isEmpty() && !bean.discount.equals("0")) {
            holder.discounted_price_tv.setVisibility(View.VISIBLE);
            holder.sale_price_tv.setPaintFlags(holder.sale_price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Whatever amount MathCal returns is subtracted from the parsed salePrice: if it
            // returns 20 for salePrice "200", discountedPrice is 180.0 and shows as "₹180.0".
            bean.discountAmount = MathCal.getDiscountAmount(bean.salePrice, bean.discountType, bean.discount);
            bean.discountedPrice = Double.valueOf(bean.salePrice) - bean.discountAmount;

            holder.discounted_price_tv.setText("\u20B9" + roundMyData(bean.discountedPrice));

        } else {
            // Clearing the strike-through flag matters because a recycled view may still carry it
            // from a discounted product.
            holder.discounted_price_tv.setVisibility(View.GONE);
            holder.sale_price_tv.setPaintFlags(holder.sale_price_tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Every bind clears the holder's children, so a recycled row neither piles up buttons nor
        // keeps another product's option. Only the selected option is shown, already checked.
        holder.options_rg.removeAllViews();
        // A null or empty optionsArray leaves the holder's group empty after the clear above.
        if (bean.optionsArray != null && bean.optionsArray.length() > 0) {
            // A new horizontal RadioGroup is built on each bind and nested in the holder's group
            // to hold the single button.
            RadioGroup options_rg = new RadioGroup(context);
            options_rg.setOrientation(RadioGroup.HORIZONTAL);

            try {
                RadioButton rb = new RadioButton(context);
                // selectedPosition indexes optionsArray, and the unit is appended directly, so
                // "500" with unit "g" shows "500g". An out-of-range index throws JSONException,
                // which is printed, and the empty inner group is still added.
                rb.setText(bean.optionsArray.getString(bean.selectedPosition) + bean.unit);
                // The tag keeps the option's index on the button.
                rb.setTag(bean.selectedPosition);
                rb.setChecked(true);
                options_rg.addView(rb);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.options_rg.addView(options_rg);
        }

        // This tag is what onClick casts back to ProductBean, so it must be set on every bind.
        holder.itemView.setTag(bean);
    }

    /**
     * Rounds to the nearest two decimals: 12.349 gives 12.35, and 4.35 - 1 (3.3499999... in
     * binary) gives 3.35.
     */
    public double roundMyData(double value) {
        // scale is 100: 12.345 times 100 gives 1234.5, Math.round makes that 1235, and dividing by
        // 100 gives 12.35.
        double scale = (float) Math.pow(10, 2);
        double tmp = Math.round(value * scale);
        System.out.println("~~~~~~tmp~~~~~" + tmp);

        return tmp / scale;
    }

    @Override
    public int getItemCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }

    //updating list
    public void updateList(ArrayList<ProductBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * position must be inside items; the whole list is redrawn, not only the changed row.
     */
    public void setQuantity(int position, int quant) {
        items.get(position).quantity = quant;
        notifyDataSetChanged();
    }

    /**
     * Removing shifts later items down one index, and the full redraw rebinds the rows so the
     * positions their click handlers captured match the list again.
     */
    public void removeNode(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(final View view) {
        // The listener runs 10 ms later through a Handler on the calling thread's looper, and the
        // row's tag is read only when it runs.
        if (onItemClickListener != null) {
            (new Handler()).postDelayed(() -> onItemClickListener.onItemClick(view, (ProductBean) view.getTag()), 10);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ProductBean bean);
    }

    public interface OnOptionClickListener {
        void onOptionClick(int post, int option);
    }

    public interface increase {
        void onIncrease(ProductBean bean, int position);
    }

    public interface decrease {
        void onDecrease(ProductBean bean, int position);
    }

    /**
     * Views are looked up once per inflated cart_row and kept in final fields.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView increase_tv;
        private final TextView decrease_tv;
        private final TextView quantity_text;
        private final TextView product_name;
        private final TextView product_sub_tv;
        private final TextView discounted_price_tv;
        private final TextView sale_price_tv;
        private final FeedImageView image_product_iv;
        private final RadioGroup options_rg;
        private final View prodcttype_v;

        public ViewHolder(View v) {
            super(v);

            increase_tv = v.findViewById(R.id.cart_plus_tv);
            decrease_tv = v.findViewById(R.id.cart_minus_tv);
            quantity_text = v.findViewById(R.id.cart_r_qty_tv);
            image_product_iv = v.findViewById(R.id.cart_product_iv);
            product_name = v.findViewById(R.id.cart_productname_tv);
            product_sub_tv = v.findViewById(R.id.cart_product_sub_tv);
            sale_price_tv = v.findViewById(R.id.cart_product_cost_tv);
            options_rg = v.findViewById(R.id.cart_row_options_rg);
            discounted_price_tv = v.findViewById(R.id.cart_discounted_price_tv);
            prodcttype_v = v.findViewById(R.id.cr_prodcttype_v);
        }
    }
}
