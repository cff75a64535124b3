/*
 * Base for view transforms: internalTransform passes position and value on to the abstract
 * transform and drops orientation, while onMeasure is an empty hook subclasses may override.
 */
package in.dortalin.extras;

import android.view.View;

public abstract class LayerTransformer {

    protected void onMeasure(View view, int measuredWidth) {
    }

    protected void internalTransform(View view, float position, float mValue,
                                     int orientation) {
        transform(view, position, mValue);
    }

    public abstract void transform(View view, float position, float mValue);


}
