/*
 * Shows the URL passed in the intent, choosing how by its form. A .jpg or .png URL is wrapped in
 * an img tag; an online document viewer URL loads directly; a Word, Excel or PowerPoint URL hides
 * the web view, shows a tip, and opens a copy kept under the uerbl directory of external storage,
 * downloading it first when absent; anything else loads as a normal page. openFile picks an
 * external app by file suffix, using suffix lists from string-array resources. Views are bound
 * with ButterKnife, and the progress bar hides 200 ms after reaching 100.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.app.util.FileIntentUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class BaseWebViewActivity extends BaseActivity {
    private String url;
    private String title;
    private Context activityContext;

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before it.
     */
    @BindView(R.id.wv_html_detail)
    WebView mWvHtmlDetail;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.ll_webview)
    LinearLayout mLlWebview;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    //定义Handler对象
    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProgressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web_view);
        // Binding must follow setContentView, because it looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        activityContext = this;
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Same shortening rule as the H5 screen: 10 or more characters become the first 8 plus
        // "...".
        if (title.length() >= 10){
            title = title.substring(0, 8) + "...";
        }
        setToolbarTitle(title);
        showBackButton("");
        // Subclass hook that runs after the toolbar is set and before the WebView is configured
        // and loaded.
        initViews();
        mWvHtmlDetail.getSettings().setJavaScriptEnabled(true);
        mWvHtmlDetail.getSettings().setBlockNetworkImage(false);//解决图片不显示
        //设置WebChromeClient类
        mWvHtmlDetail.setWebChromeClient(new WebChromeClient() {
            // set the onProgressChanged.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setVisibility(View.VISIBLE);
                // 加载进度通过进度条得以体现
                mProgressBar.setProgress(newProgress);

                /**判断进度条究竟加载到哪里*/
                if(newProgress == 100){ //若进度条加载到100，进度条消失
                    // 延迟200ms执行
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                //发送一条空消息
                                progressHandler.sendEmptyMessage(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        // 解决WebView加载Https图片不显示的问题
        if (Build.VERSION.SDK_INT >= 21) {
            // android系统的sdk版本在5.0以上，MIXED_CONTENT_ALWAYS_ALLOW = 0
            mWvHtmlDetail.getSettings().setMixedContentMode(0);
        }
        // Branch order decides the outcome: a viewer URL whose src ends in .docx matches the
        // viewer test before the document test, so it loads in the WebView instead of being
        // downloaded.
        if(url.endsWith(".jpg") || url.endsWith(".png")){
            mWvHtmlDetail.loadDataWithBaseURL(null, "<img  src=" + url + ">", "text/html","charset=UTF-8",null);
        }else if(url.startsWith("https://view.officeapps.live.com/op/view.aspx?src=")){
            mWvHtmlDetail.loadUrl(url);
        }else if(url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".xls") || url.endsWith(".xlsx")
                || url.endsWith(".ppt") || url.endsWith(".pptx")){
            // The page area is hidden and the tip shown, since the document opens in another app.
            mLlWebview.setVisibility(View.GONE);
            mTvTip.setVisibility(View.VISIBLE);
            // The name is the text after the last "/": ".../files/report.docx" gives
            // "report.docx".
            String fileName = url.substring(url.lastIndexOf("/")+1);
            File file = new File(Environment.getExternalStorageDirectory().getPath()+"/uerbl/"+fileName);
            // A regular file already at that path is opened without downloading, so a remote file
            // with the same name is not fetched again.
            if(file.exists() && file.isFile()){
                Logger.d((Object) "文件已存在");
                openFile(file);
            }else{
                // Downloads asynchronously into the same directory and name, so the next visit
                // finds the cached copy.
                OkHttpUtils.get()
                        .url(url)
                        .build()
                        .execute(new FileCallBack(Environment.getExternalStorageDirectory().getPath()+"/uerbl/", fileName) {
                            @Override
                            public void onResponse(File response, int id) {
                                // The saved file is handed on and opened just like a cached one.
                                onDownloaded(response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                // On failure the error is logged and a toast asks the user to try
                                // again later.
                                Logger.e(e, "文件下载错误");
                                Toast.makeText(activityContext,"文件下载错误,请稍候再试!",Toast.LENGTH_SHORT).show();
                            }

                            public void onDownloaded(File response, int id) {
                                Logger.d((Object) "文件下载完成!");
                                openFile(response);
                            }

                        });
            }
        }else{
            mWvHtmlDetail.loadUrl(url);
        }
    }

    /**
     * Plain case-sensitive suffix test; an empty ending list gives false.
     */
    private boolean endsWithAny(String fileName, String[] fileEndings) {
        for (String ending: fileEndings) {
            if (fileName.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The suffix groups are tried in a fixed order and the first match wins; a null path, a
     * non-file, or a name matching no list starts nothing.
     */
    private void openFile(File file){
        if(null != file && file.isFile()){
            String fileName = file.toString();
            if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingImage))){
                startActivity(FileIntentUtil.getImageIntent(file));
            }else if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingWebText))){
                startActivity(FileIntentUtil.getWebTextIntent(file));
            }else if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingPackage))){
                startActivity(FileIntentUtil.getPackageIntent(file));
            }else if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingAudio))){
                startActivity(FileIntentUtil.getAudioIntent(file));
            }else if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingVideo))){
                startActivity(FileIntentUtil.getVideoIntent(file));
            } else if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingText))){
                startActivity(FileIntentUtil.getTextIntent(file));
            } else if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingPdf))){
                startActivity(FileIntentUtil.getPdfIntent(file));
            } else if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingWord))){
                startActivity(FileIntentUtil.getWordIntent(file));
            }else if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingExcel))){
                startActivity(FileIntentUtil.getExcelIntent(file));
            }else if(endsWithAny(fileName, getResources().getStringArray(R.array.fileEndingPPT))){
                startActivity(FileIntentUtil.getPptIntent(file));
            }

        }
    }
    /**
     * Empty by default; subclasses override it to prepare extra views before loading.
     */
    protected void initViews() {
    }
}
