/*
 * A grid layout manager whose behaviour is all inherited from GridLayoutManager; this subclass
 * only fixes the context and span count through its constructor.
 */
package com.draroren.xqjyp.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 放在ScrollView等不限高的容器里的网格布局管理器：高度为全部行之和。
 * RecyclerView的自动测量（isAutoMeasureEnabled，默认开启）在高度不受限时会布局并量出所有行。
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
