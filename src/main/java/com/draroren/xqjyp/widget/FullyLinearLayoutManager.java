/*
 * A linear layout manager whose behaviour is all inherited from LinearLayoutManager; this subclass
 * only takes a context through its constructor.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在ScrollView等不限高的容器里的线性布局管理器：高度为全部子项之和。
 * RecyclerView的自动测量（isAutoMeasureEnabled，默认开启）在高度不受限时会布局并量出所有子项。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
