// Stand-in for the shizhefei ViewPagerIndicator (Indicator), not served: a row of tabs with a scroll
// bar under the selected one.
package com.shizhefei.view.indicator;

import android.view.View;
import android.view.ViewGroup;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public interface Indicator {

    void setScrollBar(ScrollBar scrollBar);

    void setOnTransitionListener(OnTransitionListener listener);

    void setAdapter(IndicatorAdapter adapter);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    void setCurrentItem(int item);

    /** Moves the scroll bar and the tabs' transition with a ViewPager being dragged. */
    void onPageScrolled(int position, float positionOffset);

    interface OnTransitionListener {
        /** selectPercent: 1 for the selected tab, 0 for the others, in between while switching. */
        void onTransition(View view, int position, float selectPercent);
    }

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    abstract class IndicatorAdapter {
        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);
    }
}
