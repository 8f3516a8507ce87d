// Stand-in for the banner carousel library's indicator positions along the bottom edge.
package com.loopviewpager.modle;

import android.view.Gravity;

public enum IndicatorLocation {
    Center(Gravity.CENTER_HORIZONTAL);

    private final int gravity;

    IndicatorLocation(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
