/*
 * RecyclerView adapter that shows one image per URL string in data. It inflates shop_item for each
 * row and loads the image through the app's shared Volley ImageLoader. The item count is the list
 * size, and positions map straight to list indices.
 */
package in.dortalin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import in.dortalin.R;
import in.dortalin.util.AppController;
import in.dortalin.util.FeedImageView;

import java.util.List;

/**
 * Slider of images, one item per URL.
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

    private List<String> data;
    private Context context;
    /**
     * Taken from AppController when the adapter is created, so every row uses the same loader.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ShopAdapter(List<String> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.shop_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only spaces are escaped to %20 before loading; every other character in the URL is
        // passed as it is.
        holder.image.setImageUrl(data.get(position).replace(" ", "%20"), imageLoader);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final FeedImageView image;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.si_image_fiv);
        }
    }
}
