/*
 * Shows the splash screen with a logo and a seconds countdown, then opens the main tabs, the login
 * page or the child chooser. If stored phone and password exist, ProfileTask logs in in the
 * background and copies the returned profile into the shared preferences. Two flags coordinate
 * navigation: a 3-second Handler delay sets delayPassed, and ProfileTask clears profileLoading.
 * Whichever of the two finishes last calls navigateNext. Both run on the main thread, so the flags
 * are never changed concurrently. If ProfileTask opens the child chooser itself and finishes,
 * navigateNext sees isFinishing and does nothing.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.config.AppConfig;
import com.draroren.xqjyp.entity.Children;
import com.draroren.xqjyp.entity.EZVideoInfo;
import com.draroren.xqjyp.func.mine.ChooseBabyActivity;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动画面
 */
@SuppressWarnings("deprecation")
public class Splash extends BaseActivity {

    private static final String TAG = Splash.class.getSimpleName();
    private Context context;
    /**
     * 倒计时时间
     */
    private TextView countdownText;
    /**
     * 倒计时计时器
     */
    private Countdown countdown;

    /**
     * Stored login credentials; a missing preference key yields an empty string, which counts as
     * not logged in.
     */
    String parentsTel;
    String parentsPwd;

    private KindergartenNetApi api;

	/**
	 * Starts true and is only set false when credentials are missing or the server rejects the
	 * login. A null ProfileTask result leaves it true, so navigation then goes to the main tab.
	 */
	private boolean loggedIn = true;

    /**
     * profileLoading is true while ProfileTask is running; delayPassed becomes true once the
     * 3-second delay has elapsed. Navigation needs both the delay over and loading done.
     */
    private boolean profileLoading, delayPassed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        context = this;
        api = new KindergartenNetApi(getCurrentLanguage());
        ImageView iv = (ImageView) findViewById(R.id.iv_splash);
        countdownText = (TextView) findViewById(R.id.tv_time_counter);

        //获取 logo 图标
        BitmapDrawable bd = AppUtil.loadLogoDrawable(Splash.this);

        if (bd != null) {
			//draw logo icon
            iv.setBackgroundDrawable(bd);
        }

        parentsTel = AppPreferences.KINDERGARTEN_PREFERENCES.getString("parentstel", "");
        parentsPwd = AppPreferences.KINDERGARTEN_PREFERENCES.getString("parentspwd", "");

        // With no credentials there is no request, so profileLoading stays false and the delayed
        // Runnable navigates on its own after 3 seconds.
        if (TextUtils.isEmpty(parentsTel) || TextUtils.isEmpty(parentsPwd)) {
			//parentsTel/parentsPwd 空则跳转至登录页
            loggedIn = false;
        } else {
			//自动登录
            profileLoading = true;
            new ProfileTask().execute();
        }
		//启动画面倒计时
        countdown = new Countdown(4 * 1000, 1000);
        // The Handler is created on the main thread, so the Runnable runs there too, on the same
        // thread as ProfileTask.onPostExecute.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                delayPassed = true;
                // If the profile request is still running, navigation is left to
                // ProfileTask.onPostExecute, which checks delayPassed.
                if (!profileLoading) navigateNext();
            }
        };
        handler.postDelayed(r, 3000);

        countdown.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is notified on each resume and pause to track the activity's lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }


    /**
     * 检查登录状态，并跳转到相应的页面
     */
    private void navigateNext() {
        // Both the delayed Runnable and ProfileTask can reach this method; the finish() below or
        // ProfileTask's jump to the chooser make later calls return here.
        if (isFinishing()) {
            // ProfileTask already went on to ChooseBabyActivity
            return;
        }
        Intent intent = new Intent();
        if (loggedIn) {
			//已登录 主页面
            intent.setClass(this, MainTabActivity.class);
        } else {
			//登录页
            intent.setClass(this, Login.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Only updates the on-screen seconds. Navigation is driven by the 3-second Handler delay, not
     * by onFinish, so the 4-second countdown never reaches zero on screen before the activity
     * leaves.
     */
    class Countdown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and
         *                          {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Integer division truncates, so 3999 ms remaining displays 3 and 2500 ms displays 2.
         */
        @Override
        public void onTick(long millisUntilFinished) {
			//显示剩余秒数
            countdownText.setText((millisUntilFinished / 1000) + "");
        }

        @Override
        public void onFinish() {
			//倒计时结束
        }
    }

    /**
     * 登陆;
     */
    private class LoginTask extends AsyncTask<String, Integer, String> {

        /**
         * Logs in with the stored parentsid and parentspwd, read on the background thread when the
         * task runs. The response is only printed to standard output.
         */
        @Override
        protected String doInBackground(String... params) {
            return api.login(AppPreferences.KINDERGARTEN_PREFERENCES.getString("parentsid", ""),
                    AppPreferences.KINDERGARTEN_PREFERENCES.getString("parentspwd", ""));
        }

        @Override
        protected void onPostExecute(String result) {
            printResult(result);

        }

        protected void printResult(String result) {

            System.out.println(result);
        }


    }

    /**
     * Logs in with the stored phone and password. An IOException is printed and turned into a null
     * result, which applyProfile ignores.
     */
    public class ProfileTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                return api.loginByEmail(parentsTel, parentsPwd);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before applyProfile, which may start ChooseBabyActivity and finish. In that
            // case navigateNext below returns at its isFinishing check.
            profileLoading = false;
            applyProfile(result);
            if (delayPassed) navigateNext();
        }

        /**
         * Parses the login response. On status "success" it sets loggedIn and stores the profile,
         * children and video settings in the preferences. Any other status, or an empty body,
         * shows a toast and clears loggedIn. A null result changes nothing.
         */
        protected void applyProfile(String result) {
            Logger.d(result);
            if (result != null) {
                JSONObject jo;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        jo = new JSONObject(result);
                    } else {
                        jo = null;
                    }
                    if (jo != null) {
                        // getString throws JSONException when "status" is missing. The catch below
                        // only prints it, leaving loggedIn as it was.
                        if (jo.getString("status").equals("success")) {
							//success
                            loggedIn = true;
                            if (!AppConfig.enabled) {
                                new LoginTask().execute();
                            }

                            JSONArray childId = jo.optJSONArray("childid");

                            // Without a "childid" array nothing else is stored. loggedIn is
                            // already true, so navigation still goes to the main tab.
                            if (childId == null) {
                                showToast("您目前还没有添加孩子！");
                                return;
                            }
                            //保存融云 token，连接融云
                            AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("rongyun_token", jo.optString("token")).apply();
                            // optString returns "" for a missing key, and apply updates the
                            // in-memory preferences immediately, so this read returns the token
                            // just stored rather than null.
                            if (AppPreferences.KINDERGARTEN_PREFERENCES.getString("rongyun_token", null) != null) {
                                Log.e(TAG, "+++++++++++++++++++++++++++++++ connect to rongIM");
                                connectRongIM(AppPreferences.KINDERGARTEN_PREFERENCES.getString("rongyun_token", null));
                            }

                            // Each field goes through its own edit().apply(). A missing key is
                            // stored as "" because optString is used.
                            AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("parentsid", jo.optString("id")).apply();

                            AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("nurseryid", jo.optString("nurseryid")).apply();
                            //nurseryName
                            AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("nurseryName", jo.optString("nurseryname")).apply();
                            //parentsavatar
                            AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("parentsavatar", jo.optString("parentsavatar")).apply();

                            // The parent name is written under both "user_name" and "parentsname".
                            AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("user_name", jo.optString("parentsname")).apply();
                            AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("parentsname", jo.optString("parentsname")).apply();

                            //其它班级，如果存在其它班级
                            JSONArray otherClass = jo.optJSONArray("otherclass");
                            // When "otherclass" is absent, any value stored by an earlier login is
                            // kept.
                            if (otherClass != null) {
                                AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("otherclass", otherClass.toString()).apply();
                            }


                            /**
                             * logo
                             */
                            String logoUrl = jo.getString("nursery_logo");

                            // The getString above throws when "nursery_logo" is missing, which
                            // skips the logo, children and video steps that follow. An empty URL
                            // clears the cached logo stored under "logo_" plus the nursery id
                            // saved just before.
                            if (!logoUrl.equals("")) {
								// Download logo
                                AppUtil.downloadLogo(context, AppPreferences.KINDERGARTEN_PREFERENCES.getString("nurseryid", ""), logoUrl);
                            } else {
								// Clear stored logo
                                AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("logo_" + AppPreferences.KINDERGARTEN_PREFERENCES.getString("nurseryid", ""), "").apply();
                            }

                            // logo index_logo
                            AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("index_logo", "http://school.example" + jo.optString("index_logo")).apply();

                            //child one / multi
                            if (childId != null && childId.length() == 1) {
                                // Only ever set to true here; a later login with several children
                                // does not reset it.
                                AppPreferences.KINDERGARTEN_PREFERENCES.edit().putBoolean("is_one_child", true).apply();
                            }
                            List<Children> childrennList = new ArrayList<Children>();

                            // Each element is cast to JSONObject. getString throws on a missing
                            // "childname", ending the loop through the catch below.
                            for (int i = 0; i < childId.length(); i++) {
                                JSONObject jsonObject = (JSONObject) childId.opt(i);
                                Children children = new Children();
                                children.setChildID(jsonObject.optInt("id"));

                                children.setClassId(jsonObject.optInt("classid"));
                                children.setChildName(jsonObject.getString("childname"));
                                children.setChildAvatar(jsonObject.optString("childavatar"));
                                children.setClassName(jsonObject.optString("classname"));
                                children.setClassType(jsonObject.optString("classtype"));
                                children.setJobName(jsonObject.optString("jobname"));
                                childrennList.add(children);
                            }

                            // Exactly one child becomes the current selection. For example,
                            // childid [{"id":7,"classid":3,...}] stores childrenid 7 and classid
                            // 3.
                            if (childrennList.size() == 1) {
                                AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("childrenname", childrennList.get(0).getChildName()).apply();
                                AppPreferences.KINDERGARTEN_PREFERENCES.edit().putInt("childrenid", childrennList.get(0).getChildID())
                                        .putString("dynamic_username", childrennList.get(0).getJobName()).apply();

                                AppPreferences.KINDERGARTEN_PREFERENCES.edit().putInt("classid", childrennList.get(0).getClassId()).apply();
                                AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("className", childrennList.get(0).getClassName()).apply();
                                AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("classType", childrennList.get(0).getClassType()).apply();
                                AppPreferences.KINDERGARTEN_PREFERENCES.edit().putString("childavatar", childrennList.get(0).getChildAvatar()).apply();

                            } else {
                                //未选择孩子时显示孩子列表
                                if (AppPreferences.KINDERGARTEN_PREFERENCES.getInt("childrenid", -1) == -1) {
                                    // Runs for zero or several children, but only when no child
                                    // was chosen before (stored childrenid still at its -1
                                    // default). Finishing here makes the later navigateNext call
                                    // return without navigating.
                                    Intent intent = new Intent(context,
                                            ChooseBabyActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                            /**
                             *  萤石云 初始化
                             */
                            JSONObject ezObj = jo.optJSONObject("ezVideoInfo");
                            // The video block is optional. Gson maps it to EZVideoInfo. The SDK is
                            // initialised only when the app key is non-empty, but the info object
                            // is handed to the application either way.
                            if (ezObj != null) {
                                Logger.d((Object) ezObj.toString());
                                Gson gsonWrap = new Gson();
                                EZVideoInfo model = gsonWrap.fromJson(ezObj.toString(), EZVideoInfo.class);
                                if (!TextUtils.isEmpty(model.getEzvizAppKey())) {
                                    Logger.d((Object) "");
                                    UerbParentsApplication.initEZOpenSDKWithKey(model.getEzvizAppKey());
                                }
                                UerbParentsApplication.setVideoInfo(model);
                            }

                        } else {
                            Logger.d((Object) "");
                            // Shows the server's "info" message; with loggedIn false, navigateNext
                            // then opens the login page.
                            showToast(jo.optString("info"));
                            loggedIn = false;
                        }
                    } else {
                        showToast("");
                        loggedIn = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void connectRongIM(String token) {

        Log.e(TAG, "conect start+++++++++++++++++++++++++++++++");

        String packageName = getApplicationInfo().packageName;
        String currentProcessName = UerbParentsApplication.getProcessName(getApplicationContext());

        if (packageName.equals(currentProcessName)) {

        }
    }

}
