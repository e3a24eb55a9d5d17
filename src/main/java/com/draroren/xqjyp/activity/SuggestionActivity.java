/*
 * Collects feedback text and an anonymity choice and submits them. The submit button first checks
 * the network and rejects empty text, then starts SubmitTask. SubmitTask sends the stored parent
 * id, password and child id with the text and flag, then reads "info" and "status" from the JSON
 * reply. The server's message is shown as a toast, and the page closes only when the status is
 * "success".
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.KindergartenNetApi;
import com.draroren.xqjyp.entity.StatusInfo;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;

import org.json.JSONObject;

/**
 * 意见反馈页面
 */
public class SuggestionActivity extends BaseActivity {

	private Context context;

	private EditText contentInput;
	private String content = "";
	private ToggleButton anonymousToggle;
	/**
	 * Sent with the feedback: 2 when the toggle is checked, 1 when unchecked. It starts at 2 until
	 * the toggle first changes.
	 */
	private int anonymousFlag = 2;
	private TextView submitButton;
	private String title;

	private KindergartenNetApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		api = new KindergartenNetApi(getCurrentLanguage());
		context = this;
		initViews();
		bindListeners();
	}

	private void initViews() {

		showBackButton("");
		title = getIntent().getStringExtra("title");
		setToolbarTitle(title);
		submitButton = (TextView) findViewById(R.id.tv_right);
		submitButton.setText(R.string.commit);
		contentInput = (EditText) findViewById(R.id.disp_txt);
		anonymousToggle = (ToggleButton) findViewById(R.id.tb_is_anonymous);
	}

	private void bindListeners() {
		submitButton.setOnClickListener(submitListener);
		anonymousToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					anonymousFlag = 2;
				} else {
					anonymousFlag = 1;
				}
			}
		});
	}

	public View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	public View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (!NetworkUtils2.isNetworkAvailable(SuggestionActivity.this)) {
				showToastRes(R.string.network_connection_error);
			} else {
				content = contentInput.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is submitted.
				if (content.equals("")) {
					showToastRes(R.string.have_not_write);
				} else {
					new SubmitTask().execute();
				}
			}
		}
	};

	public class SubmitTask extends AsyncTask<String, Integer, StatusInfo> {

		@Override
		protected StatusInfo doInBackground(String... params) {
			return submit(params);
		}

		@Override
		protected void onPostExecute(StatusInfo result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			// A network type of 0 cancels the task before it runs, so onCancelled is called
			// instead of onPostExecute and no progress dialog is shown.
			if (NetworkUtils2.getNetworkType(context) == 0) {
				showToastRes(R.string.network_connection_error);
				cancel(true);
			} else {
				showProgressDialog(context, R.string.committing);
			}
		}

		/**
		 * Any exception, whether from the request, the JSON parsing or a missing key, is
		 * swallowed, and the empty StatusInfo is returned. A missing child id is sent as "0".
		 */
		protected StatusInfo submit(String... params) {

			StatusInfo info = new StatusInfo();
			try {
				String infoJson = api.sendFeedback(
						AppPreferences.KINDERGARTEN_PREFERENCES.getString("parentsid", ""),
						AppPreferences.KINDERGARTEN_PREFERENCES.getString("parentspwd", ""),
						AppPreferences.KINDERGARTEN_PREFERENCES.getInt("childrenid", 0)+"", content, anonymousFlag);
				JSONObject jsonObject = new JSONObject(infoJson);
				info.setInfo(jsonObject.getString("info"));
				info.setStatus(jsonObject.getString("status"));
			} catch (Exception e) {
				// 出错时返回未填充的 StatusInfo
			}
			return info;
		}

		protected void showResult(StatusInfo res) {
			dismissProgressDialog();
			showToast(res.getInfo());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// The constant comes first so that a null status from a failed submit does not throw.
			// The page then stays open so the user can retry.
			if ("success".equals(res.getStatus())) {
				finish();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

}
