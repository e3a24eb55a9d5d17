// Stand-in for the shizhefei ViewPagerIndicator (FixedIndicatorView), not served: all tabs side by side
// across the view; a click selects a tab; the scroll bar is drawn under the selected tab.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class FixedIndicatorView extends LinearLayout implements Indicator {

    public static final int SPLITMETHOD_EQUALS = 0;
    public static final int SPLITMETHOD_WEIGHT = 1;
    public static final int SPLITMETHOD_WRAP = 2;

    private ScrollBar scrollBar;
    private OnTransitionListener transitionListener;
    private OnItemSelectedListener itemSelectedListener;
    private IndicatorAdapter adapter;
    private int splitMethod = SPLITMETHOD_EQUALS;
    private int selected;
    private float offset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(tabParams());
        }
    }

    private LayoutParams tabParams() {
        if (splitMethod == SPLITMETHOD_WRAP) {
            return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // SPLITMETHOD_WEIGHT gets the same equal shares as SPLITMETHOD_EQUALS here, whereas in the
        // library the two methods lay tabs out differently.
        return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        this.transitionListener = listener;
        updateTabs();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        // The tabs are built once, at this call. The library's indicator adapter can notify a data
        // change to rebuild them, which this adapter cannot do.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getView(i, null, this);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pre = selected;
                    setCurrentItem(position);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(v, position, pre);
                    }
                }
            });
            addView(tab, tabParams());
        }
        setCurrentItem(Math.min(selected, Math.max(0, adapter.getCount() - 1)));
    }

    @Override
    public void setCurrentItem(int item) {
        selected = item;
        offset = 0;
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        selected = position;
        offset = positionOffset;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            float percent = i == selected ? 1 - offset : i == selected + 1 ? offset : 0;
            tab.setSelected(i == (offset > 0.5f ? selected + 1 : selected));
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i, percent);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar == null || selected >= getChildCount()) {
            return;
        }
        View tab = getChildAt(selected);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (offset > 0 && selected + 1 < getChildCount()) {
            View next = getChildAt(selected + 1);
            left += (next.getLeft() - left) * offset;
            right += (next.getRight() - right) * offset;
        }
        int height = Math.min(scrollBar.getHeight(getHeight()), getHeight());
        int top = scrollBar.getGravity() == ScrollBar.Gravity.TOP ? 0 : getHeight() - height;
        View bar = scrollBar.getSlideView();
        bar.measure(MeasureSpec.makeMeasureSpec((int) (right - left), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        bar.layout(0, 0, (int) (right - left), height);
        canvas.save();
        canvas.translate(left, top);
        bar.draw(canvas);
        canvas.restore();
    }
}
