/*
 * Installs itself as the process-wide default uncaught-exception handler and saves each crash's
 * stack trace as its own UTF-8 file in the app's "crash" directory. It then passes the crash on to
 * whichever handler was installed before it. Later, uploadCrashFiles lists that directory on the
 * caller's thread and sends each file from a new background thread as form fields along with the
 * parent id. A file is deleted only after a non-null reply, so failed uploads stay for the next
 * call. Installation happens only once, on the first getInstance call.
 */
package com.draroren.xqjyp.util.crash;

import android.util.Log;

import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.config.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an uncaught exception's stack trace to a crash file before the process dies, and uploads
 * the pending crash files later (MainTabActivity, on each start of the main screen).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
        // The earlier default handler is captured before this one replaces it, so
        // uncaughtException can still hand the crash on to it.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private static File crashDir() {
        File dir = new File(UerbParentsApplication.getInstance().getFilesDir(), "crash");
        // The result of mkdirs is ignored: it also returns false when the directory already
        // exists, and a missing directory only shows up later as a failed write or a null listing.
        dir.mkdirs();
        return dir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        // The millisecond timestamp in the name gives each crash its own file, so an earlier
        // crash's trace that has not been uploaded yet is not overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(crashDir(), "crash-" + System.currentTimeMillis() + ".log"))) {
            out.write(trace.toString().getBytes("UTF-8"));
        } catch (Exception writeFailed) {
            Log.e(TAG, "crash file not written", writeFailed);
        }
        // Passing the crash on lets the earlier handler run its usual crash handling. If there was
        // no earlier handler, this method just returns once the file is written.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    private static String read(File file) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, and the loop stops at the first count that is not
            // positive.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }

    /** Posts each pending crash file in the background; a file the server took is deleted. */
    public void uploadCrashFiles() {
        // Listing happens on the calling thread. The background thread works only on this captured
        // array, so files created after this point wait for the next call.
        final File[] files = crashDir().listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("parentsid", AppPreferences.prefs.getString("parentsid", ""));
                        params.put("name", file.getName());
                        params.put("content", read(file));
                        // A null reply counts as a failed upload: the file is kept and is sent
                        // again, with all the others still listed, on the next call.
                        if (NetworkUtils2.postForm("http://school-api.example/pmobile.php?s=/Crash/upload", params) != null) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "crash file not sent", e);
                    }
                }
            }
        }).start();
    }
}
