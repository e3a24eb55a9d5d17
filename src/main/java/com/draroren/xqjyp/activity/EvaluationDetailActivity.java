/*
 * Loads an evaluation page in a WebView by POSTing form fields to the url from the intent, and
 * shows a progress bar until loading finishes. The body combines the stored "parentsid", "classid"
 * and "nurseryid" values with the "wjId" extra. Links followed inside the page load in the same
 * WebView.
 */
package com.draroren.xqjyp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.config.AppPreferences;

import org.apache.http.util.EncodingUtils;

public class EvaluationDetailActivity extends BaseActivity {

    private String url;
    private WebView webView;
    /**
     * Defaults to 0 when the intent has no "wjId" extra.
     */
    private int wjId;
    private String back;
    private Context context;
    private ProgressBar progressBar;

    private Handler handler = new Handler();

    /**
     * Created on the main thread, so handleMessage hides the bar on the UI thread whichever thread
     * sends the message.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_detail);
        context = this;
        url = getIntent().getStringExtra("url");
        back = getIntent().getStringExtra("back");
        wjId = getIntent().getIntExtra("wjId",0);
        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        setToolbarTitleRes(R.string.evalutaion_detail);
        showBackButton("");
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.wv_ques_detail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each progress callback shows the bar again, so it stays visible while loading
                // continues.
                progressBar.setVisibility(View.VISIBLE);
                System.out.println("进度条实数" + newProgress);
                progressBar.setProgress(newProgress);
                // At 100 a background thread waits 200 ms and then messages progressHandler, so
                // the bar disappears shortly after completion without blocking the UI thread.
                if (newProgress == 100) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                progressHandler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        // Builds a form body such as parentsid=…&classid=0&wj_id=0&nurseryid=…, where classid is 0
        // when no int is stored.
        String postData = "parentsid="+AppPreferences.preferences.getString("parentsid","")+"&classid="+AppPreferences.preferences.getInt("classid",0)+"&wj_id="+wjId+"&nurseryid="+AppPreferences.preferences.getString("nurseryid","");
        webView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
        // Returning true after loadUrl keeps followed links inside this WebView instead of passing
        // them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
