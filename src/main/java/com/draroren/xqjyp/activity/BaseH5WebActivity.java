/*
 * Shows an HTML page fetched by a POST that carries the parent's stored account fields. onCreate
 * reads url, title and type from the intent, plus tsid when type is 2, shortens the title, and
 * then initWebView configures the WebView and progress bar and starts HtmlLoadTask. The task runs
 * the request on a background thread and passes the body to showContent on the main thread, which
 * loads it with url as its base. The progress bar hides 200 ms after loading reaches 100, through
 * the handler.
 */
package com.draroren.xqjyp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.config.AppPreferences;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class BaseH5WebActivity extends BaseActivity {
    private String url;
    private String title;
    /**
     * A value of 2 makes both the intent read and the POST include tsid; it defaults to 0.
     */
    private int type;
    private String tsid;
    private WebView webView;
    private Context activityContext;
    private InputStream rawStream;

    private ProgressBar progressBar;
    //定义Handler对象
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        activityContext = this;
        url = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);
        if(type == 2){
            tsid = getIntent().getStringExtra("tsid");
        }
        title = getIntent().getStringExtra("title");
        // Titles of 10 or more characters keep their first 8 plus "...": a 12-character title
        // becomes 11 characters, a 9-character one is unchanged.
        if (title.length() >= 10){
            title = title.substring(0, 8) + "...";
        }
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // The raw stream opened in initWebView is closed before the activity is torn down.
        if (rawStream != null) {
            try {
                rawStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // Uses the already shortened title; the back button has empty text and finishes the
        // activity.
        setToolbarTitle(title);
        showBackButton("");
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.wv_html_detail);
        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        //设置适应Html的布局，一般都会适应手机屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //android系统的sdk版本在5.0以上，MIXED_CONTENT_ALWAYS_ALLOW = 0
        webSettings.setBlockNetworkImage(false);
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(0);
        }
        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            // set the onProgressChanged.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Each progress callback shows the bar again; only the 100 case schedules hiding
                // it.
                super.onProgressChanged(view, newProgress);
                progressBar.setVisibility(View.VISIBLE);
                // 加载进度通过进度条得以体现
                progressBar.setProgress(newProgress);

                /**判断进度条究竟加载到哪里*/
                if(newProgress == 100){ //若进度条加载到100，进度条消失
                    // 延迟200ms执行
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The sleep runs on a separate thread so the UI thread is not
                                // blocked; the empty message then hides the bar on the main
                                // thread.
                                Thread.sleep(200);
                                //发送一条空消息
                                handler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        // Opened here and closed in onDestroy.
        rawStream = this.getResources().openRawResource(R.raw.test);
        // The task reads only the first argument, so exactly one URL is passed.
        new HtmlLoadTask().execute(url);

    }
    // AsyncTask<doInBackground的入参类型, 周期方法的入参类型, 返回结果的类型>
    private class HtmlLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            String htmlData = loadContent(urls);
            return htmlData;
        }

        @Override
        protected void onPostExecute(String result) {
            showContent(result);
        }

        // 读取页面内容
        protected String loadContent(String... urls) {
            String mUrl = urls[0];
            String pid = AppPreferences.PreferenceStore.getString("parentsid","");
            String pwd = AppPreferences.PreferenceStore.getString("parentspwd","");
            // The child id is stored as an int and turned into text by concatenation, so with
            // nothing stored it is sent as "0".
            String childrenid = "" + AppPreferences.PreferenceStore.getInt("childrenid",0);
            String nurseid = AppPreferences.PreferenceStore.getString("nurseryid","");
            try {
                // The stored childrenid value is sent under the form name childid; the other three
                // fields keep their preference names.
                PostFormBuilder post = OkHttpUtils.post().url(mUrl)
                        .addParams("parentsid",pid)
                        .addParams("parentspwd",pwd)
                        .addParams("childid",childrenid)
                        .addParams("nurseryid",nurseid);
                if(type == 2){
                    post.addParams("tsid",tsid);
                }
                // execute() is synchronous and returns only after the full response arrives.
                Response response = post.build().execute();

                // The whole body is read into one string, logged, and returned as the page HTML.
                StringBuffer sBuffer = new StringBuffer(response.body().string());
                Logger.i(sBuffer.toString());
                return sBuffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException, so onPostExecute receives null.
            return null;
        }

        // 将内容显示到页面
        protected void showContent(String content) {
            // Clears the cache and back history of earlier loads before showing the new content.
            webView.clearCache(true);
            webView.clearHistory();
            // Using url as the base lets relative links and resources in the returned HTML resolve
            // against the requested address.
            webView.loadDataWithBaseURL(url, content,"text/html", "utf-8", null);
        }
    }
}
