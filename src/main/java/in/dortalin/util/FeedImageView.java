package in.dortalin.util;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Image view loaded from a URL through a Volley ImageLoader. A new setImageUrl replaces the
 * previous request, so recycled rows never show another row's image.
 */
public class FeedImageView extends NetworkImageView {

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
