// Stand-in for the shizhefei ViewPagerIndicator (slidebar.ScrollBar), not served: the bar an
// indicator draws under (or over) its selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {

    enum Gravity {
        TOP, BOTTOM
    }

    View getSlideView();

    int getHeight(int tabHeight);

    Gravity getGravity();
}
