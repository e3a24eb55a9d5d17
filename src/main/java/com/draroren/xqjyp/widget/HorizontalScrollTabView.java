/*
 * A horizontally scrolling tab bar that is kept in sync with a ViewPager. setAllTitle fills it
 * with one TextView per title. onMeasure splits the bar's width evenly among at most four tabs.
 * dispatchDraw draws an orange underline under the current tab, and select() recolours the tabs
 * and scrolls the chosen one toward the middle. With anim on, page scroll offsets slide the
 * underline between tabs and the bar scrolls smoothly; with it off, the bar jumps on page
 * selection. Clicking a tab moves the pager, whose selection callback then calls select(). Without
 * a pager, the click calls select() directly.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;

import java.util.List;

/**
 * ViewPager上方可横向滚动的标题栏：点标题翻到对应页，翻页时选中的标题变色、下划线跟着移动
 */
public class HorizontalScrollTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    // 一屏最多并排显示的标题数，多出的横向滚动
    private static final int MAX_VISIBLE_TABS = 4;

    private final LinearLayout tabContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private int tabNum;
    private boolean anim;
    private int currentPosition;
    private float currentOffset;

    public HorizontalScrollTabView(Context context) {
        this(context, null);
    }

    public HorizontalScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport lets a few tabs stretch to the bar's full width instead of stopping at
        // their own width.
        setFillViewport(true);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.orange));
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    /**
     * 标题个数，决定每个标题的宽度
     */
    public void setTabNum(int tabNum) {
        // A positive tabNum overrides the number of tabs actually present when widths are
        // computed, so setting it to 5 with 3 titles leaves the last 270 px of a 1080 px bar
        // empty.
        this.tabNum = tabNum;
        requestLayout();
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // The old pager's listener is removed so an earlier pager can no longer move this bar.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * true：下划线随手指滑动、标题栏平滑滚动；false：翻页后直接跳到选中的标题
     */
    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public void setAllTitle(List<String> titles) {
        tabContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        // setCurrentItem sets off onPageSelected, which calls select(), so the tab
                        // is highlighted through the pager and not twice.
                        viewPager.setCurrentItem(position, anim);
                    } else {
                        select(position);
                    }
                }
            });
            // A width of 0 is only a placeholder, because onMeasure overwrites it before each
            // measure pass.
            tabContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        int position = viewPager != null ? viewPager.getCurrentItem() : 0;
        // The start index is clamped to the title range: a pager on page 5 with 3 titles selects
        // tab 2, and an empty list selects 0, which finds no tab and only resets the underline.
        select(Math.min(position, Math.max(titles.size() - 1, 0)));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = tabNum > 0 ? tabNum : tabContainer.getChildCount();
        int visible = Math.max(1, Math.min(count, MAX_VISIBLE_TABS));
        // Example: a 1080 px bar with 6 tabs shows 4 at a time, each 270 px wide, and scrolls to
        // reach the rest. With 2 tabs each is 540 px. With none, visible is 1 to avoid dividing by
        // zero.
        int tabWidth = MeasureSpec.getSize(widthMeasureSpec) / visible;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            // The widths are changed on the existing layout params before super.onMeasure, so this
            // same pass measures the tabs at the new width.
            tabContainer.getChildAt(i).getLayoutParams().width = tabWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabContainer.getChildAt(currentPosition + 1);
        if (anim && next != null && currentOffset > 0) {
            // Example: at offset 0.5 between a tab spanning 0–270 and the next spanning 270–540,
            // the underline spans 135–405.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // Tab positions are relative to the container, so the container's own left is added to
        // place the underline in this view's content coordinates.
        left += tabContainer.getLeft();
        right += tabContainer.getLeft();
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (anim) {
            // With anim off, scroll offsets are ignored and the underline moves only when
            // onPageSelected calls select().
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void select(int position) {
        currentPosition = position;
        currentOffset = 0;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            ((TextView) tabContainer.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.orange : R.color.header_tab_text_color_n));
        }
        View tab = tabContainer.getChildAt(position);
        if (tab != null) {
            // keep the selected title in the middle of the bar
            int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
            if (anim) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
        invalidate();
    }
}
