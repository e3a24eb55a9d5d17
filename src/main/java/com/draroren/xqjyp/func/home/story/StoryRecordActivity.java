/*
 * Ties one story id to one local MP3 file, an AudioRecorder writing that file, and a recording
 * flag checked by the record button, the upload button and onDestroy. The record button toggles:
 * it stops a running recording, or asks for microphone and storage permission and starts one.
 * Upload stops any running recording, refuses an empty file, then UploadStoryTask reads the file,
 * Base64-encodes it and sends it with the parent's stored credentials, closing the screen when the
 * server answers success.
 */
package com.draroren.xqjyp.func.home.story;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.app.util.Base64Util;
import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.activity.MakeAudio;
import com.draroren.xqjyp.api.ParentApi;
import com.draroren.xqjyp.audio.AudioRecorder;
import com.draroren.xqjyp.config.AppConfig;
import com.draroren.xqjyp.config.AppPreferences;

import io.reactivex.functions.Consumer;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the parent reading a story aloud (MP3) and uploads it to Story/addStory. Extras:
 * storyId (int), title, content.
 */
public class StoryRecordActivity extends BaseActivity {
    private int storyId;
    private File audioFile;
    private AudioRecorder recorder;
    /**
     * True only between a successful start2 and the next stop; the button label follows it.
     */
    private boolean recording = false;
    private Button recordButton;
    private ParentApi storyApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_record);
        // Without the extra the id is -1, and the file below is named story_-1.mp3.
        storyId = getIntent().getIntExtra("storyId", -1);
        storyApi = new ParentApi(getCurrentLanguage());
        showBackButton("");
        setToolbarTitleRes(R.string.story_record);
        ((TextView) findViewById(R.id.tv_story_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_story_content)).setText(getIntent().getStringExtra("content"));

        // Creates the audio folder when missing so the recorder has somewhere to write.
        new File(AppConfig.audioDir).mkdirs();
        audioFile = new File(AppConfig.audioDir, "story_" + storyId + ".mp3");
        // Deleting any earlier file for this story means the upload check sees length 0 until a
        // new recording is made, since File.length returns 0 for a file that doesn't exist.
        audioFile.delete();
        recorder = new AudioRecorder(audioFile);
        recorder.bindProgressBar((ProgressBar) findViewById(R.id.pb_record_volume));

        recordButton = (Button) findViewById(R.id.btn_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                    return;
                }
                // Permission is asked on every start; recording begins only when granted,
                // otherwise permissionDialog is shown.
                askPermissions("录音", Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startRecording();
                        } else {
                            permissionDialog.show();
                        }
                    }
                });
            }
        });
        setRightButtonText(R.string.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first lets the recorder finish the file before its length is checked
                // and it is read.
                if (recording) {
                    stopRecording();
                }
                if (audioFile.length() == 0) {
                    showToastRes(R.string.have_not_record);
                    return;
                }
                new UploadStoryTask().execute();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the recorder when the screen closes mid-recording.
        if (recording) {
            recorder.stop();
        }
    }

    private void startRecording() {
        try {
            // recording and the button label change only after start2 returns; if it throws, the
            // state stays idle and a toast shows.
            recorder.start2();
            recording = true;
            recordButton.setText(R.string.record_stop);
        } catch (Exception e) {
            showToastRes(R.string.tip_error_please_try_later);
        }
    }

    private void stopRecording() {
        recorder.stop();
        recording = false;
        recordButton.setText(R.string.record_start);
    }

    class UploadStoryTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Without a network the task is cancelled, so onPostExecute isn't called, and the
            // return keeps the progress dialog from being shown at all.
            if (NetworkUtils2.getNetworkType(context) == 0) {
                showToastRes(R.string.network_connection_error);
                cancel(true);
                return;
            }
            showProgressDialog(context, R.string.uploading);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any failure while reading, encoding or sending becomes null, which onPostExecute
                // reports as a network error.
                String audio = Base64Util.encode(MakeAudio.readFileBytes(audioFile.getPath(), context));
                // The story id goes as text, so 12 is sent as "12".
                return storyApi.addStory(AppPreferences.PreferenceStore.getString("parentsid", ""),
                        AppPreferences.PreferenceStore.getString("parentspwd", ""), storyId + "", audio);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            if (result == null) {
                showToastRes(R.string.network_connection_error);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // The server's info is shown whatever the status; only "success" closes the
                // screen, any other status leaves the recording for another try.
                showToast(json.optString("info"));
                if ("success".equals(json.optString("status"))) {
                    finish();
                }
            } catch (JSONException e) {
                showToastRes(R.string.tip_load_data_error);
            }
        }
    }
}
