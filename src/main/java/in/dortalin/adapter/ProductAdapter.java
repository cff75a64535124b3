/*
 * Shows the product catalogue, one product_list_row per ProductBean, with a veg or non_veg marker,
 * price and any discount, image, a quantity counter, an option picker and an add-to-cart button.
 * Quantity is handled inside the adapter: plus and minus change the bean's quantity and the row's
 * text directly. An option choice goes out through OnOptionClickListerner with the row position
 * and option index, and add-to-cart hands the bean to OnCartListener. Taps on the name, image or
 * row body go to OnCustomClickListener, which is called without a null check, so it needs to be
 * set before rows can be tapped. updatePrice and updateList change the data and redraw every row.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import in.dortalin.R;
import in.dortalin.beans.ProductBean;
import in.dortalin.util.AppController;
import in.dortalin.util.FeedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    public int mSelectedItem = -1;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private List<ProductBean> list;
    private Context context;
    private RadioGroup lastCheckedRadioGroup = null;
    private OnIncreaseClickListener onIncreaseClickListener;
    private OnDecreaseClickListener onDecreaseClickListener;
    private OnCustomClickListener onCustomClickListener;
    private OnOptionClickListerner onOptionClickListerner;
    private OnCartListener onCartListener;
    private ProductAdapter.OnWishlistClick onWishlistClick;

    public ProductAdapter(Context context, List<ProductBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnIncreaseClickListener(OnIncreaseClickListener onIncreaseClickListener) {
        this.onIncreaseClickListener = onIncreaseClickListener;
    }

    public void setOnDecreaseClickListener(OnDecreaseClickListener onDecreaseClickListener) {
        this.onDecreaseClickListener = onDecreaseClickListener;
    }

    public void setOnCustomListener(OnCustomClickListener onCustomClickListener) {
        this.onCustomClickListener = onCustomClickListener;
    }

    public void setOnOptionClickListener(OnOptionClickListerner onOptionClickListerner) {
        this.onOptionClickListerner = onOptionClickListerner;
    }

    public void setOnCartListener(OnCartListener onCartListener) {
        this.onCartListener = onCartListener;
    }

    public void setOnWishlistClick(OnWishlistClick onWishlistClick) {
        this.onWishlistClick = onWishlistClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_row, parent, false);
        ProductAdapter.ViewHolder vh = new ProductAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        List<RadioGroup> radioGroups = new ArrayList<>();
        final ProductBean bean = list.get(position);

        // A catId of "37" selects the non_veg marker and any other id the veg one; catId must not
        // be null.
        if (bean.catId.equals("37")) {
            holder.foodtype_v.setBackgroundResource(R.drawable.non_veg);
        } else {
            holder.foodtype_v.setBackgroundResource(R.drawable.veg);
        }

        holder.product_name_tv.setText(bean.productName);
        // Tapping the name reports the position captured at this bind.
        holder.product_name_tv.setOnClickListener(view -> onCustomClickListener.onCustomClickListener(position));
        holder.product_price_tv.setText("\u20B9" + bean.salePrice);

        // The discount shows only when discountedPrice is non-null and both it and discountAmount
        // are above zero; these values are read from the bean as already set, not computed here.
        if (bean.discountedPrice != null && bean.discountedPrice > 0 && bean.discountAmount > 0) {
            holder.discount_tv.setVisibility(View.VISIBLE);
            // A discountType of "percent" shows, for example, "10% OFF"; any other type shows the
            // same number as a rupee amount, "₹10 OFF".
            if (bean.discountType.equals("percent")) {
                holder.discount_tv.setText(bean.discount + "% OFF");

            } else {
                holder.discount_tv.setText("\u20B9" + bean.discount + " OFF");
            }

            holder.discount_price.setVisibility(View.VISIBLE);
            holder.discount_price.setText("\u20B9" + bean.discountedPrice.toString());
            holder.product_price_tv.setPaintFlags(holder.product_price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } else {
            // Clearing the strike-through matters because a recycled view may still carry it from
            // a discounted product.
            holder.product_price_tv.setPaintFlags(holder.product_price_tv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.discount_price.setVisibility(View.GONE);
            holder.discount_tv.setVisibility(View.GONE);
        }

        // Sends the bean at this position in the current list, and does nothing when no cart
        // listener is set.
        holder.add_to_cart_btn.setOnClickListener(v -> {
            if (onCartListener != null) {
                onCartListener.onCartListeners(list.get(position));
            }
        });

        // The counter reads the number from qty_tv, not from the bean, so qty_tv must hold an
        // integer; the bind below sets it from bean.quantity. A shown "3" becomes 4 in both the
        // bean and the text, without a redraw.
        holder.plus_tv.setOnClickListener(v -> {
            int no = Integer.parseInt(holder.qty_tv.getText().toString());
            ++no;
            list.get(position).quantity = no;
            holder.qty_tv.setText("" + no);
        });
        holder.minus_tv.setOnClickListener(v -> {
            int no = Integer.parseInt(holder.qty_tv.getText().toString());
            // Minus stops at 1: at 1 a tap does nothing, so this button never takes the quantity
            // below one.
            if (no > 1) {
                --no;
                list.get(position).quantity = no;
                holder.qty_tv.setText("" + no);
            }

        });

        // Any exception in this block, such as a null thumbImageUrl, is printed and skips the rest
        // of it, leaving qty_tv, the image and the click handlers as the recycled view last had
        // them.
        try {
            String imageUrl = (list.get(position).thumbImageUrl).replace(" ", "%20");
            holder.product_iv.setImageUrl(imageUrl, imageLoader);
            holder.qty_tv.setText("" + list.get(position).quantity);
            holder.product_iv.setOnClickListener(v -> onCustomClickListener.onCustomClickListener(position));
            // The position travels in the tag and is read back on tap, so the tap uses whatever
            // position this view was last bound to.
            holder.fcp_main_ll.setTag(position);
            holder.fcp_main_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    onCustomClickListener.onCustomClickListener(pos);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hidden by default so a row without options never shows a button left from a recycled
        // row.
        holder.option_btn.setVisibility(View.GONE);

        try {

            if (bean.optionsArray != null && bean.optionsArray.length() > 0) {
                holder.option_btn.setVisibility(View.VISIBLE);
                holder.option_btn.setTag(position);
                // The button shows the selected option plus unit. An out-of-range selectedPosition
                // throws JSONException, which the outer catch swallows, leaving the button visible
                // with its earlier text and click handler.
                holder.option_btn.setText(bean.optionsArray.getString(bean.selectedPosition) + bean.unit);
                holder.option_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = (int) v.getTag();
                        // The popup is rebuilt on every tap with one entry per option, each
                        // followed by the unit; a failing entry stops the rest from being added.
                        PopupMenu popup = new PopupMenu(context, holder.option_btn);
                        try {
                            for (int i = 0; i < bean.optionsArray.length(); i++) {
                                popup.getMenu().add(bean.optionsArray.getString(i) + bean.unit);
                            }
                        } catch (Exception e) {

                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The chosen title shows at once; the listener then hears of each
                                // index whose option text equals the title with the unit removed.
                                holder.option_btn.setText(item.getTitle());


                                for (int i = 0; i < bean.optionsArray.length(); i++) {
                                    try {

                                        // With unit "g", the title "500g" becomes "500" and is
                                        // compared to each option. If several options are equal to
                                        // it, the listener, which is called without a null check,
                                        // is called once for each.
                                        String pqt = item.getTitle().toString().replace(list.get(pos).unit, "");
                                        if (bean.optionsArray.getString(i).equals(pqt)) {

                                            onOptionClickListerner.onOptionClick(pos, i);

                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                                return true;
                            }
                        });

                        popup.show();
                    }
                });
            }
        } catch (JSONException e) {

        }

        // A subscription of 1 hides the add-to-cart button and the quantity block with INVISIBLE,
        // which keeps their space in the layout; any other value shows both.
        if (bean.subscription == 1) {

            holder.add_to_cart_btn.setVisibility(View.INVISIBLE);
            holder.produclist_rlTotalCart_rl.setVisibility(View.INVISIBLE);

        } else {

            holder.add_to_cart_btn.setVisibility(View.VISIBLE);
            holder.produclist_rlTotalCart_rl.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public int getItemCount() {
        // list must not be null, since its size is read directly.
        return list.size();
    }

    public void updateList(List<ProductBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Stores s as the new salePrice string at position; the bean's discount fields are not
     * recomputed here, so a shown discounted price keeps its old value.
     */
    public void updatePrice(String s, int position) {

        list.get(position).salePrice = s;
        notifyDataSetChanged();
    }

    public interface OnIncreaseClickListener {
        void onIncrease(int position);
    }

    public interface OnDecreaseClickListener {
        void onDecrease(int position);
    }

    public interface OnCustomClickListener {
        void onCustomClickListener(int position);
    }

    public interface OnOptionClickListerner {
        void onOptionClick(int position, int option);
    }

    public interface OnCartListener {
        void onCartListeners(ProductBean bean);
    }

    public interface Notify {
        void onNotify(ProductBean bean, int position, String msg);
    }

    public interface OnWishlistClick {
        void onWishlistListner(int position);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter; every view is
     * looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final RadioGroup option_rg;
        private final View foodtype_v;
        private final TextView product_name_tv;
        private final TextView product_price_tv;
        private final TextView discount_tv;
        private final TextView discount_price;
        private final FeedImageView product_iv;
        private final ImageView plus_tv;
        private final ImageView minus_tv;
        private final TextView qty_tv;
        private final TextView add_to_cart_btn;
        private final RadioButton option1;
        private final RadioButton option2;
        private final RadioButton option3;
        private final LinearLayout fcp_main_ll;

        private Button option_btn;
        private RelativeLayout produclist_rlTotalCart_rl;

        ViewHolder(View itemView) {
            super(itemView);
            foodtype_v = itemView.findViewById(R.id.rpl_foodtype_v);
            product_name_tv = itemView.findViewById(R.id.rpl_productlist_tvName);
            product_price_tv = itemView.findViewById(R.id.rpl_productlist_tvPrice);
            discount_price = itemView.findViewById(R.id.rpl_productlist_discounttvPrice);
            product_iv = itemView.findViewById(R.id.rpl_productlist_ivProImg);
            plus_tv = itemView.findViewById(R.id.rpl_productlist_ivPlus);
            minus_tv = itemView.findViewById(R.id.rpl_productlist_ivMins);
            qty_tv = itemView.findViewById(R.id.rpl_productlist_tvTotalKg);
            add_to_cart_btn = itemView.findViewById(R.id.rpl_produclist_tvAddtoCart);
            option_rg = itemView.findViewById(R.id.rpl_option_rg);
            produclist_rlTotalCart_rl = itemView.findViewById(R.id.rpl_produclist_rlTotalCart);
            option1 = itemView.findViewById(R.id.rpl_option1);
            option2 = itemView.findViewById(R.id.rpl_option2);
            option3 = itemView.findViewById(R.id.rpl_option3);
            discount_tv = itemView.findViewById(R.id.rpl_discount_tv);
            fcp_main_ll = itemView.findViewById(R.id.rpl_main_ll);
            option_btn = itemView.findViewById(R.id.rpl_option_btn);

        }
    }
}
