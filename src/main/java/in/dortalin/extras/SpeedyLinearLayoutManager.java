/*
 * A LinearLayoutManager whose programmatic smooth scrolls run much faster than the default.
 * smoothScrollToPosition builds a LinearSmoothScroller whose speed comes from
 * MILLISECONDS_PER_INCH and the screen density, and hands that scroller to the RecyclerView.
 */
package in.dortalin.extras;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Time budget for scrolling one inch of screen; lowering it makes smooth scrolls faster.
     */
    private static final float MILLISECONDS_PER_INCH = 4f;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // A new scroller is built on each call, so every smooth scroll starts with fresh state.
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return super.computeScrollVectorForPosition(targetPosition);
                    }

                    //  This returns the milliseconds it takes to
                    //  scroll one pixel.
                    @Override
                    protected float calculateSpeedPerPixel
                    (DisplayMetrics displayMetrics) {
                        // Dividing by densityDpi turns the per-inch budget into a per-pixel one,
                        // so the scroll covers the same physical distance in the same time on any
                        // screen. At 480 dpi this gives 4 / 480 ≈ 0.0083 ms per pixel, so
                        // scrolling 1200 px takes about 10 ms.
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }

                };

        // The target must be set before starting, because the scroller reads it once it begins
        // running.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
