/*
 * Lists wallet transactions in a RecyclerView, one row per WalletBean. Each row gets a number, its
 * description and a signed rupee amount. updateList swaps in a new list and rebinds every row.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.dortalin.R;
import in.dortalin.beans.WalletBean;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {

    private Context context;
    private List<WalletBean> list;
    public WalletAdapter(Context context, List<WalletBean> list) {
        this.context=context;
        this.list=list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WalletBean bean = list.get(position);
        // Numbering is one-based from the adapter position, so position 0 shows "1. ".
        holder.index_tv.setText((position+1)+". ");
        holder.description_tv.setText(bean.description);

        // A transactionType of "0" is shown as a credit with a plus sign, so amount 50 gives "+
        // ₹50". Every other value, including empty, gets a minus sign.
        if(bean.transactionType.equals("0")){
            holder.amount_tv.setText("+ \u20B9" + bean.amount);
        }else {
            holder.amount_tv.setText("- \u20B9" + bean.amount);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the data source with the given list and redraws all rows.
     */
    public void updateList(List<WalletBean> list){
        this.list = list;
        notifyDataSetChanged();
    }


    /**
     * Holds the row's views, found once when the holder is created.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView index_tv;
        private TextView description_tv;
        private TextView amount_tv;
        private RelativeLayout main_rl;

        public ViewHolder(View v) {
            super(v);
            index_tv = (TextView) v.findViewById(R.id.wr_index_tv);
            description_tv = (TextView) v.findViewById(R.id.wr_description_tv);
            amount_tv = (TextView) v.findViewById(R.id.wr_amount_tv);
            main_rl = (RelativeLayout) v.findViewById(R.id.wr_main_rl);
        }
    }
}
