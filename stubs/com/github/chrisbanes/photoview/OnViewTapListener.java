// Stand-in for PhotoView 2 (com.github.chrisbanes.photoview), not served: a tap on the view.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
