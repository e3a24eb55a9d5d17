/*
 * Opens a single website page inside the app. It reads a url and a title from the starting intent,
 * puts the title in the toolbar and loads the url into the web view. Tapping the back text closes
 * the screen.
 */
package com.draroren.xqjyp.func.home.website;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draroren.xqjyp.R;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 子系统详情
 * fragment的每一项中，也就是一个网站对象中点击事件
 * 一些设置和toolbar顶部标题和返回按钮的设置
 */
public class WebsiteDetailActivity extends AutoLayoutActivity {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_right)
    TextView mTvRight;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    private Context context;

    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        ButterKnife.bind(this);
        context = this;
        // Both extras are put on the intent by the website list row that starts this screen.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        loadPage();
    }

    @SuppressLint("JavascriptInterface")
    private void loadPage() {
        mTvTitle.setText(title);
        // The web view is looked up here instead of being bound, so the field is only set once
        // this method has run.
        webView = (WebView) findViewById(R.id.wv_html_detail);
        webView.loadUrl(url);
    }

    @OnClick(R.id.tv_back)
    public void onClick() {
        finish();
    }

    private WebView webView;
}
