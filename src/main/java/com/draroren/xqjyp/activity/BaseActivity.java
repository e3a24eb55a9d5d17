/*
 * Supplies the shared behaviour of the app's AppCompat screens: one reusable Toast, a progress
 * dialog built on demand, toolbar helpers that look up tv_title, tv_back and tv_right in whatever
 * layout the subclass inflated, and list setup for SuperRecyclerView. onCreate must run before any
 * toast, dialog or permission helper, because it creates the Toast and sets context and
 * hostActivity. It also registers the activity with the application's activity stack, and
 * onDestroy removes it again. onResume and onPause report the screen to Umeng analytics.
 * askPermissions prepares a settings prompt in permissionDialog and returns the RxPermissions
 * request stream.
 */
package com.draroren.xqjyp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.PermissionSettingsUtil;
import com.draroren.app.util.ViewUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;

import me.drakeet.multitype.MultiTypeAdapter;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; the anonymous dialog builder and listeners reach the
     * activity through this field and hostActivity.
     */
    protected Context context;
    /**
     * Created once in onCreate and reused by both showToast variants, which only replace its text
     * before showing it again.
     */
    protected Toast toast;
    /**
     * Null means no dialog exists; dismissProgressDialog resets it to null so the next
     * showProgressDialog builds a new dialog with the new message.
     */
    private ProgressDialog progressDialog = null;
    private Activity hostActivity;
    /**
     * Built by askPermissions but not shown there; a subclass decides when to show it.
     */
    protected AlertDialog permissionDialog;

    /**
     * The stored "current_language" value (default "zh") is what comes back in both branches,
     * because the equal case returns the same string; e.g. device locale "en" with nothing stored
     * gives "zh".
     */
    protected String getCurrentLanguage(){
        String user_local = getResources().getConfiguration().locale.getLanguage();
        String cur_lang = AppPreferences.PreferenceStore.getString("current_language", "zh");
        if(user_local.equals(cur_lang)){
            return user_local;
        }else{
            return cur_lang;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toast starts with no text; each show call sets the text first, so any toast helper
        // used before onCreate would fail on a null field.
        toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
        context = this;
        hostActivity = this;
        //添加Activity到堆栈
        UerbParentsApplication.addActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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


    /**
     * The message is read from messageId only when the dialog is first built, so a second call
     * with a different id while a dialog exists keeps the old text. Because it is cancelable, the
     * user can close it with back, but the field stays non-null until dismissProgressDialog runs.
     */
    protected void showProgressDialog(Context context, int messageId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(messageId));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        progressDialog.show();
    }

    /**
     * Safe to call repeatedly: with no dialog it does nothing.
     */
    protected void dismissProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Does nothing if the current layout has no tv_title, so it only takes effect after
     * setContentView.
     */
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

    protected void hideBackButton(){
        TextView tv_back = (TextView)findViewById(R.id.tv_back);
        if(tv_back != null){
            // INVISIBLE keeps the button's space in the toolbar, so the title does not shift.
            tv_back.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the back view with the given text and makes a click finish this activity; it is
     * resized with the same factors the right-button helpers use.
     */
    protected void showBackButton(String title){
        final TextView tv_back = (TextView)findViewById(R.id.tv_back);
        if(tv_back!= null){
            tv_back.setText(title);
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.this.finish();
                }
            });
            ViewUtils.setViewSize(this, tv_back, 0.07f, 0.07f );
        }
    }

    /**
     * Returns the right view so callers can attach a listener; the result is null when the layout
     * has no tv_right.
     */
    protected TextView setRightButtonBackground(int resId){
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        if(tv_right != null){
            tv_right.setBackgroundResource(resId);
            ViewUtils.setViewSize(this, tv_right, 0.07f, 0.07f);
        }
        return tv_right;
    }

    /**
     * Sets only the text; unlike the background variants it does not resize the view.
     */
    protected TextView setRightButtonText(int resId){
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        if(tv_right != null){
            tv_right.setText(resId);
        }
        return tv_right;
    }

    /**
     * Combines the background, resize and click listener in one call.
     */
    protected TextView setRightButton(int resId, View.OnClickListener clickListener){
        TextView tv_right = (TextView)findViewById(R.id.tv_right);
        if(tv_right != null){
            tv_right.setBackgroundResource(resId);
            ViewUtils.setViewSize(this, tv_right, 0.07f, 0.07f);
            tv_right.setOnClickListener(clickListener);
        }
        return tv_right;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent sees each visible period of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除Activity到堆栈
        UerbParentsApplication.removeActivity(this);
    }

    /**
     * Refresh colours are set only together with a listener, so passing null leaves refresh
     * unconfigured; the vertical linear layout manager and the adapter are always set.
     */
    protected void setupRecyclerView(SuperRecyclerView rv_articles, SwipeRefreshLayout.OnRefreshListener listener, MultiTypeAdapter mAdapter) {
        if (listener != null){
            rv_articles.setRefreshListener(listener);
            rv_articles.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                    android.R.color.holo_green_light, android.R.color.holo_red_light);
        }
        rv_articles.setLayoutManager(new LinearLayoutManager(this));
        rv_articles.setAdapter(mAdapter);
    }

    /**
     * 安全的取消异步任务
     **/
    protected void cancelTask(AsyncTask task) {
        // Only a RUNNING task is cancelled, with interrupt allowed; a null, pending or finished
        // task is left alone.
        if (null != task && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }
    //请求权限
    protected Observable<Boolean> askPermissions(final String permission, String ...permissions) {
        // Consumes the first back press, so together with setCancelable(false) back cannot close
        // the permission dialog.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        };
        // The first argument is only a display label used in the dialog text and toast; the
        // varargs are the actual permission names. The positive button opens this app's system
        // settings page, and the negative button only shows a toast.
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
        // Emits one Boolean for the whole set, true only when every requested permission is
        // granted.
        return new RxPermissions(this).request(permissions);
    }
}
