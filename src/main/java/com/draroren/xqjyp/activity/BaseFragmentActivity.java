/*
 * Gives the FragmentActivity-based screens the same helpers as the AppCompat base: a reusable
 * toast, toolbar title, back and right-button setup, the search-key jump to MainTabActivity, and
 * the permission dialog with RxPermissions. It has no progress dialog, analytics calls or list
 * setup, and its language helper reads only the device locale. onCreate must run first to create
 * the toast and set context and hostActivity; it also registers the activity with the application
 * stack, and onDestroy removes it.
 */
package com.draroren.xqjyp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.app.util.PermissionSettingsUtil;
import com.draroren.app.util.ViewUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

public abstract class BaseFragmentActivity extends FragmentActivity{
    protected Context context;
    protected Toast toast;
    /**
     * Protected here, so subclasses can pass it to helpers that need the activity, as the settings
     * button does.
     */
    protected Activity hostActivity;
    protected AlertDialog permissionDialog;
    /**
     * 获取当前Activity的语言
     * @return 返回语言编码
     */
    protected String getLanguageCode(){
        return getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Text is filled in per call by the toast helpers, so they depend on onCreate having run.
        toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
        hostActivity = this;
        context = this;
        //添加Activity到堆栈
        UerbParentsApplication.addActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key returns to MainTabActivity without the quit hint and consumes the event.
        if (KeyEvent.KEYCODE_SEARCH == keyCode) {
            Intent intent_back_to_main = new Intent(this, MainTabActivity.class);
            intent_back_to_main.putExtra("isShowQuitHints", false);
            startActivity(intent_back_to_main);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showToast(String message) {
        toast.setText(message);
        toast.show();
    }

    protected void showToastRes(int id) {
        toast.setText(id);
        toast.show();
    }

    protected void setToolbarTitleRes(int resId){
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        if(tv_title != null){
            tv_title.setText(resId);
        }
    }

    protected void setToolbarTitle(String title){
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        if(tv_title != null){
            tv_title.setText(title);
        }
    }

    /**
     * With no tv_back in the layout nothing happens; otherwise the view is shown, resized, and
     * finishes the activity on click.
     */
    protected void showBackButton(String title){
        final TextView tv_back = (TextView)findViewById(R.id.tv_back);
        if(tv_back != null){
            tv_back.setText(title);
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragmentActivity.this.finish();
                }
            });
            ViewUtils.setViewSize(this, tv_back, 0.07f, 0.07f);
        }
    }
    /**
     * Returns the possibly null right view so callers can add their own click listener.
     */
    protected TextView setRightButtonBackground(int resId){
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        if(tv_right != null){
            tv_right.setBackgroundResource(resId);
            ViewUtils.setViewSize(this, tv_right, 0.07f, 0.07f);
        }
        return tv_right;
    }

    protected TextView setRightButtonText(int resId){
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        if(tv_right != null){
            tv_right.setText(resId);
        }
        return tv_right;
    }

    protected void hideBackButton(){
        TextView tv_back = (TextView)findViewById(R.id.tv_back);
        if(tv_back != null){
            // INVISIBLE rather than GONE keeps the toolbar layout stable.
            tv_back.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除Activity到堆栈
        UerbParentsApplication.removeActivity(this);
    }

    //请求权限
    protected Observable<Boolean> askPermissions(final String permission, String...permissions) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        };
        permissionDialog = new AlertDialog.Builder(context).setTitle("权限申请")
                .setMessage(permission+"为必选项，开通后方可正常使用APP,请在设置中开启。").setOnKeyListener(keyListener).setCancelable(false)
                .setPositiveButton("去开启",  new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionSettingsUtil.openAppSettings(hostActivity);
                    }
                }).setNegativeButton("结束", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showToast(permission+"权限未开启，不能使用该功能！");
                    }
                }).create();
        return new RxPermissions(this).request(permissions);
    }
}
