/*
 * Adds even spacing around RecyclerView items: equal left, right and bottom space on every item,
 * and top space only on the first.
 */
package in.dortalin.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
   private int space;

    public SpacesItemDecoration(int space)
    {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // Only position 0 gets top space, so the gap between neighbours is one bottom space, not
        // two. With space 8 the first item has 8 above it and each gap is 8.
        if (parent.getChildLayoutPosition(view) == 0)
        {
            outRect.top = space;
        } else
        {
            outRect.top = 0;
        }
    }
}
