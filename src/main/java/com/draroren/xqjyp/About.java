/*
 * Shows an about page in a WebView, loading a server page whose query carries the nursery id, the
 * app version name and a fixed flag. Each progress update shows a wait dialog; when progress
 * reaches 100, a worker thread waits 200 ms and then messages the handler, which dismisses the
 * dialog.
 */
package com.draroren.xqjyp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.ChildServiceApi;
import com.draroren.app.util.AppUtil;
import com.orhanobut.logger.Logger;

public class About extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		showBackButton("");
		setToolbarTitleRes(R.string.about_us);
		webView = (WebView) findViewById(R.id.wv_about);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
				showProgressDialog(context, R.string.please_wait);

				if (newProgress == 100) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The message goes through the handler so the dialog is dismissed
								// on the main thread, where the handler was created, not on this
								// worker thread.
								Thread.sleep(200);
								handler.sendEmptyMessage(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
			}
		});
		ChildServiceApi childServiceApi = new ChildServiceApi();
		// Logs the same address that is loaded below.
		Logger.d("http://app-server.example/version.php?s=/Version/about_us" + "&nurseryid="
				+ childServiceApi.getNurseryId() + "&type=1&version_name="
				+ AppUtil.getVersionName(this) + "&appflag=lfey");
		webView.loadUrl("http://app-server.example/version.php?s=/Version/about_us" + "&nurseryid="
						+ new ChildServiceApi().getNurseryId() + "&type=1&version_name="
						+ AppUtil.getVersionName(this) + "&appflag=lfey");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
		}
	};
}
