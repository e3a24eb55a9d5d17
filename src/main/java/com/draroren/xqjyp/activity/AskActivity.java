/*
 * Lets a parent write a question title and description, typed or dictated through the Baidu speech
 * service, and submits it on a background AsyncTask. Each microphone icon sets recordTarget and
 * then, when the "api" preference is on, drives the in-process SpeechRecognizer through a small
 * state machine; otherwise it launches the recognizer as a separate activity. Both routes end in
 * onResults, which writes the first hypothesis into the chosen field. Submission checks both
 * fields and connectivity, sends the stored login values with the form, and closes the screen on a
 * "success" status.
 */
package com.draroren.xqjyp.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.VoiceRecognitionService;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.app.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AskActivity extends BaseActivity implements
		RecognitionListener {

	

	private EditText titleEdit, contentEdit;
	private ImageView titleRecordIcon, contentRecordIcon;
	private TextView submitButton;

	private String titleText, contentText;
	private int cateId;
	private String newsId, expertId;

	private static final String logTag = "AskActivity";

	// 识别标志
	// identify 识别状态
	private int recognitionState = RECOGNIZE_STATUS_NONE;
	/**
	 * The click handlers read these states and the RecognitionListener callbacks advance them
	 * (CALLED 2, READY 3, SPEECH_START 4, SPEECH_END 5); only their distinctness matters.
	 */
	private static final int RECOGNIZE_STATUS_NONE = 0;
	private static final int RECOGNIZE_STATUS_CALLED = RECOGNIZE_STATUS_NONE + 2; // 识别已经别调用，等待引擎反馈
	private static final int RECOGNIZE_STATUS_READY = RECOGNIZE_STATUS_CALLED + 1; // 引擎准备就绪，可以开始说话
	private static final int RECOGNIZE_STATUS_SPEECH_START = RECOGNIZE_STATUS_CALLED + 2; // 开始录音
	private static final int RECOGNIZE_STATUS_SPEECH_END = RECOGNIZE_STATUS_CALLED + 3; // 语音识别结束，采用录音结束等待识别返回结果

	// 语音识别引擎
	private SpeechRecognizer speechRecognizer; // 实时录音播放的语音识别SDK
	/**
	 * A value of -1 means no end of speech has been seen in the current session; onEndOfSpeech
	 * sets it and onResults measures from it.
	 */
	private long speechEndTime = -1;
	/**
	 * Kept so the anonymous listeners and the AsyncTask can reach this activity as a Context.
	 */
	private Context context;
	
	//0:标题，1：内容
	private int recordTarget;
	
	private ParentApi apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_add);
		
		context = this;
		recordTarget = 0;
		cateId = getIntent().getIntExtra("cate", 0);
		newsId = getIntent().getStringExtra("news_id");
		expertId = getIntent().getStringExtra("expertId");
		// This prefill from the "back" extra is overwritten from the title field when submit is
		// tapped.
		titleText = getIntent().getStringExtra("back");
		apiClient = new ParentApi(getCurrentLanguage());
		initViews();
		setListeners();
	}

	private void initViews() {
		setToolbarTitle("提问");
		showBackButton("");
		submitButton = setRightButtonText(R.string.submit);
		titleEdit = (EditText) findViewById(R.id.tv_cate_title);
		contentEdit = (EditText) findViewById(R.id.tv_cate_content);
		titleRecordIcon = (ImageView) findViewById(R.id.iv_title_record);
		contentRecordIcon = (ImageView) findViewById(R.id.iv_content_record);
		
		// The recognizer is bound to the Baidu VoiceRecognitionService component, and this
		// activity receives all of its callbacks.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this,new ComponentName(this, VoiceRecognitionService.class));
		speechRecognizer.setRecognitionListener(this);
	}
	

	private void setListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titleText = titleEdit.getText().toString();
				contentText = contentEdit.getText().toString();
				// Both fields are read at click time and checked in order, so an empty title is
				// reported before an empty description.
				if(TextUtils.isEmpty(titleText)) {
					showToast("提问题目不能为空");
					return;
				}
				if(TextUtils.isEmpty(contentText)) {
					showToast("问题说明不能为空");
					return;
				}
				// A new task is created on each click, because an AsyncTask instance can run only
				// once.
				new SubmitQuestionTask().execute();
			}
		});
		contentRecordIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recordTarget = 1;
				// With "api" on, a tap toggles the session: from idle it starts listening, while
				// talking it stops so a result follows, and in any other state it cancels; with
				// "api" off, every tap opens the recognizer activity.
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("api", false)) {
					switch (recognitionState) {
					case RECOGNIZE_STATUS_CALLED:
						cancelRecognition();
						recognitionState = RECOGNIZE_STATUS_NONE;
						break;
					case RECOGNIZE_STATUS_SPEECH_START:
						stopRecognition();
						// The state moves to SPEECH_END at once instead of waiting for
						// onEndOfSpeech, so a further tap cancels.
						recognitionState = RECOGNIZE_STATUS_SPEECH_END;
						break;
					case RECOGNIZE_STATUS_NONE:
						startRecognition();
						recognitionState = RECOGNIZE_STATUS_CALLED;
						break;
					case RECOGNIZE_STATUS_READY:
						cancelRecognition();
						recognitionState = RECOGNIZE_STATUS_NONE;
						break;
					case RECOGNIZE_STATUS_SPEECH_END:
						cancelRecognition();
						recognitionState = RECOGNIZE_STATUS_NONE;
						break;
					default:
						break;
					}
				} else {
					startRecognition();
				}
			}
		});
		titleRecordIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both icons share one state, so tapping here during a description session stops
				// or cancels that session and sends its result to the title instead.
				recordTarget = 0;
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("api", false)) {
					switch (recognitionState) {
					case RECOGNIZE_STATUS_CALLED:
						cancelRecognition();
						recognitionState = RECOGNIZE_STATUS_NONE;
						break;
					case RECOGNIZE_STATUS_SPEECH_START:
						stopRecognition();
						recognitionState = RECOGNIZE_STATUS_SPEECH_END;
						break;
					case RECOGNIZE_STATUS_NONE:
						startRecognition();
						recognitionState = RECOGNIZE_STATUS_CALLED;
						break;
					case RECOGNIZE_STATUS_READY:
						cancelRecognition();
						recognitionState = RECOGNIZE_STATUS_NONE;
						break;
					case RECOGNIZE_STATUS_SPEECH_END:
						cancelRecognition();
						recognitionState = RECOGNIZE_STATUS_NONE;
						break;
					default:
						break;
					}
				} else {
					startRecognition();
				}
			}
		});
	}
	
	class SubmitQuestionTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			//判断网络
			if(0 == NetworkUtils2.getNetworkType(context)){
				showToastRes(R.string.network_connection_error);
				cancel(true);
				return;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return submitQuestion(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleSubmitResult(result);
		}

		protected String submitQuestion(String... params) {
			// Runs on the worker thread and blocks until addQuestion returns; handleSubmitResult
			// treats a null result as a network failure.
			String resultString=apiClient.addQuestion(AppPreferences.preferenceStore.getString("parentsid", ""), AppPreferences.preferenceStore.getString("parentspwd", ""), cateId + "", AppPreferences.preferenceStore.getString("user_name", ""), AppPreferences.preferenceStore.getString("parentsavatar", ""), titleText, contentText, newsId, expertId);
			return resultString;
		}

		protected void handleSubmitResult(String result) {
			if(null==result){
				showToastRes(R.string.network_connection_error);
			}else{
				try {
					// The server's info text is always shown; a "success" status closes this
					// screen and, if QuestionActivity.instance is set, posts message 0 to its
					// reloadHandler.
					JSONObject jsonObject=new JSONObject(result);
					showToast(jsonObject.optString("info"));
					if (jsonObject.optString("status").equals("success")) {
						finish();
						if (QuestionActivity.instance != null) {
							QuestionActivity.instance.reloadHandler.sendEmptyMessage(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToastRes(R.string.network_connection_error);
				}
			}
		}
	}

	/**
	 * 调用离线或者在线识别的方法。
	 */
	private void startRecognition() {
		Intent intent = new Intent();
		putRecognitionParams(intent);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String args = sp.getString("args", "");
		if (args != null) {
			intent.putExtra("args", args);
		}
		boolean api = sp.getBoolean("api", false);
		// With "api" off, the intent reaches the recognizer activity by its action with request
		// code 1, and the result returns through onActivityResult.
		if (api) {
			// Reset so that an end time from an earlier session is not used in onResults.
			speechEndTime = -1;
			speechRecognizer.startListening(intent);
		} else {
			intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
			startActivityForResult(intent, 1);
		}
	}

	private void cancelRecognition() {
		// cancel discards the session without results; unlike stopRecognition, this also resets
		// the state.
		speechRecognizer.cancel();
		recognitionState = RECOGNIZE_STATUS_NONE;
	}

	private void stopRecognition() {
		// stopListening ends audio capture, and the speech captured so far is still recognized and
		// delivered to onResults.
		speechRecognizer.stopListening();
	}

	/**
	 * putRecognitionParams 设置参数，包括在线识别和离线识别
	 * 
	 * @param intent
	 */
	public void putRecognitionParams(Intent intent) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Sound resource ids are passed only while "tips_sound" is true, which is also its
		// default.
		boolean toast = sp.getBoolean("tips_sound", true);
		if (toast) {
			intent.putExtra("sound_start", R.raw.bdspeech_recognition_start);
			intent.putExtra("sound_end", R.raw.bdspeech_speech_end);
			intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
			intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
			intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);
		}
		if (sp.contains("infile")) {
			// Each string preference keeps only the text before its first comma, trimmed; e.g.
			// "16000, 16k" becomes "16000".
			String tmp = sp.getString("infile", "").replaceAll(",.*", "").trim();
			intent.putExtra("infile", tmp);
		}

		if (sp.getBoolean("outfile", false)) {
			intent.putExtra("outfile", "sdcard/outfile.pcm");
		}
		if (sp.contains("sample")) {
			String tmp = sp.getString("sample", "").replaceAll(",.*", "").trim();
			if (null != tmp && !"".equals(tmp)) {
				// sample and prop are parsed as integers, so a value that is not a plain number
				// throws NumberFormatException here.
				intent.putExtra("sample", Integer.parseInt(tmp));
			}
		}
		if (sp.contains("language")) {
			String tmp = sp.getString("language", "").replaceAll(",.*", "").trim();
			if (null != tmp && !"".equals(tmp)) {
				intent.putExtra("language", tmp);
			}
		}
		if (sp.contains("nlu")) {
			String tmp = sp.getString("nlu", "").replaceAll(",.*", "").trim();
			if (null != tmp && !"".equals(tmp)) {
				intent.putExtra("nlu", tmp);
			}
		}
		if (sp.contains("vad")) {
			String tmp = sp.getString("vad", "").replaceAll(",.*", "").trim();
			if (null != tmp && !"".equals(tmp)) {
				intent.putExtra("vad", tmp);
			}
		}
		if (sp.contains("prop")) {
			String tmp = sp.getString("prop", "").replaceAll(",.*", "").trim();
			if (null != tmp && !"".equals(tmp)) {
				intent.putExtra("prop", Integer.parseInt(tmp));
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		// The recognizer is released before the activity is torn down, and it must not be used
		// afterwards.
		speechRecognizer.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is used and the request code is not checked; the extras go to onResults
		// just as an in-process result would.
		if (resultCode == Activity.RESULT_OK) {
			Bundle params = data.getExtras();
			onResults(params);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// RecognitionListener //////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onReadyForSpeech(Bundle params) {
		// In READY a tap cancels rather than stops.
		recognitionState = RECOGNIZE_STATUS_READY;
		logMessage("准备就绪，可以开始说话");
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBeginningOfSpeech() {
		// SPEECH_START is the only state in which a tap calls stopListening instead of cancel.
		recognitionState = RECOGNIZE_STATUS_SPEECH_START;
		logMessage("检测到用户的已经开始说话");
	}

	@Override
	public void onEndOfSpeech() {
		speechEndTime = System.currentTimeMillis();
		recognitionState = RECOGNIZE_STATUS_SPEECH_END;
		logMessage("检测到用户的已经停止说话");
	}

	@Override
	public void onError(int error) {
		// Any error returns the state to idle, so the next tap starts a fresh session; the message
		// is logged but never shown to the user.
		recognitionState = RECOGNIZE_STATUS_NONE;
		StringBuilder sb = new StringBuilder();
		switch (error) {
		case SpeechRecognizer.ERROR_AUDIO:
			sb.append("音频问题");
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			sb.append("没有语音输入");
			break;
		case SpeechRecognizer.ERROR_CLIENT:
			sb.append("其它客户端错误");
			break;
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			sb.append("权限不足");
			break;
		case SpeechRecognizer.ERROR_NETWORK:
			sb.append("网络问题");
			break;
		case SpeechRecognizer.ERROR_NO_MATCH:
			sb.append("没有匹配的识别结果");
			break;
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			sb.append("连接超时");
			break;
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			sb.append("引擎忙");
			break;
		case SpeechRecognizer.ERROR_SERVER:
			sb.append("服务端错误");
			break;
		default:
			break;
		}
		// The raw error code is appended after a colon, and unknown codes get only that.
		sb.append(":" + error);
		logMessage("识别失败：" + sb.toString());
	}

	@Override
	public void onResults(Bundle results) {
		// While speechEndTime is still -1, as on the activity route, the difference exceeds 60000
		// ms and the wait suffix is left off.
		long end2finish = System.currentTimeMillis() - speechEndTime;
		recognitionState = RECOGNIZE_STATUS_NONE;
		ArrayList<String> nbest = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		logMessage("识别成功："
				+ Arrays.toString(nbest.toArray(new String[nbest.size()])));

		String json_res = results.getString("origin_result");
		// origin_result is pretty-printed with an indent of 4 when it parses as JSON; otherwise it
		// is logged as is.
		try {
			logMessage("origin_result=\n"
					+ new JSONObject(json_res).toString(4));
		} catch (Exception e) {
			logMessage("origin_result=[warning: bad json]\n" + json_res);
		}

		String strEnd2Finish = "";
		if (end2finish < 60 * 1000) {
			strEnd2Finish = "(waited " + end2finish + "ms)";
		}
		//如果识别到信息则保存到输入框
		if(recordTarget == 0){
			if(!nbest.get(0).equals("")){
				titleEdit.setText(nbest.get(0));
			}
		}else{
			if(!nbest.get(0).equals("")){
				contentEdit.setText(nbest.get(0));
			}
		}
		logMessage(nbest.get(0) + strEnd2Finish);
	}

	@Override
	public void onPartialResults(Bundle results) {
		ArrayList<String> nbest = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// Partial results go only to the log and never into the fields.
		if (nbest.size() > 0) {
			logMessage("~临时识别结果："
					+ Arrays.toString(nbest.toArray(new String[0])));
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		switch (eventType) {
		// Event 12 logs the engine type, reporting 0 as online and anything else as offline; event
		// 11 logs its reason.
		case 12:
			int type = params.getInt("engine_type");
			logMessage("*引擎切换至" + (type == 0 ? "在线" : "离线"));
			break;
		case 11:
			String reason = params.get("reason") + "";
			logMessage("EVENT_ERROR, " + reason);
			break;
		}
	}

	private void logMessage(String message) {
		// All recognition feedback goes to logcat at debug level under this activity's tag.
		Log.d(logTag, "----" + message);
	}
}
