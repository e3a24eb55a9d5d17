/*
 * Downloads the file at AppConfig.apkUrl on the IntentService worker thread into
 * AppConfig.rootDir, naming it after the URL's last path segment, then hands it to
 * NetworkUtils2.installApk.
 */
package com.draroren.xqjyp.controls;

import android.app.IntentService;
import android.content.Intent;

import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Self-update started by a push message (msg_type 7): downloads the app's apk (AppConfig.apkUrl)
 * into AppConfig.rootDir and hands it to the installer.
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // e.g. a URL ending in /app/client.apk saves as client.apk; a URL with no slash keeps its
        // whole text as the name.
        File apkFile = new File(AppConfig.rootDir, AppConfig.apkUrl.substring(AppConfig.apkUrl.lastIndexOf('/') + 1));
        apkFile.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.apkUrl).openConnection();
            // try-with-resources closes both streams before the connection is disconnected; the
            // installer starts only if the copy finished without an IOException.
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
            NetworkUtils2.installApk(this, apkFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
