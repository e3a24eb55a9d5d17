/*
 * Tests the leave-request screens reached from the home tab: the month's list, a new request and
 * its checks, a request's detail with revoking, and an earlier month's list. Dates are taken
 * relative to today, so the tests do not depend on the calendar. Wheels 0, 1 and 2 are set to a
 * year, a month and a day. openLeaves logs in and asserts the list screen, and every test begins
 * with it.
 */
package com.draroren.xqjyp.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.func.home.leave.AddLeaveActivity;
import com.draroren.xqjyp.func.home.leave.AskForLeaveActivity;
import com.draroren.xqjyp.func.home.leave.LeaveDetialActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Leave requests: the month's list, a new request with its checks, a request's detail and revoking it. */
public class LeaveTest extends JobTest {
    private void openLeaves() {
        d.login("13800000001", "123456");
        d.click("btn_tab_home");
        d.click("请假");
        assertEquals(AskForLeaveActivity.class, d.top().getClass());
    }

    @Test
    public void aNewRequestNeedsEveryFieldAndAStartNotAfterItsEnd() {
        openLeaves();
        // Exactly one request with this label is listed at the start. The count rises to two once
        // a request has been added.
        assertEquals(1, d.texts().stream().filter("李小宝事假"::equals).count());
        d.click("tv_right");
        assertEquals(AddLeaveActivity.class, d.top().getClass());
        d.click("btn_post_leave");
        assertTrue(d.toasts().contains("请完整填写全部请假内容"));

        d.click("ll_btn_leave_choose_type");
        d.wheel(0, "事假");
        d.click("确定");
        d.click("ll_btn_leave_choose_start_time");
        // The start time is confirmed with the picker's first values.
        d.click("确定");
        d.click("ll_btn_leave_choose_end_time");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        d.wheel(0, "" + yesterday.get(Calendar.YEAR));
        // Calendar.MONTH counts from zero, so 1 is added to match the wheel's label.
        d.wheel(1, "" + (yesterday.get(Calendar.MONTH) + 1));
        d.wheel(2, "" + yesterday.get(Calendar.DAY_OF_MONTH));
        d.click("确定");
        d.type("et_leave_content", "看牙医");
        d.click("btn_post_leave");
        assertTrue(d.toasts().contains("时间选择错误，请确认！"));
        // The bad range is refused before anything is posted.
        assertTrue(server.posted("Childleave/childleave").isEmpty());

        d.click("ll_btn_leave_choose_end_time");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 1);
        d.wheel(0, "" + later.get(Calendar.YEAR));
        d.wheel(1, "" + (later.get(Calendar.MONTH) + 1));
        d.wheel(2, "" + later.get(Calendar.DAY_OF_MONTH));
        d.click("确定");
        d.click("btn_post_leave");
        d.waitFor(() -> d.top() instanceof AskForLeaveActivity, 10000);
        d.settle(1000);

        List<JSONObject> leaves = server.rows("leaves");
        JSONObject added = leaves.get(leaves.size() - 1);
        assertEquals("看牙医", added.optString("content"));
        // The type chosen on the wheel is sent as typeid 2.
        assertEquals("2", added.optString("typeid"));
        // The start date is today and the end date tomorrow, so the two are 86400 s apart; the 60
        // s delta absorbs the seconds between choices.
        assertEquals(86400, added.optLong("end_time") - added.optLong("start_time"), 60);
        assertEquals(2, d.texts().stream().filter("李小宝事假"::equals).count());
    }

    @Test
    public void aPendingRequestIsRevokedFromItsDetail() {
        openLeaves();
        d.click("李小宝事假");
        assertEquals(LeaveDetialActivity.class, d.top().getClass());
        assertTrue(d.texts().contains("回老家。"));
        d.click("btn_leave_cancle");
        d.waitFor(() -> d.top() instanceof AskForLeaveActivity, 10000);

        Map<String, String> sent = server.posted("Childleave/revoke_leave").get(0);
        // The detail screen sends that request's id, 2, and row 1 of the table then holds status
        // 4.
        assertEquals("2", sent.get("leave_id"));
        assertEquals("4", server.rows("leaves").get(1).optString("apply_status"));
        assertTrue(d.texts().contains("已取消"));

        d.click("李小宝病假");
        assertTrue(d.texts().contains("发烧在家休息。"));
        // For the other request the revoke button is not shown.
        assertFalse(d.top().findViewById(com.draroren.xqjyp.R.id.btn_leave_cancle).isShown());
    }

    @Test
    public void anEarlierMonthListsThatMonthsRequests() {
        openLeaves();
        d.click("ll_choose_time");
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        d.wheel(0, "" + month.get(Calendar.YEAR));
        d.wheel(1, "" + (month.get(Calendar.MONTH) + 1));
        d.click("确定");

        String shown = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        assertTrue(d.texts().contains(shown));
        List<Map<String, String>> asked = server.posted("Childleave/leavelist");
        // The month is sent in seconds, so it is multiplied by 1000 and formatted the same way as
        // the label shown. For example, 1700000000 becomes 1700000000000 ms.
        long asked1 = Long.parseLong(asked.get(asked.size() - 1).get("month")) * 1000;
        assertEquals(shown, new SimpleDateFormat("yyyy-MM").format(asked1));
        // Last month's list must not contain this month's request.
        assertFalse(d.texts().contains("李小宝事假"));
    }
}
