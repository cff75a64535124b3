package in.dortalin.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that places a transparent full-size layer over the map view. The layer reports
 * touch down and touch up to a listener, then passes every event on unchanged so the map still
 * pans and zooms. setListener must be called before the first touch reaches the map.
 */
public class WorkaroundMapFragment extends SupportMapFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        TouchableWrapper frameLayout = new TouchableWrapper(this.getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private OnTouchListener mListener;

    public void setListener(OnTouchListener listener) {
        this.mListener = listener;
    }

    public interface OnTouchListener
    {
        void onTouch();
    }


    /**
     * Inner class so it can reach the enclosing fragment's mListener.
     */
    public class TouchableWrapper extends FrameLayout
    {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // One tap calls the listener twice, once on down and once on up; moves and cancels do
            // not call it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // The result of normal dispatch is returned, so the wrapper only watches touches and
            // leaves their handling to the map.
            return super.dispatchTouchEvent(event);
        }
    }
}
