/*
 * Loads and lists the recipes for one week index, which is given as a constructor argument and
 * mirrored into the fragment arguments. onViewCreated restores the week, registers the row binder,
 * shows progress and starts getData. Pull-to-refresh calls onRefresh, which reloads through the
 * same path. Each successful response replaces items and redraws the list.
 */
package com.draroren.xqjyp.func.home.recipe

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.orhanobut.logger.Logger
import com.draroren.xqjyp.R
import com.draroren.xqjyp.applySchedulers
import com.draroren.xqjyp.entity.RecipeBean
import com.draroren.xqjyp.fragment.BaseFragment
import com.draroren.xqjyp.api.ChildServiceApi
import com.draroren.xqjyp.api.ApiClient
import com.malinskiy.superrecyclerview.SuperRecyclerView
import io.reactivex.rxkotlin.subscribeBy
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * week is also kept in the arguments, so a fragment that the fragment manager restores through
 * the empty constructor reads it back in onViewCreated.
 */
@SuppressLint("ValidFragment")
class RecipeFragment(private var week: Int = 0) : BaseFragment()
        , SwipeRefreshLayout.OnRefreshListener // 作为下拉刷新的 OnRefreshListener
{

    // Set in onViewCreated. getData's callbacks use it, so no load may start before then.
    lateinit var mRvList: SuperRecyclerView

    init {
        Logger.d("被创建 $week", *arrayOf<Any>())
        arguments = Bundle().apply { putInt("week", week) }
    }

    // One list reused across loads and cleared before each refill.
    val items = Items()
    val adapter = MultiTypeAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recipe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // arguments is non-null here because init sets it for every instance, which also covers
        // restored fragments.
        week = arguments!!.getInt("week")
        mRvList = view.findViewById<SuperRecyclerView>(R.id.rv_list)
        adapter.register(RecipeBean.Data::class.java, RecipeAdapter())
        // Passing this makes onRefresh the pull-down handler.
        setupRecyclerView(mRvList, this, adapter)

        mRvList.showProgress()
        getData()
    }

    private fun getData() {
        val params = ChildServiceApi.buildCommonParams()
        params["week"] = week.toString()

        // Success replaces items and redraws. On error the previous items stay, and only the
        // progress view gives way to the list.
        ApiClient.getService().oneDayRecipe(params).applySchedulers()
                .doOnSubscribe { }
                .subscribeBy(onError = {
                    Logger.e(it, "")
                    mRvList.showRecycler()
                }, onNext = {
                    items.clear()
                    items.addAll(it.data)

                    adapter.setItems(items)
                    adapter.notifyDataSetChanged()

                    mRvList.showRecycler()
                })
    }

    override fun onRefresh() {
        getData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(position: Int): RecipeFragment {
            // The pager position, 0 to 6, becomes week.
            return RecipeFragment(position)
        }
    }
}
