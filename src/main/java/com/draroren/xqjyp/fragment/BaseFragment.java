/*
 * Base fragment that gives subclasses one reusable toast, one progress dialog at a time, the
 * locale's language code, SuperRecyclerView setup and a runtime-permission request. onCreate
 * builds the toast and stores the activity, so showToast, showToastRes and requestPermissions
 * depend on it having run. showProgressDialog and dismissProgressDialog share the progressDialog
 * field and are meant to be called in pairs.
 */
package com.draroren.xqjyp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.draroren.app.util.PermissionSettingsUtil;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import me.drakeet.multitype.MultiTypeAdapter;

public class BaseFragment extends Fragment {

    /**
     * A single Toast is reused, so a new message replaces the text of the current one.
     */
    protected Toast toast;
    protected Context appContext;
    protected Activity activity;
    private ProgressDialog progressDialog = null;
    protected android.support.v7.app.AlertDialog permissionDialog;

    protected int status = 0;


    /**
     * Returns a language code such as "en"; BabyStoryFragment passes it to its api.
     */
    protected String getLanguage() {
        return getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with no text; showToast and showToastRes fill in the text before showing it.
        toast = Toast.makeText(getActivity(), null, Toast.LENGTH_SHORT);
        appContext = getActivity();
        activity = getActivity();
    }


    protected void showToast(String content) {
        toast.setText(content);
        toast.show();
    }

    protected void showToastRes(int content) {
        toast.setText(content);
        toast.show();
    }

    protected void showProgressDialog(Context context, int msgRes) {
        // Only the first call builds the dialog, so msgRes has no effect while a dialog already
        // exists; that dialog is simply shown again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(msgRes));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog build a new dialog with a new
            // message.
            progressDialog = null;
        }
    }

    /**
     * Hands the refresh listener and adapter to the SuperRecyclerView, sets four refresh colours
     * and uses a vertical linear layout.
     */
    protected void setupRecyclerView(SuperRecyclerView recyclerView, SwipeRefreshLayout.OnRefreshListener listener, MultiTypeAdapter adapter) {
        recyclerView.setRefreshListener(listener);
        recyclerView.setRefreshingColorResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

    }

    /**
     * 请求权限
     *
     * @param msg         请求说明
     * @param permissions 请求的权限列表
     */
    protected Observable<Boolean> requestPermissions(String msg, String... permissions) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press (repeat count 0) is consumed so the dialog stays open;
                // other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;//屏蔽返回键，对话框不能被关闭
                } else {
                    return false;
                }
            }
        };

        // The dialog is built and stored but not shown in this method. Its positive button opens
        // the app settings page for the activity, and its negative button shows a toast naming
        // msg.
        permissionDialog = new android.support.v7.app.AlertDialog.Builder(appContext).setTitle("权限申请")
                .setMessage(msg + "为必选项，开通后方可正常使用APP,请在设置中开启。")
                .setOnKeyListener(keyListener)
                .setCancelable(false)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionSettingsUtil.openAppSettings(activity);

                    }
                })
                .setNegativeButton("结束", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showToast(msg + "权限未开启，不能使用该功能！");
                    }
                }).create();

        RxPermissions rxPermissions = new RxPermissions(activity);
        // The caller subscribes to the returned Observable; with RxPermissions it emits true only
        // when every listed permission is granted.
        return rxPermissions.request(permissions);
    }


}
