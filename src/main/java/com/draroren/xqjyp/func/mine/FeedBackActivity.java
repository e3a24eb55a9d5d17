/*
 * Feedback screen: the user types a message and commits it. The commit listener checks
 * connectivity and requires non-empty text, then starts SubmitFeedbackTask. The task sends the
 * text with the parent id and password stored in preferences through KindergartenNetApi, and
 * parses "status" and "info" from the JSON reply. It toasts the info and closes the screen only on
 * "success". The content field is shared: the click handler writes it before execute and
 * doInBackground reads it.
 */
package com.draroren.xqjyp.func.mine;

import android.content.Context;
import com.draroren.xqjyp.config.AppPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.entity.StatusInfo;
import com.draroren.app.util.NetworkUtils2;

import org.json.JSONObject;

/**
 * 用户反馈
 */
public class FeedBackActivity extends BaseActivity{
	private TextView titleView;
	private KindergartenNetApi feedbackApi;
	private EditText feedbackInput;
	/**
	 * Written on the UI thread just before the task starts and read on the background thread.
	 */
	private String content="";
	private TextView commitButton;
	private TextView backButton;
	private Context activityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		// The API object is built with the current language from BaseActivity.
		feedbackApi=new KindergartenNetApi(getCurrentLanguage());
		activityContext=FeedBackActivity.this;
		
		initView();
		initListener();
		
		// The title is set after initView because titleView is only looked up there.
		titleView.setText(R.string.feed_back);
	}

	private void initView() {
		commitButton = (TextView) findViewById(R.id.tv_right);
		commitButton.setText(R.string.commit);
		backButton = (TextView) findViewById(R.id.tv_back);
		// The back view loses its icon and text but keeps the listener that finishes the activity.
		backButton.setCompoundDrawables(null, null, null, null);
		backButton.setText("");
		feedbackInput = (EditText) findViewById(R.id.disp_txt);
		titleView = (TextView) findViewById(R.id.tv_title);
		feedbackInput.setHint(R.string.suggest_to_app);
	}

	private void initListener() {
		backButton.setOnClickListener(backClickListener);
		commitButton.setOnClickListener(commitClickListener);
	}

	public View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	public View.OnClickListener commitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			if (!NetworkUtils2.isNetworkAvailable(FeedBackActivity.this)) {
				showToastRes(R.string.network_connection_error);
				return;
			}

			content = feedbackInput.getText().toString();
			// Only an exactly empty string is rejected; text of spaces alone is still submitted.
			if (content.equals("")) {
				showToastRes(R.string.have_not_write);
				return;
			} else {
				new SubmitFeedbackTask().execute();

			}
		}
	};

	public class SubmitFeedbackTask extends AsyncTask<String, Void, StatusInfo> {

		protected void onPreExecute() {
			// Connectivity is checked again when the task starts. A network type of 0 cancels the
			// task, so onCancelled runs instead of onPostExecute and no progress dialog is shown.
			if (NetworkUtils2.getNetworkType(activityContext) == 0) {
				showToastRes(R.string.network_connection_error);
				cancel(true);
			} else {
				showProgressDialog(activityContext,R.string.committing);
			}
		}

		@Override
		protected StatusInfo doInBackground(String... arg0) {
			// On any exception the result is returned with only the fields set before the failure.
			StatusInfo result = new StatusInfo();
			try {
				String parentid=AppPreferences.preferenceStore.getString("parentsid", "");
				String parentspwd=AppPreferences.preferenceStore.getString("parentspwd", "");
				String res = feedbackApi.sendAppFeedback(parentid,parentspwd,content);
				JSONObject data = new JSONObject(res);
				result.setInfo(data.getString("info"));
				result.setStatus(data.getString("status"));

			} catch (Exception e) {
				// a failed request leaves the result unfilled
			}
			return result;
		}

		@Override
		protected void onPostExecute(StatusInfo result) {
			showResult(result);
		}

		protected void showResult(StatusInfo result) {
			dismissProgressDialog();
			showToast(result.getInfo());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// The screen closes only when the server reports "success"; otherwise the user stays
			// on it with their text kept.
			if (result.getStatus().equals("success")) {
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
