/*
 * Shows past orders in a RecyclerView, one order_row per OrderBean, with the order id, grand
 * total, sale date and a one-line summary of the products ordered. onCreateViewHolder inflates a
 * row and its ViewHolder looks up the views once, then onBindViewHolder fills them from the bean
 * at the given position. The product summary is rebuilt on every bind by parsing the bean's
 * productDetails JSON text. The invoice button passes the order to the OnItemClickListener set
 * through setOnItemClickListener, and updateList swaps the list and redraws every row.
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
import in.dortalin.beans.OrderBean;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> {
    /**
     * Receives the order whose invoice button was tapped; it may stay null, which the click
     * handler checks before calling it.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private List<OrderBean> list;
    private Context context;

    public OrderHistoryAdapter(List<OrderBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        final OrderBean bean = list.get(position);
        holder.orderid_tv.setText(bean.orderid);
        holder.total_tv.setText(bean.grandTotal);
        holder.orderDate_tv.setText(bean.saleDateTime);
        // Cleared first so a recycled row never keeps the previous order's summary when the
        // parsing below fails.
        holder.itemName_tv.setText("");

        try {
            // productDetails must be a JSON array of objects with "name" and "qty". Any
            // JSONException, including a missing name or a non-integer qty, stops the summary, and
            // itemName_tv stays empty.
            JSONArray productDetails = new JSONArray(bean.productDetails);

            StringBuilder productDetailsString = new StringBuilder();
            // Each entry becomes "name X qty", joined by commas with no space:
            // [{name:Tea,qty:2},{name:Cake,qty:1}] gives "Tea X 2,Cake X 1".
            for (int j = 0; j < productDetails.length(); j++) {
                String option = "";
                JSONObject jsonObject = productDetails.getJSONObject(j);
                String productName = jsonObject.getString("name");

                // The option is optional: a missing or malformed "option" field is swallowed here,
                // so only the name is used. "option" is a JSON string holding an object whose
                // values are objects, and an inner object whose title equals "Option" (any case)
                // supplies its "value" as the option text. If several match, the last one iterated
                // wins.
                try {
                    String options = jsonObject.getString("option");
                    JSONObject jsonObject1 = new JSONObject(options);
                    for (Iterator<String> iter = jsonObject1.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        // A key whose value is not an object, or has no "value", is skipped
                        // without losing the keys already checked.
                        try {
                            JSONObject value = jsonObject1.getJSONObject(key);
                            for (Iterator<String> iter1 = value.keys(); iter1.hasNext(); ) {
                                String key1 = iter1.next();
                                if (key1.equalsIgnoreCase("title")) {
                                    if (value.getString(key1).equalsIgnoreCase("Option")) {
                                        option = value.getString("value");
                                    }

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                } catch (Exception e) {
                }
                // For example, name "Pizza" with option "Large" becomes "Pizza-Large".
                if (!option.equals("")) {
                    productName = productName + "-" + option;
                }

                // The first entry starts the builder without a leading comma; later entries append
                // a comma first.
                if (productDetailsString.toString().equals("")) {
                    productDetailsString = new StringBuilder(productName + " X " + jsonObject.getInt("qty"));
                } else {
                    productDetailsString.append(",");
                    productDetailsString.append(productName).append(" X ").append(jsonObject.getInt("qty"));
                }
            }

            holder.itemName_tv.setText(productDetailsString.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the invoice button reacts to taps; the listener gets the bean found at this row's
        // bound position in the list at tap time.
        holder.invoice_btn.setOnClickListener(v -> {

            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(list.get(position));
            }

        });

    }

    @Override
    public int getItemCount() {
        // A null list, passed to the constructor or to updateList, shows no rows instead of
        // failing.
        if (list == null)
            return 0;

        return list.size();
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row because no finer change
     * notice is sent.
     */
    public void updateList(List<OrderBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(OrderBean bean);
    }

    /**
     * Holds a row's views, found once per inflated row so later binds don't search the layout
     * again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView orderid_tv;
        private TextView total_tv;
        private TextView itemName_tv;
        private TextView orderDate_tv;
        private Button invoice_btn;

        public ViewHolder(View itemView) {
            super(itemView);

            orderid_tv = itemView.findViewById(R.id.or_orderid_tv);
            total_tv = itemView.findViewById(R.id.or_total_tv);
            itemName_tv = itemView.findViewById(R.id.or_itemName_tv);
            orderDate_tv = itemView.findViewById(R.id.or_datetime_tv);
            invoice_btn = itemView.findViewById(R.id.or_invoice_btn);
            invoice_btn = itemView.findViewById(R.id.or_invoice_btn);

        }
    }
}
