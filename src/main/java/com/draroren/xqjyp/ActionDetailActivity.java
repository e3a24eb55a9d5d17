/*
 * Displays an activity detail page from the intent's URL in a WebView and lets the parent sign up
 * for that activity. The "cnt" extra holds the sign-up state: 1 marks the button as subscribed, 0
 * leaves it as isEnroll set it, and other values hide it. A tap on the button runs SubscribeTask,
 * which sends stored parent and child data through StoryActivityApi and sets count to 1 when the
 * reply's status is "success". Leaving the screen returns count in the result intent's "cnt"
 * extra.
 */
package com.draroren.xqjyp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.StoryActivityApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.app.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDetailActivity extends BaseActivity {
	private TextView backView;
	private TextView shareButton;
	private WebView webView;
	private String url;
	private int isEnroll;
	private SubscribeTask subscribeTask;
	private Button subscribeButton;
	private Context context;
	private int pid;
	private StoryActivityApi actionApi;
	private String title;
	private int count;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_share_detail);
		context = this;
		actionApi = new StoryActivityApi(getCurrentLanguage());
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		isEnroll = intent.getIntExtra("isEnroll", 0);
		pid = intent.getIntExtra("pid", 0);
		title = intent.getStringExtra("title");
		// A missing extra gives 2, which hides the sign-up button below.
		count = intent.getIntExtra("cnt", 2);
		initViews();
		bindListeners();
	}

	private void initViews() {
		setToolbarTitleRes(R.string.action_detail);
		backView = (TextView) findViewById(R.id.tv_back);
		ViewUtils.setViewSize(this, backView,0.07f,0.07f);
		shareButton = setRightButtonBackground(R.drawable.btn_header_share);
		shareButton.setVisibility(View.INVISIBLE);
		webView = (WebView) findViewById(R.id.wv_action_share);
		webView.getSettings().setJavaScriptEnabled(true);
		subscribeButton = (Button) findViewById(R.id.btn_subscribe);
		if (isEnroll == 1) {

			subscribeButton.setVisibility(View.VISIBLE);
		} else {
			subscribeButton.setVisibility(View.GONE);
		}

		// Runs after the isEnroll check, so count 1 keeps the visibility that isEnroll chose and
		// only restyles the button, while count 0 keeps both as they are.
		if (count == 1) {
			subscribeButton.setBackgroundResource(R.drawable.share_enrolled_bg);
			subscribeButton.setText(R.string.subscribed);
			subscribeButton.setClickable(false);
		} else if(count==0){

		}else{
			subscribeButton.setVisibility(View.GONE);
		}
		// Returning true for every link keeps the WebView on the loaded page. Only links
		// containing .mp4 or .mp3 do anything: they open an outside player with the MIME type
		// looked up from the extension, e.g. track.mp3 gives extension mp3.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//如果WebView加载了视频或音频，调用系统播发器播放
				if(url.contains(".mp4") || url.contains(".mp3")){
					String extension = MimeTypeMap.getFileExtensionFromUrl(url);
					String mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(extension);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url),mimeType);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				return true; //返回值是true的时候，WebView不再解析
			}
		});
		webView.loadUrl(url);
	}

	private void bindListeners() {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("cnt", count);
				// The result code here is 0 even after a sign-up; onBackPressed uses 1 in that
				// case, and both pass count in "cnt".
				setResult(0, intent);
				finish();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				share();
			}
		});
		subscribeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps after a successful sign-up do nothing, and an earlier task that is still
				// running is cancelled so only the newest request reaches showResult.
				if (count == 1) {
					return;
				}

				if (subscribeTask != null) {
					subscribeTask.cancel(true);
					subscribeTask = null;
				}
				subscribeTask = new SubscribeTask();
				subscribeTask.execute();

			}
		});
	}
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.putExtra("cnt", count);
		if (count == 1) {
			setResult(1, intent);
		} else {
			setResult(0, intent);
		}
		finish();
	}

	class SubscribeTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (NetworkUtils2.getNetworkType(context) == 0) {
				showToastRes(R.string.network_connection_error);
				// Cancelling here, when the network type is 0, stops the request before
				// doInBackground, and onPostExecute is not called.
				cancel(true);
				return;
			}
		}

		@Override
		protected String doInBackground(String... params) {

			return requestData(params);
		}

		@Override
		protected void onPostExecute(String result) {

			showResult(result);
		}

		protected String requestData(String... params) {
			// Reads login and child data from shared preferences; the parent id is sent in two
			// argument positions, and missing keys become empty strings or child id 0.
			return actionApi.signUpForActivity(
					AppPreferences.sharedPreferences.getString("parentsid", ""),
					AppPreferences.sharedPreferences.getString("parentspwd", ""),
					pid,
					AppPreferences.sharedPreferences.getString("nurseryid", ""),
					AppPreferences.sharedPreferences.getString("parentsid", ""),
					AppPreferences.sharedPreferences.getInt("childrenid", 0),
					AppPreferences.sharedPreferences.getString("childrenname", ""),
					AppPreferences.sharedPreferences.getString("parentsname", ""));
		}

		protected void showResult(String result) {
			// A null reply leaves the button and count unchanged and shows no toast.
			if (result == null) {
				return;
			}

			System.out.println(result);
			try {
				JSONObject json = new JSONObject(result);
				String info = json.optString("info");
				// The server's info text is shown for success and failure alike; only status
				// "success" marks the sign-up, e.g. {"status":"fail"} just shows the toast.
				showToast(info);
				if (!"success".equals(json.optString("status"))) {
					return;
				}
				count = 1;

				subscribeButton
						.setBackgroundResource(R.drawable.share_enrolled_bg);
				subscribeButton.setText(R.string.subscribed);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelTask(subscribeTask);
	}

	private void share() {
		// Initializes the share SDK on each call, then shares the page URL with the title as text
		// and comment.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("分享");
		oks.setTitleUrl(url);
		oks.setText(title+"\n"+url);
		oks.setUrl(url);
		oks.setComment(title);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(this);
	}
}
