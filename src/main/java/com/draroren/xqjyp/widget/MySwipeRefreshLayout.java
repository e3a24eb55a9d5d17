/*
 * A SwipeRefreshLayout with both inflation constructors, plus isLoading as another name for
 * isRefreshing; it adds no other behaviour.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新控件
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否正在刷新（同isRefreshing）
     */
    public boolean isLoading() {
        return isRefreshing();
    }
}
