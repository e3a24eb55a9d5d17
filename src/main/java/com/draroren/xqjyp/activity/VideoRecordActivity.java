/*
 * Shows no screen of its own: it starts the camera app's video capture into a new .mp4 in
 * AppConfig.videoDir, then on return saves a JPEG thumbnail beside it and returns both paths. The
 * target file survives recreation through the saved state, so the result still maps to the right
 * file. It finishes after every capture return, and sets RESULT_OK only when a non-empty file
 * exists.
 */
package com.draroren.xqjyp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;

import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a video with the device's camera app into AppConfig.videoDir and returns its path
 * ("path") and a cover picture ("imagePath") to TakeChildPhoto.
 */
public class VideoRecordActivity extends BaseActivity {
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // recreated while the camera app was in front: its result comes to this instance
            videoFile = new File(savedInstanceState.getString("path"));
            // Returning here keeps a recreated instance from launching a second capture.
            return;
        }
        new File(AppConfig.videoDir).mkdirs();
        // The name is the current time in milliseconds, so each recording gets its own file.
        videoFile = new File(AppConfig.videoDir, System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getFileUri(this, videoFile));
        // Lets the camera app write to the URI it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", videoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The length check rejects an OK result that left the file empty; in that case and on any
        // other result code, the caller gets the default result.
        if (resultCode == RESULT_OK && videoFile.length() > 0) {
            Intent result = new Intent();
            result.putExtra("path", videoFile.getAbsolutePath());
            Bitmap cover = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            // The cover is named after the video with .jpg added; "imagePath" is added only when a
            // thumbnail exists and was written without an IOException.
            File coverFile = new File(AppConfig.videoDir, videoFile.getName() + ".jpg");
            if (cover != null) {
                try (FileOutputStream out = new FileOutputStream(coverFile)) {
                    cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    result.putExtra("imagePath", coverFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
