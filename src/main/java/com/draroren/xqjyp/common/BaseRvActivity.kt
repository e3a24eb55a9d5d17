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

    protected lateinit var mItems:Items
    protected lateinit var mAdapter:MultiTypeAdapter
    protected lateinit var mRvList: SuperRecyclerView
    protected lateinit var layoutManager:LinearLayoutManager

    // 下拉刷新和初始化数据
    abstract fun refreshData()
    abstract fun getRefreshListener(): SwipeRefreshLayout.b
    abstract fun initData()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_func_display)

        // 初始化recyclerview
        mRvList = findViewById(R.id.rv_list)
        layoutManager=LinearLayoutManager(this)
        mAdapter= MultiTypeAdapter()
        mItems=Items()
        // Runs once mItems and mAdapter exist, before the list is wired up.
        initData()
        setupRecyclerView(mRvList, getRefreshListener(),mAdapter)

    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so every resume reloads.
        refreshData()
    }

    /**
     * Null appends nothing but still rebinds; items accumulate and are never cleared here.
     */
    fun <E, T : Collection<E>?> addItems(list: T) {
        if(list!=null){
            mItems.addAll(list)
        }
        mAdapter.setItems(mItems)
        mAdapter.notifyDataSetChanged()
        mRvList.showRecycler()
    }


}
