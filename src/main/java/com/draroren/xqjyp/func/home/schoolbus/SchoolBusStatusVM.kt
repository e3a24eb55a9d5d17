/*
 * Loads school bus details with the common request parameters and exposes them through three
 * LiveData values: a loading flag, the full response and a route line joined from its stop names.
 * The request passes through applySchedulers before subscribing; a failure or a non-1 status shows
 * a toast instead of updating the data.
 */
package com.draroren.xqjyp.func.home.schoolbus

import com.orhanobut.logger.Logger
import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.draroren.xqjyp.api.ApiClient
import com.draroren.xqjyp.R
import com.draroren.xqjyp.api.ApiService
import com.draroren.xqjyp.api.ChildServiceApi
import com.draroren.xqjyp.applySchedulers
import com.draroren.xqjyp.entity.SchoolBusStatus
import com.draroren.app.util.ToastUtil
import io.reactivex.rxkotlin.subscribeBy

class SchoolBusStatusVM : ViewModel() {
    private val apiService: ApiService = ApiClient.getService()

    val loading = MutableLiveData<Boolean>()
    val routeText = MutableLiveData<String>()
    val statusData = MutableLiveData<SchoolBusStatus>()

    @SuppressLint("CheckResult")
    fun loadSchoolBusStatus() {
        // Set before the request so the UI can show progress; both callbacks clear it.
        loading.value = true
        val params = ChildServiceApi.buildCommonParams()
        apiService.busDetail(params)
                .applySchedulers()
                .subscribeBy(
                        onError = {
                            loading.value = false
                            Logger.e(it, "")
                            ToastUtil.show(R.string.tip_load_data_error)
                        },
                        onNext = {
                            loading.value = false
                            if (it.status == 1) {
                                // Only status 1 counts as success; the response is published
                                // before the route text is built.
                                statusData.value = it
                                // Second leg is shown only when both its start and end are known
                                routeText.value = if (it.data.s2.isNotEmpty() && it.data.e2.isNotEmpty()) {
                                    "${it.data.s1} 到 ${it.data.e1} | ${it.data.s2} 到 ${it.data.e2}"
                                } else {
                                    "${it.data.s1} 到 ${it.data.e1}"
                                }
                            } else {
                                // Other statuses show the server message and leave earlier data
                                // unchanged.
                                ToastUtil.show(it.msg)
                            }
                        }
                )
    }
}
