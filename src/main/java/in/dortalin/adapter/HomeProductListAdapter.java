/*
 * Shows a list of category images, each drawn from the CategoryBean's resourceId. Taps report the
 * row index to the OnItemClickListener after a 200 ms delay. bindData stores the index as the
 * row's tag and the click handler parses it back. update swaps in a new category list and redraws
 * every row.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.dortalin.R;
import in.dortalin.activity.product.CategoryList;
import in.dortalin.beans.CategoryBean;

import java.util.List;

public class HomeProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<CategoryBean> categoryList;
    private CategoryList categoryListFragment;

    private OnItemClickListener onItemClickListener;

    public HomeProductListAdapter(Context context, List<CategoryBean> categoryList, CategoryList categoryListFragment) {

        this.categoryList = categoryList;
        this.mContext = context;
        this.categoryListFragment = categoryListFragment;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_home_productlist, viewGroup, false);
        // bindData sets its own click listener on the same view later, and a View keeps only one,
        // so for bound rows that later listener is the one that runs.
        view.setOnClickListener(this);

        return new ViewHolderData(view);
    }

    /**
     * Returns the default type, 0 for every position, so all rows share one layout and the cast in
     * onBindViewHolder always holds.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        ViewHolderData productDataHolder = (ViewHolderData) viewHolder;
        // The index is passed along so bindData can tag the row with it.
        productDataHolder.bindData(categoryList.get(i)
                , i);


    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }


    @Override
    public void onClick(final View v) {

        if (onItemClickListener != null) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The tag is the Integer set in bindData. String.valueOf followed by parseInt
                    // turns it back into an int, for example tag 3 gives 3.
                    onItemClickListener.onItemClick(Integer.parseInt(String.valueOf(v.getTag())));
                }
            }, 200);

        }
    }

    /**
     * Replaces the list reference and rebinds all rows, which also resets each row's index tag.
     */
    public void update(List<CategoryBean> categoryList) {
        this.categoryList = categoryList;
        notifyDataSetChanged();
    }


    protected class ViewHolderData extends RecyclerView.ViewHolder {

        private ImageView ivProImg;

        public ViewHolderData(View itemView) {
            super(itemView);

            ivProImg = (ImageView) itemView.findViewById(R.id.row_home_productlist_ivProImg);

        }


        public void bindData(final CategoryBean category, final int i) {

            // Holds the bind-time index; the click handler reads it, so rebinding keeps it current
            // after a list change.
            itemView.setTag(i);

            ivProImg.setImageResource(category.resourceId);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(final View v) {

                    if (onItemClickListener != null) {

                        // A Handler created here posts to the looper of the thread handling the
                        // tap, the main thread, and runs the callback 200 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onItemClickListener.onItemClick(Integer.parseInt(String.valueOf(v.getTag())));
                            }
                        }, 200);

                    }
                }
            });


        }
    }


    /**
     * Receives only the index into the list the caller passed to the constructor or to update.
     */
    public interface OnItemClickListener {
        void onItemClick(int i);
    }
}
