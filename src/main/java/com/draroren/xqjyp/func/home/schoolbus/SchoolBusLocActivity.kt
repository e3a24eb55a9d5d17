/*
 * Shows on a Baidu map where one school bus, named by the "license" extra, last reported its
 * position. onCreate sets up the map, a location client and an LBSTraceClient, then
 * queryBusLocation starts a five-second poll. The poll asks the trace service for the entity with
 * that name. entityListener gets each answer and moves a single marker through placeMarker. The
 * poll lives in disposables, and the map view follows the activity lifecycle.
 */
package com.draroren.xqjyp.func.home.schoolbus

import android.os.Bundle
import android.util.Log

import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.trace.LBSTraceClient
import com.baidu.trace.api.entity.EntityListRequest
import com.baidu.trace.api.entity.EntityListResponse
import com.baidu.trace.api.entity.FilterCondition
import com.baidu.trace.api.entity.OnEntityListener
import com.orhanobut.logger.Logger
import com.draroren.xqjyp.R
import com.draroren.xqjyp.activity.BaseActivity
import com.draroren.app.util.ToastUtil

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SchoolBusLocActivity : BaseActivity() {

    private lateinit var mLocationClient: LocationClient
    private var mapView: MapView? = null
    private lateinit var mBaiduMap: BaiduMap
    private var marker: Marker? = null
    private lateinit var mBitmapDescriptor: BitmapDescriptor
    private lateinit var mLBSTraceClient: LBSTraceClient
    private var license: String? = null
    private var tracing = true

    private val disposables = CompositeDisposable()

    /**
     * Lets the "no position" toast show once per run of empty answers: an empty answer clears the
     * flag, and a found position sets it again.
     */
    private var showEmptyToast = true

    val entityListener = object : OnEntityListener() {
        override fun onEntityListCallback(entityListResponse: EntityListResponse) {
            val entities = entityListResponse.entities
            // Only the first entity's latest location is used. The filter asks for just one entity
            // name, and an empty list means nothing matched within the active-time window.
            if (entities.isNotEmpty()) {
                Log.d("================", "${entityListResponse.entities.size} ${entityListResponse.entities[0].latestLocation}")
                val point = entities[0].latestLocation
                val latitude = point.location.latitude
                val longitude = point.location.longitude
                val lng = LatLng(latitude, longitude)
                placeMarker(lng)
                showEmptyToast = true
            } else {
                if (showEmptyToast) showToast("没有查询到该校车的实时位置！")
                showEmptyToast=false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_bus_loc)

        setToolbarTitle("校车位置查看")
        showBackButton("")

        // SchoolBusStatusActivity writes this same key when it opens this screen.
        license = intent.getStringExtra("license")
        if (license.isNullOrEmpty()) {
            ToastUtil.show("未知错误！")
            finish()
        }
        Logger.d("$license")

        // 获取地图控件引用
        mapView = findViewById(R.id.bmapView)
        mBaiduMap = mapView?.map!!
        mBaiduMap.isMyLocationEnabled = false
        //初始化定位
        mLocationClient = LocationClient(this)
        //设置定位参数。。。。。。
        val option = LocationClientOption()
        // bd09ll selects Baidu's latitude/longitude coordinate type for located positions.
        option.coorType = "bd09ll"
        mLocationClient.locOption = option
        mLocationClient.start()

        //初始化标记
        mBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo)
        mLBSTraceClient = LBSTraceClient(context)
        queryBusLocation()
    }

    private fun queryBusLocation() {
        val serviceId = 208239L
        val request = EntityListRequest()
        request.serviceId = serviceId
        request.pageIndex = 1
        // Asks for one page of up to 1000 entities, and the name filter below narrows it to this
        // licence.
        request.pageSize = 1000
        val filter = FilterCondition()
        filter.entityNames = listOf(license)

        // poll the bus position every 5 seconds, only entities active in the last 30 seconds
        val disposable = Observable.interval(5, TimeUnit.SECONDS)
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(d: Disposable?) {
                        showToast("请稍后，正在查询！")
                    }
                })
                .doOnNext(object : Consumer<Long> {
                    // Observable.interval emits its first tick only after one full period. So the
                    // first query goes out 5 seconds after the "please wait" toast, then one every
                    // 5 seconds until disposed.
                    override fun accept(tick: Long?) {
                        // On each tick the window is reset to now minus 30 seconds in epoch
                        // seconds. At 1,000,000 s it asks for entities active since 999,970 s. The
                        // same request and filter objects are reused by every query.
                        filter.activeTime = System.currentTimeMillis() / 1000 - 30
                        request.filterCondition = filter
                        mLBSTraceClient.queryEntityList(request, entityListener)
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe()

        disposable.addTo(disposables)

    }

    private fun placeMarker(lng: LatLng) {
        // Removing the previous marker first keeps at most one bus marker on the map. The camera
        // then animates to the new point at zoom 17.
        marker?.remove()
        val markerOptions = MarkerOptions().position(lng)
                .icon(mBitmapDescriptor).zIndex(9)
        marker = mBaiduMap.addOverlay(markerOptions) as Marker
        val statusBuilder = MapStatus.Builder()
        statusBuilder.target(lng).zoom(17.0f)
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()))
    }

    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onDestroy() {
        // Clearing the disposables first stops the poll, so no new queries go out while the
        // location client and map are shut down.
        disposables.clear()
        mLocationClient.stop()
        mBaiduMap.isMyLocationEnabled = false
        mapView?.onDestroy()
        mapView = null
        super.onDestroy()
    }

}
