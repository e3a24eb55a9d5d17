/*
 * Kotlin extension helpers shared by activities. They wire Rx streams to run upstream on IO
 * threads and deliver on the main thread, request runtime permissions with a settings dialog as
 * the fallback, pick a file URI by API level, return a seconds timestamp and toggle view
 * visibility.
 */
package com.draroren.xqjyp

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Toast
import com.draroren.app.util.PermissionSettingsUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * IO线程执行，主线程回调
 */
fun <T> Observable<T>.subscribeObserver(observer: Observer<T>): Unit = subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer)

/**
 * Applies the same threading as subscribeObserver but returns the Observable without subscribing,
 * so the caller chooses how to subscribe.
 */
fun <T> Observable<T>.applySchedulers() = subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())


/**
 * 申请权限
 * 如果取消申请就回到上一页
 */
inline fun Activity.requestPermission(permissions:Array<String>,describe:String,
                                      finishOnCancel:Boolean=false,
                                      crossinline onGranted:() -> Unit):Disposable {
    // The dialog is built up front and shown only on denial; with setCancelable(false) and
    // BackKeyListener, only its two buttons close it.
    val dialog = AlertDialog.Builder(this)
            .setTitle("权限申请")
            .setMessage(describe+"为必选项，开通后方可正常使用APP,请在设置中开启。")
            .setOnKeyListener(BackKeyListener)
            .setCancelable(false)
            .setPositiveButton("去开启", { d, _ ->
                PermissionSettingsUtil.openAppSettings(this)
            })
            .setNegativeButton("结束", { d, _ ->
                Toast.makeText(this,describe+"权限未开启，不能使用该功能！",Toast.LENGTH_SHORT).show()
                // finishOnCancel defaults to false, so by default the activity stays open after
                // the user declines.
                if (finishOnCancel) {
                    finish()
                }
            })
            .create()
    // RxPermissions emits one combined result that is true only when every requested permission is
    // granted; the caller owns the returned Disposable.
    return RxPermissions(this).request(*permissions).subscribe { granted ->
        if (granted) {
            onGranted()
        } else {
            dialog.show()
        }
    }
}


/**
 * 适配7.0的文件URI
 */
fun Context.getFileUri(file:File):Uri{
    return when {
        // From API 24 a content URI from FileProvider is used, with the authority formed as
        // package name plus ".fileprovider"; older versions get a plain file URI.
        Build.VERSION.SDK_INT>=24 -> FileProvider.getUriForFile(applicationContext,"$packageName.fileprovider",file)
        else -> Uri.fromFile(file)
    }
}

/**
 * 以秒为单位返回当前时间戳
 */
fun currentTimeSeconds():Long = System.currentTimeMillis()/1000L

/**
 * 隐藏/显示View
 */
fun View.hideView(){
    // INVISIBLE keeps the view's layout space, unlike GONE.
    visibility = View.INVISIBLE
}
fun View.showView(){
    visibility = View.VISIBLE
}
