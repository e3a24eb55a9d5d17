/*
 * Base activity for screens that show one list. onCreate inflates a fixed layout, creates the
 * shared items list and adapter, calls initData, then hands the list, the subclass's refresh
 * listener and the adapter to setupRecyclerView. Subclasses load data in refreshData, which runs
 * on every resume, and push results through addItems, which appends to the shared items and
 * redraws.
 */
package com.draroren.xqjyp.common

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import com.draroren.xqjyp.R
import com.draroren.xqjyp.activity.BaseActivity
import com.malinskiy.superrecyclerview.SuperRecyclerView
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

abstract class BaseRvActivity:BaseActivity(){

    /**
     * These lateinit fields are set only in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var items:Items
    protected lateinit var adapter:MultiTypeAdapter
    protected lateinit var rvList: SuperRecyclerView
    protected lateinit var layoutManager:LinearLayoutManager

    // 下拉刷新和初始化数据
    abstract fun refreshData()
    abstract val refreshListener: SwipeRefreshLayout.OnRefreshListener?
    abstract fun initData()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_func_display)

        // 初始化recyclerview
        rvList = findViewById(R.id.rv_list)
        layoutManager=LinearLayoutManager(this)
        adapter= MultiTypeAdapter()
        items=Items()
        // Runs once items and adapter exist, before the list is wired up.
        initData()
        setupRecyclerView(rvList, refreshListener,adapter)

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, so data loads again
        // each time the screen returns.
        refreshData()
    }

    /**
     * Appends rather than replaces, so repeated refreshes stack up unless the caller clears items
     * first; a null list just redraws the current items.
     */
    fun <E, T : Collection<E>?> addItems(list: T) {
        if(list!=null){
            items.addAll(list)
        }
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        rvList.showRecycler()
    }


}
