/*
 * Loads the URL passed in the intent into a JavaScript-enabled WebView and shows a progress bar
 * while the page loads. It also exposes JsBridge to page scripts under the name "OCModel". Its
 * answer_uid method opens ProfessorDetailActivity for the given id, and handler moves that work
 * onto the UI thread.
 */
package com.draroren.xqjyp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draroren.xqjyp.R;

public class QuestionDetailActivity extends BaseActivity {
	
	private WebView webView;
	private ProgressBar progressBar;
	
	private String url;
	
	/**
	 * Created on the main thread when the activity is constructed, so runnables the bridge posts
	 * to it run on the UI thread.
	 */
	private Handler handler = new Handler(); 
	
	private String backTarget;
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_detail);
		
		context = this;
		url = getIntent().getStringExtra("url");
		backTarget = getIntent().getStringExtra("back");
		initWebView();
	}

	@SuppressLint("JavascriptInterface") private void initWebView() {
		setToolbarTitleRes(R.string.question_detail);
		showBackButton("");
		progressBar=(ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.wv_ques_detail);
		webView.getSettings().setJavaScriptEnabled(true);//允许加载javascript
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 a worker thread waits 200 ms and then messages hideProgressHandler. The
				// bar is hidden on the main thread, because views cannot be touched from the
				// worker.
				if (newProgress==100) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(200);
								hideProgressHandler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				// Every update, including 100, shows the bar again, so only the delayed hide
				// removes it after the last update.
				progressBar.setVisibility(View.VISIBLE);
				System.out.println("进度条实数"+newProgress);
				progressBar.setProgress(newProgress);
			}
			
		});
		webView.loadUrl(url);
		
		webView.addJavascriptInterface(new JsBridge(context), "OCModel");//注册js调用Activity
		
	}
	
	private Handler hideProgressHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBar.setVisibility(View.GONE);
		};
	};
	
	public class JsBridge{
		Context context;
		
		JsBridge(Context context) {
			this.context = context;
		}
		
		/**
		 * 
		 * @param id 专家uid
		 */
		@JavascriptInterface
		public void answer_uid(final int id){
			// JavaScript interface methods are invoked off the UI thread, so starting the activity
			// is posted to handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, ProfessorDetailActivity.class);
					intent.putExtra("expId", id);
					// The detail screen's back label is this screen's own title string.
					intent.putExtra("back", getResources().getString(R.string.question_detail));
					startActivity(intent);
				}
			});
		}
	}
}
