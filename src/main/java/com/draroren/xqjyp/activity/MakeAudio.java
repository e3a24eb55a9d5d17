/*
 * Records an audio clip to a timestamp-named file in AppConfig.audioDir, plays it back, and
 * uploads it with a typed description. The record and play listeners keep the recording and
 * ifisPlaying flags in step with the button icons. While recording, a self-rescheduling Handler
 * counts seconds into the time label. On submit, the file is read and Base64-encoded into
 * audioData, then UploadAudioTask sends it in the background through apiClient. On a "success"
 * status the activity finishes with result 1.
 */
package com.draroren.xqjyp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.audio.AudioRecorder;
import com.draroren.xqjyp.config.AppConfig;
import com.draroren.xqjyp.entity.StatusInfo;
import com.draroren.app.util.Base64Util;
import com.draroren.app.util.NetworkUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * 创建音频
 * 
 */
@SuppressLint("HandlerLeak")
public class MakeAudio extends BaseActivity {

	private Context context22;
	private AudioRecorder recorder;
	private String userDir;
	private DynamicRequest apiClient;
	private ProgressBar progressBar;
	private EditText contentEdit;
	private byte audioBytes[];
	protected String audioData;
	private TextView submitView;
	private TextView backView;
	private TextView titleView;
	private TextView timeView;
	private ImageView recordButton;
	private ImageView playButton;
	private String fileName;
	/**
	 * Sent unchanged as the last argument of the upload request; it stays 0 here.
	 */
	private Integer type = 0;
	protected String description;
	private MediaPlayer player = new MediaPlayer();

	private int iRecordSec = 0; // 录音时间
	private int ifstart = 0; // 录音状态标志，决定时间是否累加

	/**
	 * Both flags mirror the button icons, so every listener changes a flag and its icon together.
	 */
	private boolean ifisPlaying = false;
	private boolean recording = false;

	/**
	 * 开始录音
	 */
	public View.OnClickListener recordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A second tap stops. The flag and icon are reset before stopRecording.
			if (recording) {
				recordButton.setImageResource(R.drawable.audio_record);
				recording = false;
				stopRecording();// 停止录音
			} else {
				// Playback is stopped before recording starts, so the player is not reading the
				// file while the recorder writes to it.
				if (ifisPlaying) {
					ifisPlaying = false;
					playButton.setImageResource(R.drawable.audio_play);
					stopPlaying();
				}
				recordButton.setImageResource(R.drawable.audio_pause);
				recording = true;
				startRecording(fileName);// 开始录音
			}
		}
	};

	/**
	 * 开始播放
	 */
	public View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (new File(AppConfig.audioDir + fileName).exists()) {
				// While recording, this branch only stops playback. The play button is also made
				// unclickable during recording.
				if (ifisPlaying || recording) {
					ifisPlaying = false;
					playButton.setImageResource(R.drawable.audio_play);
					stopPlaying();
				} else {
					ifisPlaying = true;
					playButton.setImageResource(R.drawable.audio_pause); // 播放按钮改变图标为暂停
					playAudio(AppConfig.audioDir + fileName);
				}
			} else {
				showToastRes(R.string.have_not_record);
			}
		}
	};

	/**
	 * 上传音频
	 */
	public View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			description = contentEdit.getText().toString();

			if (!NetworkUtils2.isNetworkAvailable(MakeAudio.this)) {
				showToastRes(R.string.network_connection_error);
				return;
			}

			try {
				// A missing file makes FileInputStream throw, which lands in the catch below and
				// shows have_not_record.
				audioBytes = readFileBytes(AppConfig.audioDir + fileName,
						MakeAudio.this);
				// Encoded here on the UI thread. UploadAudioTask reads the audioData field later
				// from its background thread.
				audioData = Base64Util.encode(audioBytes);

				if (audioBytes == null) {
					showToastRes(R.string.begin_record);
					return;
				}

				new UploadAudioTask()
						.execute(new String[] { "http://service.example/pmobile.php?s=/Diary/childaudio/" });
			} catch (Exception e) {
				e.printStackTrace();
				showToastRes(R.string.have_not_record);
			}
		}
	};

	/**
	 * 返回按钮
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recording) {
				stopRecording(); // 停止录音
			}
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// apiClient is rebuilt on every resume, so uploads use the language that was current at
		// the last resume.
		userDir = getCurrentLanguage();
		apiClient = new DynamicRequest(userDir);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_makeaudio);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 初始化的时候键盘隐藏

		// The directory must exist before the recorder below is bound to a file inside it.
		if (!new File(AppConfig.audioDir).exists()) {
			new File(AppConfig.audioDir).mkdirs();
		}

		context22 = this;
		initViews();
		bindListeners();

		// Set once per activity instance, so the recorder, playback and upload all refer to the
		// same file.
		fileName = System.currentTimeMillis() + ".mp3";
		recorder = new AudioRecorder(new File(AppConfig.audioDir, fileName));
		recorder.bindProgressBar(progressBar);
		titleView.setText(R.string.growth_audio);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ifstart is 1 only between a successful start2 and stopRecording, so a recording is
		// stopped only if one is running.
		if (ifstart == 1) {
			recording = false;
			stopRecording();
		}
		stopPlaying();
		// Released after stopping because the activity is ending and the player is not used again.
		player.release();
	}

	private void initViews() {
		submitView = (TextView) findViewById(R.id.tv_right);
		backView = (TextView) findViewById(R.id.tv_back);
		backView.setCompoundDrawables(null, null, null, null);
		backView.setText(""); // 去掉返回按钮
		submitView.setText(R.string.upload);
		timeView = (TextView) findViewById(R.id.audio_time);
		recordButton = (ImageView) findViewById(R.id.btnMake);
		playButton = (ImageView) findViewById(R.id.btnPlay);
		contentEdit = (EditText) findViewById(R.id.disp_txt);
		titleView = (TextView) findViewById(R.id.tv_title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	private void bindListeners() {
		recordButton.setOnClickListener(recordClickListener);
		playButton.setOnClickListener(playClickListener);
		backView.setOnClickListener(backClickListener);
		submitView.setOnClickListener(submitClickListener);
	}

	/**
	 * 开始录音
	 * 
	 * @param name
	 */
	private void startRecording(String name) {
		try {
			// If start2 throws, the flag and icon are reverted and the timer is never started.
			recorder.start2(); // 开始录音
			playButton.setClickable(false);
		} catch (Exception e) {
			e.printStackTrace();
			recording = false;
			recordButton.setImageResource(R.drawable.audio_record);
			return;
		}
		ifstart = 1; // 录音开始了，用于时间的累加
		// The first message is handled at once, so the label shows 00:01 right away and then
		// advances about once a second.
		timerHandler.sendEmptyMessage(0);// 发消息开始累加时间
	}

	/**
	 * 停止录音
	 */
	private void stopRecording() {
		// Removing the queued tick and clearing ifstart ends the timer loop. Zeroing iRecordSec
		// makes the next recording count from zero.
		timerHandler.removeMessages(0); // 停止计时
		playButton.setClickable(true);
		recorder.stop();
		progressBar.setProgress(0);
		ifstart = 0;
		iRecordSec = 0;
	}

	private void playAudio(String sound) {
		try {
			if (player.isPlaying()) {
				player.stop();
			}
			// reset returns a player that has already played to the idle state that setDataSource
			// requires. prepare runs synchronously.
			player.reset();
			player.setDataSource(sound);
			player.prepare();
			player.start();
			// When the clip ends on its own, the flag and play icon are restored so the next tap
			// plays again.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					ifisPlaying = false;
					playButton.setImageResource(R.drawable.audio_play);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPlaying() {
		try {
			if (player.isPlaying()) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 时间累加
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Ticks arriving after a stop are ignored. Each handled tick adds one second and
			// queues the next tick 1000 ms later.
			if (ifstart == 1) {
				super.handleMessage(msg);
				iRecordSec++;
				timeView.setText(analyzeTime(iRecordSec));
				timerHandler.sendMessageDelayed(timerHandler.obtainMessage(0),
						1000);
			}
		}
	};

	/**
	 * 时间取余
	 * 
	 * @param s
	 * @return
	 */
	private String analyzeTime(int s) {
		String str1;
		String str2;
		int intTest = 0;
		// For s=7 the result is "00:07". For s=75, minutes are 75/60=1 giving "01" and seconds are
		// 75%60=15 giving "01:15". Minutes are never wrapped, so 6000 gives "100:00".
		if (s < 60) {
			intTest = s % 60;
			if (intTest > 9) {
				str1 = "00";
				str2 = intTest + "";
			} else {
				str1 = "00";
				str2 = "0" + intTest;
			}
		} else {
			intTest = s / 60;
			if (intTest > 9) {
				str1 = intTest + "";
			} else {
				str1 = "0" + intTest;
			}
			int intTest2 = s % 60;
			if (intTest2 > 9) {
				str2 = intTest2 + "";
			} else {
				str2 = "0" + intTest2;
			}
		}
		return str1 + ":" + str2;
	}

	public static byte[] readFileBytes(String path, Context context)
			throws Exception {
		// Loads the whole file into memory in 1 KB reads.
		FileInputStream fis = new FileInputStream(path);
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = fis.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		byte[] audioBytes = bos.toByteArray();
		bos.close();
		fis.close();
		return audioBytes;
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPlaying();
	}

	/**
	 * 接收服务器数据
	 * 
	 */
	public class UploadAudioTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			// execute is called with a String[], so the varargs array really is a String[] and
			// this cast holds.
			return uploadAudio((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadResult((StatusInfo) result);
		}

		@Override
		protected void onPreExecute() {
			// A network type of 0 is treated as no connection. Cancelling before the background
			// work starts means onPostExecute is not called.
			if (NetworkUtils2.getNetworkType(context22) == 0) {
				showToastRes(R.string.network_connection_error);
				cancel(true);
			} else {
				showProgressDialog(context22, R.string.uploading);
			}
		}

		protected StatusInfo uploadAudio(String... params) {
			StatusInfo status = new StatusInfo();
			try {
				// Credentials and ids come from preferences, defaulting to "" and 0. The returned
				// string is parsed as a JSON object carrying "info" and "status".
				String url = apiClient.buildChildAudioUrl(
						AppPreferences.store.getString("parentsid", ""),
						AppPreferences.store.getString("parentspwd", ""),
						AppPreferences.store.getInt("childrenid", 0),
						AppPreferences.store.getInt("classid", 0), description,
						audioData, type);

				JSONObject v = new JSONObject(url);
				status.setInfo(v.getString("info"));
				status.setStatus(v.getString("status"));
			} catch (Exception e) {
				// 出错时返回未填充的状态
				e.printStackTrace();
			}
			// On any exception the status fields stay unset, so onUploadResult reports a save
			// failure.
			return status;
		}

		protected void onUploadResult(StatusInfo status) {
			dismissProgressDialog();

			// Only the exact status "success" finishes the activity, with result code 1 for the
			// caller.
			if ("success".equals(status.getStatus())) {
				setResult(1);
				finish();
			} else {
				showToastRes(R.string.save_failure);
			}
		}
	}
}
