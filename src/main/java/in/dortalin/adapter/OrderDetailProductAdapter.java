/*
 * Lists the products of one order. Each row shows the name, an option in parentheses when one is
 * found, the quantity, the subtotal, and a veg or non-veg marker chosen by category id. The option
 * comes from parsing each product's option string as JSON. A parse failure or a missing field only
 * leaves the option out; it does not stop the row from binding.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.beans.OrderProductBean;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailProductAdapter extends RecyclerView.Adapter<OrderDetailProductAdapter.ViewHolder> {


    private List<OrderProductBean> list;
    private Context context;

    public OrderDetailProductAdapter(Context context, List<OrderProductBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.od_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        OrderProductBean bean = list.get(position);
        // Stays empty unless a matching option is found, and the empty value selects the format
        // without parentheses.
        String data = "";


        try {
            // Text that is not a JSON object throws JSONException, which is caught below and
            // leaves data empty.
            JSONObject jObj = new JSONObject(list.get(position).option);
            JSONObject jObj_choice;
            String key;
            Iterator<?> keys = jObj.keys();
            while (keys.hasNext()) {
                key = (String) keys.next();
                // Only the "choice_2" entry is checked, and its value is used only when its title
                // is exactly "Option". Example: {"choice_2":{"title":"Option","value":"Large"}}
                // sets data to "Large".
                if (key.equals("choice_2")) {
                    jObj_choice = jObj.getJSONObject(key);
                    if (jObj_choice.getString("title").equals("Option")) {
                        data = jObj_choice.getString("value");
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {

            // Category id "37" selects the non_veg drawable and any other id selects veg. Any
            // exception here, such as a null categoryId, is swallowed and leaves the view's
            // background unchanged.
            if (bean.categoryId.equals("37")) {
                holder.ptp_checkicon_v.setBackgroundResource(R.drawable.non_veg);

            } else {
                holder.ptp_checkicon_v.setBackgroundResource(R.drawable.veg);

            }


        } catch (Exception e) {
        }

        // Example: name "Soup", option "Large" and qty "2" give "Soup (Large) X 2". With no option
        // the text is "Soup X 2".
        if (!data.isEmpty()) {
            holder.product_name_tv.setText(bean.name + " (" + data + ") X " + bean.qty);
        } else {
            holder.product_name_tv.setText(bean.name + " X " + bean.qty);

        }
        holder.product_cost_tv.setText(bean.subTotal);


    }

    @Override
    public int getItemCount() {
        // Both branches return 0 for an empty list.
        if (list.isEmpty()) {
            return 0;
        } else {
            return list.size();
        }

    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView product_name_tv, product_cost_tv;
        private final View ptp_checkicon_v;

        public ViewHolder(View v) {
            super(v);
            product_name_tv = v.findViewById(R.id.ptp_product_name_tv);
            product_cost_tv = v.findViewById(R.id.ptp_product_cost_tv);
            ptp_checkicon_v = v.findViewById(R.id.ptp_checkicon_v);
        }
    }
}
