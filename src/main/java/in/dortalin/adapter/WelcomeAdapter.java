/*
 * Pages a list of image URLs in a ViewPager. Each page is an inflated image_list layout whose
 * ImageView Picasso fills at full screen width and 200 dp high. instantiateItem returns the page
 * view itself as the key object. isViewFromObject compares that object by identity, and
 * destroyItem removes it from the pager. update swaps the URL list and triggers a rebuild of the
 * pages.
 */
package in.dortalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.dortalin.R;
import in.dortalin.util.AppController;

import java.util.List;

public class WelcomeAdapter extends PagerAdapter {

    List<String> imageArray;
    Activity activity;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Holds the page most recently built by instantiateItem.
     */
    View view = null;
     Context mContext;

    /**
     * Converts dp to pixels with the system display density and truncates, so at density 2.0, 200
     * dp gives 400 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public WelcomeAdapter(Context mContext,Activity activity, List<String> imageArray) {
        this.imageArray = imageArray;
        this.activity = activity;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return imageArray.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * The container must be the ViewPager, and object is the page view returned by
     * instantiateItem.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.image_list, null);

        ImageView image = (ImageView) view.findViewById(R.id.il_image_fiv);

        String url = imageArray.get(position);

        // Spaces are percent-encoded so that URLs containing them can load. The tag set below
        // keeps the unencoded URL.
        url = url.replace(" ", "%20");

        int desiredHeightInDp = 200;
        int desiredHeightInPixels = dpToPx(desiredHeightInDp);

        // The page width in pixels is the full width of the activity's default display.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int desiredWidthInPixels = displaymetrics.widthPixels;

        // Picasso scales each image to exactly the screen width by 200 dp, and the empty callback
        // ignores both success and load failure.
        Picasso.with(mContext).load(url)
                .resize(desiredWidthInPixels, desiredHeightInPixels)
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });

        ((ViewPager) container).addView(view);
        view.setTag(imageArray.get(position));

        return view;
    }

    /**
     * Every page is rebuilt after notifyDataSetChanged, so pages already shown take the URLs given
     * to update.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state.
        return null;
    }

    public void update(List<String> imageArray){
        this.imageArray = imageArray;
        notifyDataSetChanged();
    }
}
