/*
 * ListView with a pull-up footer that triggers loading more, plus a pull-down header that only
 * springs back or settles. onTouchEvent tracks the raw Y movement between events. At the end of
 * the list, drags change the footer's bottom margin with 1.8 damping. On release it may start a
 * refresh or a load, then animate the header or footer back with one shared Scroller, which
 * computeScroll applies frame by frame according to scrollTarget. The view registers itself with
 * ListView as the scroll listener so it can record totalItemCount, and it forwards every scroll
 * event to the listener given through setOnScrollListener. The footer appears only once setAdapter
 * is called.
 */
package com.draroren.xqjyp.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.draroren.xqjyp.R;

/**
 * 只支持上拉加载更多
 */
public class XListViewOnlyBottom extends ListView implements AbsListView.OnScrollListener {
    /**
     * -1 means no gesture is being tracked. onTouchEvent seeds it from the next event it sees.
     */
    private float lastY = -1; // save event y
    /**
     * May be null. Both callbacks are null-checked before use.
     */
    private RefreshListener refreshListener; // 用户刷新和加载的回调监听接口
    /**
     * One scroller serves both the header and the footer. scrollTarget decides which one each
     * frame updates.
     */
    private Scroller scroller; // 实现滚动效果
    /**
     * Receives the events that onScrollStateChanged and onScroll forward.
     */
    private OnScrollListener externalScrollListener; // listview外部的滑动监听

    // -- header view
    private XListViewHeader headerView;
    // header view content, use it to calculate the Header's height. And hide it
    // when disable pull refresh.
    private RelativeLayout headerContent;
    /**
     * Filled in by setRefreshTime.
     */
    private TextView headerTime;
    /**
     * Measured once on the first global layout and 0 before that. On release, a refresh starts
     * only if the header's visible height exceeds this value.
     */
    private int headerContentHeight; // header的高度，滑动多少距离后开始刷新
    private boolean pullRefreshEnabled = true; // enable or disable
    private boolean refreshing = false; // is refreshing.

    // -- footer view
    private XListViewFooter footerView;
    /**
     * False by default, so the footer never triggers loading until setPullLoadEnable(true) is
     * called.
     */
    private boolean pullLoadEnabled; // enable or disable
    /**
     * Set by startLoadMore and cleared by setPullLoadEnable(true). While true, drag releases do
     * not start another load.
     */
    private boolean loadingMore; // is loading more
    /**
     * Updated in onScroll. When the last visible position equals this value minus one, the list
     * counts as being at its end.
     */
    private int totalItemCount; // 列表项的总个数
    private int scrollTarget; // which view the scroller moves: 0 header, 1 footer
    private boolean footerAdded = false; // the footer view is added only once, in setAdapter()


    /**
     * Every constructor runs initView, so the scroller, header, footer and listeners exist
     * whichever way the view is created.
     */
    public XListViewOnlyBottom(Context context) {
        super(context);
        initView(context);
    }

    public XListViewOnlyBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListViewOnlyBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 设置此界面中文字内容
     */
    public void setFooterText(String str) {
        footerView.setFooterText(str);
    }

    /**
     * 初始化ListView视图
     */
    private void initView(Context context) {
        // init scroller
        scroller = new Scroller(context, new DecelerateInterpolator());
        // 向listview添加滑动监听
        super.setOnScrollListener(this);

        // init header view
        headerView = new XListViewHeader(context);
        // Looked up inside the header so its height can be measured and it can be hidden when pull
        // refresh is turned off.
        headerContent = (RelativeLayout) headerView.findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        // The header is added at construction time, before any adapter is set.
        addHeaderView(headerView);

        // init footer view
        footerView = new XListViewFooter(context);

        // init header height
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                // getHeight is 0 until layout, so the height is read here. The listener then
                // removes itself, so only the first layout sets headerContentHeight.
                headerContentHeight = headerContent.getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * @param adapter
     * @see android.widget.ListView#setAdapter(android.widget.ListAdapter)
     */
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (!footerAdded) {
            // The flag is set before adding, so later setAdapter calls do not add the footer
            // twice. The footer is added before super.setAdapter so it is part of the list from
            // the start.
            footerAdded = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 是否启用下拉刷新
     */
    public void setPullRefreshEnable(boolean isEnable) {
        // Only the content's visibility changes. The release path in onTouchEvent also checks this
        // flag before refreshing.
        pullRefreshEnabled = isEnable;
        if (!pullRefreshEnabled) {
            headerContent.setVisibility(INVISIBLE);
        } else {
            headerContent.setVisibility(VISIBLE);
        }
    }

    /**
     * 是否启用自动加载更多功能
     */
    public void setPullLoadEnable(boolean isEnable) {
        pullLoadEnabled = isEnable;
        if (!pullLoadEnabled) {
            // The click listener is removed so the hidden footer no longer starts loads.
            footerView.hideFooter();
            footerView.setOnClickListener(null);
        } else {
            // Enabling clears loadingMore and puts the footer back to state 0, so the next drag or
            // tap can start a load.
            loadingMore = false;
            footerView.showFooter();
            footerView.setState(0);
            footerView.setOnClickListener(new OnClickListener() {

                public void onClick(View arg0) {
                    // A tap calls startLoadMore directly, with no drag threshold.
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 设置上次刷新的时间
     */
    public void setRefreshTime(String refreshTime) {
        headerTime.setText(refreshTime);
    }

    /**
     * 关联一次listview的外部滑动监听
     */
    private void attachScrollListener() {
        // Only listeners that also implement ScrollAttachListener get attach. Plain
        // OnScrollListeners are skipped. This runs on every animation frame from computeScroll.
        if (externalScrollListener instanceof ScrollAttachListener) {
            ((ScrollAttachListener) externalScrollListener).attach(this);
        }
    }

    /**
     * 重置HEADER的状态和高度
     */
    private void resetHeader() {
        int height = headerView.getVisiableHeight();
        // A header with zero visible height needs no animation.
        if (height == 0) { // not visible.
            return;
        }

        //刷新状态且没有到头，不改变方法
        if (refreshing && height <= headerContentHeight) {
            // While refreshing, a header no taller than its content is left where it is.
            return;
        }

        // The target is 0, which collapses the header, unless a refresh is running and the header
        // is pulled past its content height. Example: height 300, content 200, refreshing gives a
        // scroll from 300 by -100 to 200. Not refreshing gives a scroll from 300 by -300 to 0.
        int finalHeight = 0;
        if (refreshing && height > headerContentHeight) {
            finalHeight = headerContentHeight;
        }

        scrollTarget = 0;
        // The scroller's y value is used as the header height. The animation lasts 400 ms and
        // computeScroll applies each frame.
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        // invalidate schedules a draw, which calls computeScroll and starts the frame loop.
        invalidate();
    }

    /**
     * 当滑动到底部是，滚动更新FOOTER
     */
    private void updateFooter(float delta) {
        // A positive delta grows the margin. Example: margin 40 plus delta 15 gives 55, which is
        // above 50, so the footer enters state 1.
        int newBottomMargin = footerView.getBottomMargin() + (int) delta;
        // When loading is disabled or already running, the margin still follows the finger but the
        // footer state is left alone.
        if (pullLoadEnabled && !loadingMore) { // 支持加载更多
            if (newBottomMargin > 50) { // 超过50就触发加载
                footerView.setState(1);
            } else {
                footerView.setState(0);
            }
        }
        footerView.setBottomMargin(newBottomMargin);
    }

    private void resetFooter() {
        int bottomMargin = footerView.getBottomMargin();
        // Only a positive margin is animated back. It scrolls from bottomMargin by -bottomMargin,
        // so it always ends at 0.
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    /**
     * 开始加载更多
     */
    private void startLoadMore() {
        // loadingMore is set before the callback, so later drag releases do not start a second
        // load.
        loadingMore = true;
        footerView.setState(2);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If ACTION_DOWN was never seen, the first event seeds lastY, so the first delta is 0
        // rather than measured from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指按下
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: // 手指拖动
                // A positive deltaY means the finger moved down the screen.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();

                // At the top, with the header showing or a downward drag, nothing is done here and
                // the event goes on to ListView. At the list end, an upward drag grows the footer.
                // Example: the finger moves up 18 px, so deltaY is -18 and updateFooter receives
                // 10.
                if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // 第一项
                } else if (getLastVisiblePosition() == totalItemCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 上拉加载更多，拖动距离按1.8的阻尼缩小
                    updateFooter(-deltaY / 1.8F);
                }
                break;
            default:
                // Every action other than down and move, including up and cancel, ends the
                // gesture, resets lastY and checks whether to refresh or load.
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnabled
                            && headerView.getVisiableHeight() > headerContentHeight) {
                        // refreshing is set before resetHeader, so the header settles at its
                        // content height instead of collapsing.
                        refreshing = true;
                        headerView.setState(2);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                    resetHeader();
                }
                // The load uses the same 50 px threshold as footer state 1. The footer springs
                // back whether or not a load started.
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnabled && !loadingMore
                            && footerView.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        // The event always reaches ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    public void computeScroll() {
        // computeScrollOffset is true while an animation runs. Each frame writes currY into the
        // header height or the footer margin.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0)
                headerView.setVisiableHeight(scroller.getCurrY());
            else
                footerView.setBottomMargin(scroller.getCurrY());
            // postInvalidate asks for the next frame. The loop stops once the scroller finishes.
            postInvalidate();
            attachScrollListener();
        }
        super.computeScroll();
    }

    /**
     * The override stores the listener instead of registering it. ListView keeps this view as its
     * listener, so onScroll can record totalItemCount before forwarding.
     */
    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        externalScrollListener = scrollListener;
    }

    /**
     * 当listview的滑动状态改变时触发
     *
     * @param view
     * @param scrollState
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 当主要用来获取滑动的总项数。
     *
     * @param view             This view in the current state of scrolling
     * @param firstVisibleItem the index of the first visible cell (ignore if visibleItemCount
     *                         == 0)
     * @param visibleItemCount the number of visible cells
     * @param totalItemCount   the number of items in the list is
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The total is recorded before the external listener sees the event.
        this.totalItemCount = totalItemCount;
        if (externalScrollListener != null) {
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Receives onRefresh and onLoadMore. May be null.
     */
    public void setXListViewListener(RefreshListener l) {
        refreshListener = l;
    }

    /**
     * you can listen ListView.OnScrollListener or this one. it will invoke
     * attach when header/footer scroll back.
     */
    public interface ScrollAttachListener extends OnScrollListener {
        /**
         * Called with this list on each frame while the header or footer scrolls back.
         */
        public void attach(View listView);
    }

    /**
     * 加载刷新更多数据的回调接口
     */
    public interface RefreshListener {
        /**
         * Called when a drag is released with the header taller than its content height and pull
         * refresh enabled.
         */
        public void onRefresh();

        /**
         * Called from startLoadMore, on a footer tap or a release with the bottom margin above 50.
         */
        public void onLoadMore();
    }
}
