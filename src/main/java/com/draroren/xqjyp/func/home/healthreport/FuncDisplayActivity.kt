/*
 * Lists a child's temperature or height-and-weight records for a chosen time, selected by the
 * "func_type" extra. initData registers the row binder, builds a time picker whose type matches
 * funcType and sets mTimestamp to now. refreshData then sends mTimestamp as the "time" parameter
 * through the matching request. Picking a date rewrites mTimestamp and reloads, and each
 * successful response replaces the list contents.
 */
package com.draroren.xqjyp.func.home.healthreport

import android.annotation.SuppressLint
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.orhanobut.logger.Logger
import com.google.gson.Gson
import com.draroren.xqjyp.R
import com.draroren.xqjyp.applySchedulers
import com.draroren.xqjyp.common.BaseRvActivity
import com.draroren.xqjyp.constant.CommonConstants
import com.draroren.xqjyp.entity.ChildHwData
import com.draroren.xqjyp.entity.ChildTempData
import com.draroren.xqjyp.api.ChildServiceApi
import com.draroren.xqjyp.api.ApiClient
import com.draroren.app.util.DateUtils
import io.reactivex.rxkotlin.subscribeBy
import java.util.Calendar
import java.util.Date

class FuncDisplayActivity : BaseRvActivity() {
    /**
     * Stays -1 until initData reads the extra. Any value other than 0 or 1 only shows an error
     * toast, both in initData and in refreshData.
     */
    private var funcType = -1
    private lateinit var mTimestamp: String // unix时间戳, 秒数
    private lateinit var mPickerView: TimePickerView

    override fun initData() {
        showBackButton("")
        setToolbarTitle(intent.getStringExtra("title"))

        funcType = intent.getIntExtra("func_type", -1)

        setRightButton(R.drawable.btn_header_attandence, View.OnClickListener {
            mPickerView.show()
        })

        // This branch must run before any load, because it registers the binder for the data class
        // that the request returns.
        var timeType = when (funcType) {
            0 -> {
                Logger.d("体温按月查看", *arrayOf<Any>())
                adapter.register(ChildTempData.Data::class.java, ChildTempDataViewBinder())

                CommonConstants.TIME_PICKER_YEAR_MONTH
            }
            1 -> {
                Logger.d("身高体重按年查看", *arrayOf<Any>())
                adapter.register(ChildHwData.Data::class.java, ChildHwDataViewBinder())

                CommonConstants.TIME_PICKER_YEAR
            }
            else -> {
                showToast("错误！")

                CommonConstants.TIME_PICKER_ALL
            }
        }
        mTimestamp = (System.currentTimeMillis() / 1000).toString()
        val selectedDate = Calendar.getInstance()
        selectedDate.time = Date()
        var startDate = Calendar.getInstance()
        // The earliest selectable date is in January of the year four years back, on today's day
        // of month. With current year Y, the range starts in January of Y-4.
        startDate.set(selectedDate.get(Calendar.YEAR) - 4, 0, selectedDate.get(Calendar.DAY_OF_MONTH))
        val endDate = Calendar.getInstance()
        // The latest selectable date is today.
        endDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH))

        mPickerView = com.bigkoo.pickerview.builder.TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            mTimestamp = DateUtils.toUnixSecondsViaCalendar(date)
            DateUtils.formatMillis(mTimestamp.toLong() * 1000, "yyyy-MM")

            refreshData()
        })
                .setType(timeType)
                .isCyclic(true)
                .isDialog(false)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build()

    }


    override fun refreshData() {
        when (funcType) {
            0 -> {
                getTempData()
            }

            1 -> {
                getHWData()
            }

            else -> showToast("错误！")
        }
    }

    @SuppressLint("CheckResult")
    fun getTempData() {
        // Shows progress when subscribed. On success it clears items and adds the response data;
        // on error it only shows the list again, so earlier items stay.
        ApiClient.getService().childTemperature(buildParams()).applySchedulers()
                .doOnSubscribe { rvList.showProgress() }
                .subscribeBy(onError = {
                    Logger.e(it, "onError")
                    rvList.showRecycler()
                }, onNext = {
                    Logger.d(Gson().toJson(it))

                    items.clear()
                    addItems(it.data)
                })
    }

    @SuppressLint("CheckResult")
    fun getHWData() {
        // Same flow as getTempData, for the height and weight endpoint.
        ApiClient.getService().childHeightWeight(buildParams()).applySchedulers()
                .doOnSubscribe { rvList.showProgress() }
                .subscribeBy(onError = {
                    Logger.e(it, "onError")
                    rvList.showRecycler()
                }, onNext = {
                    Logger.d(Gson().toJson(it))

                    items.clear()
                    addItems(it.data)
                })
    }

    private fun buildParams(): HashMap<String, String> {
        val params = ChildServiceApi.buildCommonParams()
        params["time"] = mTimestamp

        Logger.d(params.toString(), *arrayOf<Any>())
        return params
    }

    /**
     * Null, so this screen gives the base class no pull-to-refresh listener.
     */
    override val refreshListener: SwipeRefreshLayout.OnRefreshListener?
        get() = null


}
