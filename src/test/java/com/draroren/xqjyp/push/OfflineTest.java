/*
 * Covers three separate failure paths: the notices list shown from its cache once the network is
 * off, a crash on a background thread reported to the server on the next start of the tabs, and
 * the message a ResponseException takes from its cause. The first two log in as parent
 * 13800000001.
 */
package com.draroren.xqjyp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.activity.MainTabActivity;
import com.draroren.xqjyp.activity.Notices;
import com.draroren.xqjyp.exception.ResponseException;

import org.json.JSONObject;
import org.junit.Test;

import java.net.UnknownHostException;
import java.util.List;

/** The cached list answers shown without a network, the crash report, the error-code messages. */
public class OfflineTest extends JobTest {
    @Test
    public void noticesShowTheirCachedAnswerWithoutNetwork() throws Exception {
        d.login("13800000001", "123456");
        d.click("btn_tab_home");
        d.click("通知公告");
        assertEquals(Notices.class, d.top().getClass());
        d.waitFor(() -> d.texts().contains("本周五下午家长会。"), 10000);
        // Every visible text is captured while online; the offline screen must match it exactly,
        // so the cached answer renders like the live one.
        List<String> online = d.texts();
        d.back();

        d.network(false, server);
        d.click("通知公告");
        d.waitFor(() -> d.texts().contains("本周五下午家长会。"), 10000);
        assertEquals(online, d.texts());
    }

    @Test
    public void crashIsReportedOnTheNextStart() throws Exception {
        d.login("13800000001", "123456");
        // The uncaught exception is thrown on its own thread, and join makes sure that thread has
        // ended before MainTabActivity is started again.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        });
        crashing.start();
        crashing.join();
        d.start(new Intent(d.app(), MainTabActivity.class));
        d.waitFor(() -> !server.rows("crashes").isEmpty(), 10000);
        JSONObject report = server.rows("crashes").get(0);
        // The report must carry the logged-in parent's id, 1, and its content must include the
        // exception's class and message.
        assertEquals("1", report.optString("parentsid"));
        assertTrue(report.optString("content").contains("IllegalStateException: 测试崩溃"));
    }

    @Test
    public void failuresGetTheMessageOfTheirCode() {
        // An UnknownHostException maps to the can't-connect message, and any other exception maps
        // to the unknown-error message.
        assertEquals("无法连接服务器", new ResponseException(new UnknownHostException("x")).getMessage());
        assertEquals("未知错误", new ResponseException(new Exception("x")).getMessage());
    }
}
