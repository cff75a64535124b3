// Stand-in for DiscreteScrollView's DSVOrientation (that library is not served by the
// registries). Written from the app's calls only.
package com.yarolegovich.discretescrollview;

import android.support.v7.widget.LinearLayoutManager;

public enum DSVOrientation {
    HORIZONTAL(LinearLayoutManager.HORIZONTAL);

    final int layoutOrientation;

    DSVOrientation(int layoutOrientation) {
        this.layoutOrientation = layoutOrientation;
    }
}
