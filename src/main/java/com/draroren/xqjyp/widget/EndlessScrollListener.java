/*
 * Calls onLoadMore when the last visible row comes within two rows of the list's end. It then
 * blocks further calls until the item count grows past the count it last saw. If the list shrinks,
 * the stored count follows it, and an emptied list waits for new items before it can load again.
 */
package com.draroren.xqjyp.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表无限滚动：滑到最后几项时调用onLoadMore加载下一页，直到列表变长前不再重复调用
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // 距列表末尾还剩几项时开始加载
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager layoutManager;
    private int previousTotalItemCount;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (totalItemCount < previousTotalItemCount) {
            // the list was emptied or shortened
            previousTotalItemCount = totalItemCount;
            // An emptied list keeps loading true until items arrive, while a shorter but non-empty
            // list may load again at once.
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // Example: with 20 items and row 17 as the last visible one, 17 + 2 >= 19, so the next
        // page is requested.
        if (!loading && totalItemCount > 0 && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            loading = true;
            onLoadMore();
        }
    }

    /**
     * 重新开始计数，如下拉刷新后
     * @param previousTotalItemCount 当前已有的条数
     * @param loading 是否等待列表变长后才允许再加载
     */
    public void resetState(int previousTotalItemCount, boolean loading) {
        this.previousTotalItemCount = previousTotalItemCount;
        this.loading = loading;
    }

    /**
     * Same effect as resetState, under another name.
     */
    public void reset(int previousTotalItemCount, boolean loading) {
        resetState(previousTotalItemCount, loading);
    }

    /**
     * 滑到底部，加载下一页
     */
    public abstract void onLoadMore();
}
