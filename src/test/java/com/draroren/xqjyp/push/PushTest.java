/*
 * Delivers push messages through JPushInterface and checks what the app does with each kind. A
 * custom message is re-broadcast under the FORWARDED action, but only while the main tabs are in
 * front. An opened notification brings MainTabActivity to the front; for msg_type 1 its intent is
 * flagged isjpush, while msg_type 7 downloads the APK named by AppConfig.apkUrl into
 * AppConfig.rootDir instead. Every test logs in as the same parent first.
 */
package com.draroren.xqjyp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.activity.MainTabActivity;
import com.draroren.xqjyp.activity.Notices;
import com.draroren.xqjyp.config.AppConfig;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import cn.jpush.android.api.JPushInterface;

/** Push messages through MyReceiver, the self-update they can start, and the offline list cache. */
public class PushTest extends JobTest {
    /**
     * forwarded() filters the broadcasts the app has sent down to those with this action.
     */
    private static final String FORWARDED = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    private List<Intent> forwarded() {
        return shadowOf(d.app()).getBroadcastIntents().stream()
                .filter(i -> FORWARDED.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void customMessageIsForwardedOnlyWhileTheTabsAreInFront() {
        d.login("13800000001", "123456");
        // The extras JSON is passed through unchanged and comes back in the forwarded intent's
        // extras field.
        assertTrue(JPushInterface.deliverMessage("2_1", "明天放假", "{\"msg_type\":\"1\"}"));
        d.settle(500);
        List<Intent> got = forwarded();
        assertEquals(1, got.size());
        assertEquals("明天放假", got.get(0).getStringExtra("message"));
        assertEquals("{\"msg_type\":\"1\"}", got.get(0).getStringExtra("extras"));

        // With Notices in front, the second message must not be forwarded, so the count stays at
        // 1.
        d.start(new Intent(d.app(), Notices.class));
        JPushInterface.deliverMessage("2_1", "第二条", null);
        d.settle(500);
        assertEquals(1, forwarded().size());
    }

    @Test
    public void openedNotificationOpensTheTabsWithItsExtras() throws Exception {
        d.login("13800000001", "123456");
        d.start(new Intent(d.app(), Notices.class));
        d.push(true, "新消息", "{\"msg_type\":\"1\"}");
        assertEquals(MainTabActivity.class, d.top().getClass());
        assertTrue(d.top().getIntent().getBooleanExtra("isjpush", false));
    }

    @Test
    public void updateNotificationDownloadsTheApk() throws Exception {
        d.login("13800000001", "123456");
        // The file name is the last path segment of apkUrl; for example, a URL ending in /app.apk
        // gives rootDir/app.apk.
        File apk = new File(AppConfig.rootDir, AppConfig.apkUrl.substring(AppConfig.apkUrl.lastIndexOf('/') + 1));
        // The file is deleted first so that its appearing proves a new download.
        apk.delete();
        d.push(true, "新消息", "{\"msg_type\":\"7\"}");
        d.waitFor(apk::exists, 10000);
        d.settle(500);
        byte[] bytes = Files.readAllBytes(apk.toPath());
        // An APK is a ZIP archive, so a complete download starts with the bytes P and K.
        assertTrue(bytes.length > 2 && bytes[0] == 'P' && bytes[1] == 'K');
        assertEquals(MainTabActivity.class, d.top().getClass());
        // An update notification still brings the tabs forward, but without the isjpush flag.
        assertFalse(d.top().getIntent().getBooleanExtra("isjpush", false));
    }
}
