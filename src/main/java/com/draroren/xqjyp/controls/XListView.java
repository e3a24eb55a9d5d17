/*
 * A ListView with pull-down-to-refresh and pull-up-to-load-more. It adds an XListViewHeader as a
 * header view and an XListViewFooter as a footer, and stretches them while the user drags past the
 * top or bottom of the list. onTouchEvent turns drag distance into header height or footer bottom
 * margin. On release it either fires the XListViewListener callbacks or starts a Scroller
 * animation that computeScroll replays frame by frame back to the resting size. The view registers
 * itself as its own scroll listener to learn totalItemCount, and forwards every scroll callback to
 * the listener the caller sets.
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

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 构造方法
	 */
	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 构造方法
	 */
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 构造方法
	 */
	public XListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 接口
	 */
	private XListViewListener listener;

	/** 用户后台添加的listview头 */
	private XListViewHeader header;

	/** 用户后台添加的ListView头里面的每一项，如：时间和进度条 */
	private RelativeLayout headerContent;

	/** 头里面的文本描述头的，这里时间表现布局 */
	private TextView headerTime;

	/** 头的高度 */
	private int headerHeight;

	/** 用户后台添加的listview尾 */
	private XListViewFooter footer;
	// 底部布局是否加入了listview
	private boolean footerAdded = false;

	// 是否启用上拉
	private boolean enablePullLoad;

	// 上拉是否加载中..
	private boolean pullLoading;

	// 存储最后的y值
	private float lastY = -1;

	// 重写滚动监听事件
	private AbsListView.OnScrollListener scrollListener;

	// 判断头能否下拉的标志. 默认true
	private boolean enablePullRefresh = true;

	// 判断头滑动时修改高度的标志
	private boolean pullRefreshing = false;

	// 总条数
	private int totalItemCount;

	// 后台滑块滚动实现de滚动逻辑附加在执行移除的锚定listview的顶部
	private Scroller scroller;

	// 0到头部，1到底部
	private int scrollBack;

	// 滚动回复头的时间，底部的回复滑动
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;

	private final static int SCROLL_DURATION = 400; // 滚动回复的时间毫秒
	private final static int PULL_LOAD_MORE_DELTA = 50; // 滑动的距离变化，当> 50/
							// 开始触发加载更多

	private final static float OFFSET_RADIO = 1.8f; // 更大的头的滚动的距离/听了比率
		

	// @param context
	private void initView(Context context) {
		// 初始化类
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The list listens to itself so that onScroll can record totalItemCount; the caller's
		// listener goes through the overridden setOnScrollListener and gets each call forwarded.
		super.setOnScrollListener(this);

		// 初始化头
		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added before any adapter is set, so the header sits at position 0, which the
		// getFirstVisiblePosition checks in onTouchEvent rely on.
		addHeaderView(header);

		// 初始化尾
		footer = new XListViewFooter(context);

		// 等ListView测量整个的尺寸，之后去得到头视图的高度
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						// headerHeight is both the pull threshold and the height kept while
						// refreshing; it stays 0 until this first layout pass, and the listener
						// removes itself so the value is measured only once.
						headerHeight = headerContent.getHeight();

						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 确保 footer视图被添加在、适配器前
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}
	/**
	 * 设置底部的提示文字
	 * @param text
	 */
	public void setFooterText(String text){
		footer.setFooterText(text);
	}
	/**
	 * 启用或禁用刷新
	 * 
	 * @param enable
	 *            如果enable为true则头布局显示，否则隐藏
	 */
	public void setPullRefreshEnable(boolean enable) {
		// pullRefreshing is cleared only here, so after a refresh the caller has to call this with
		// true to collapse the header and allow the next refresh.
		enablePullRefresh = enable;
		if (!enablePullRefresh) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
			if (pullRefreshing) {
				pullRefreshing = false;
				header.setState(0);
				resetHeaderHeight();
			}
		}
	}

	/**
	 * 启用或禁用加载更多
	 * 
	 * @param enable
	 *            如果enable为true则启用上拉加载，否则禁用
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enablePullLoad) {
			footer.hideFooter();
			footer.setOnClickListener(null);
		} else {
			// pullLoading is cleared only here, so the footer can trigger another load only after
			// this is called with true again.
			pullLoading = false;
			footer.showFooter();
			footer.setState(XListViewFooter.STATE_NORMAL);
			// 设置单击监听器
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invokeLoadMore();
				}
			});
		}
	}

	/**
	 * 设置刷新时间的文字
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/**
	 * 通知滚动监听器
	 */
	private void notifyScrollListener() {
		// Only a listener that implements XScrollListener gets onXScroll, which is called during
		// header drags and on each animation frame.
		if (scrollListener instanceof XScrollListener) {
			((XScrollListener) scrollListener).onXScroll(this);
		}
	}

	/**
	 * 更新头的状态(正常或者准备更新)
	 * @param delta
	 */
	private void updateHeaderHeight(float delta) {
		// delta has already been divided by OFFSET_RADIO. The header state becomes 1 once the
		// visible height passes headerHeight and 0 below it, but it is left alone while a refresh
		// runs.
		header.setVisiableHeight((int) delta + header.getVisiableHeight());

		if (enablePullRefresh && !pullRefreshing) {
			if (header.getVisiableHeight() > headerHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
		// 比如滚动到第一项位置
		setSelection(0);
	}

	/**
	 * 重置头高度
	 */
	private void resetHeaderHeight() {
		// There are three outcomes. When not refreshing, the header collapses to 0. When
		// refreshing and pulled beyond headerHeight, it animates back to headerHeight, e.g. 150 to
		// 100 over 400 ms. When refreshing at or below headerHeight, it stays as it is.
		int height = header.getVisiableHeight();
		if (height == 0) {
			return;
		}
		// 正在刷新，仅恢复通知刷新头的高度
		if (pullRefreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0; // 普通状态
		// 准备刷新，设置刷新科
		if (pullRefreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollBack = SCROLLBACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// 触发计算和更新
		invalidate();
	}

	/**
	 * 更新底部margin数据
	 * @param delta
	 */
	private void updateFooterMargin(float delta) {
		// newBM may fall below zero, but setBottomMargin ignores negative values, so the margin
		// stops at 0; above 50 the footer shows its ready state.
		int newBM = footer.getBottomMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			if (newBM > PULL_LOAD_MORE_DELTA) { //准备加载更多
				footer.setState(XListViewFooter.STATE_READY);
			} else {
				footer.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		footer.setBottomMargin(newBM);
	}

	/**
	 * 重置底部margin
	 */
	private void resetFooterMargin() {
		// Only a positive margin is animated, always down to 0; scrollBack tells computeScroll to
		// apply the values to the footer.
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * 开始刷新加载更多
	 */
	private void invokeLoadMore() {
		// Set before onLoadMore is called, so later drags and releases cannot start a second load.
		pullLoading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 marks that no position is recorded; a move that arrives without a preceding
		// ACTION_DOWN starts from its own y and so gives a delta of 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags are damped by OFFSET_RADIO: a 90 px finger move changes the header height or
			// footer margin by 50 px. The header branch is checked first and needs the top row
			// visible plus a downward pull or an already open header.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				// 更新头的高度和显示
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				// 滚动听通知
				notifyScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// 更新尾部边距和显示
				updateFooterMargin(-deltaY / OFFSET_RADIO);
			}
			break;
		// Covers ACTION_UP, ACTION_CANCEL and any other action: the release decides whether to
		// refresh or load, then animates the header or footer back.
		default:
			lastY = -1; // 重置
			if (getFirstVisiblePosition() == 0) {
				// 在头的第一个可见项目调用刷新
				if (enablePullRefresh
						&& header.getVisiableHeight() > headerHeight) {
					pullRefreshing = true;
					header.setState(2);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// totalItemCount comes from onScroll and counts the header and footer rows, so this
			// holds when the footer itself is the last visible row.
			if (getLastVisiblePosition() == totalItemCount - 1) {
				// 调用加载更多的尾部是完全可见的
				if (enablePullLoad && !pullLoading
						&& footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					invokeLoadMore();
				}
				resetFooterMargin();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame writes the scroller's current y as the header height or the footer
			// margin, depending on scrollBack, and invalidates again until the animation ends.
			if (scrollBack == SCROLLBACK_HEADER) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Stores the caller's listener rather than replacing the list's own registration from
		// initView.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 发送到监听器
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * 该接口实现刷新，加载更多
	 */
	public interface XListViewListener {
		/**
		 * 刷新回调
		 */
		public void onRefresh();

		/**
		 * 加载更多回调
		 */
		public void onLoadMore();
	}

	public void setXListViewListener(XListViewListener l) {
		listener = l;
	}

	public interface XScrollListener extends AbsListView.OnScrollListener {
		public void onXScroll(View view);
	}
}
