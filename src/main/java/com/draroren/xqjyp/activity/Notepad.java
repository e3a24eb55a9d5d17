/*
 * Lets the user write a text growth record and upload it. The submit listener checks the network,
 * rejects empty text, and starts UploadNoteTask. The task sends the content through apiClient,
 * which onResume rebuilds with the current language. The task reads a JSON "status"; on "success"
 * the activity finishes with result 1, otherwise it shows a failure toast.
 */
package com.draroren.xqjyp.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.StatusInfo;
import com.draroren.app.util.NetworkUtils2;

import org.json.JSONObject;

/**
 * 写生长记录
 *
 */
public class Notepad extends BaseActivity {
	private Context context23;
	private String userDir;
	private DynamicRequest apiClient;
	private EditText contentEdit;
	private TextView submitView;
	private TextView backView;
	private TextView titleView;

	/**
	 * Passed unchanged as the last argument of the upload request; it stays 0 here.
	 */
	private Integer type = 0;
	private String content = "";

	public View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 保存日记记录
	 */
	public View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The network is checked before the text is read, so offline taps show only the
			// connection error.
			if (!NetworkUtils2.isNetworkAvailable(Notepad.this)) {
				Toast.makeText(Notepad.this,
						R.string.network_connection_error, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			content = contentEdit.getText().toString();
			// Only exactly empty text is rejected; whitespace-only text is uploaded.
			if (content.equals("")) {
				showToastRes(R.string.have_not_write);
			} else {
				// The empty String[] keeps the cast in doInBackground valid. The task reads the
				// content field, not its parameters.
				new UploadNoteTask().execute(new String[0]);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		userDir = getCurrentLanguage();
		apiClient = new DynamicRequest(userDir);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notepad);
		context23 = this;
		initViews();
		bindListeners();
		titleView.setText(R.string.growth_text);
	}

	private void initViews() {
		submitView = (TextView) findViewById(R.id.tv_right);
		backView = (TextView) findViewById(R.id.tv_back);
		backView.setCompoundDrawables(null, null, null, null);
		backView.setText(R.string.cancel); // 返回键
		submitView.setText(R.string.upload);
		contentEdit = (EditText) findViewById(R.id.disp_txt);
		titleView = (TextView) findViewById(R.id.tv_title);
	}

	/**
	 * 监听
	 */
	private void bindListeners() {
		backView.setOnClickListener(backClickListener);
		submitView.setOnClickListener(submitClickListener);
	}

	/**
	 * 接收服务器数据
	 *
	 */
	public class UploadNoteTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return uploadNote((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadResult((StatusInfo) result);
		}

		@Override
		protected void onPreExecute() {
			// Network type 0 counts as offline. Cancelling here stops the upload and skips
			// onPostExecute.
			if (NetworkUtils2.getNetworkType(context23) == 0) {
				showToastRes(R.string.network_connection_error);
				cancel(true);
			} else {
				showProgressDialog(context23, R.string.uploading);
			}
		}

		protected StatusInfo uploadNote(String... params) {
			StatusInfo status = new StatusInfo();
			try {
				// The returned string is parsed as JSON with "info" and "status". Any exception
				// leaves the status unset, which onUploadResult treats as failure.
				String url = apiClient.buildDiaryReleaseUrl(
						AppPreferences.store.getString("parentsid", ""),
						AppPreferences.store.getString("parentspwd", ""),
						AppPreferences.store.getInt("childrenid", 0), content,
						type);

				JSONObject v = new JSONObject(url);
				if (v != null) {
					status.setInfo(v.getString("info"));
					status.setStatus(v.getString("status"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		protected void onUploadResult(StatusInfo status) {
			dismissProgressDialog();
			// Only the exact status "success" closes the screen, with result code 1 for the
			// caller.
			if (status != null && "success".equals(status.getStatus())) {
				setResult(1);
				finish();
			} else {
				showToastRes(R.string.save_failure);
			}
		}
	}
}
