/*
 * Drives the "我" tab through the inherited Driver `d` and checks both what the screen shows and
 * what the inherited `server` stored. Every test starts from openPerson, then acts through clicks,
 * typing, pickers and long presses. It asserts on visible texts and toasts, and then on server
 * rows or posted requests. Dialog-based edits go through shownDialog, which reads the latest
 * Robolectric dialog, so a check runs only after the click that opens that dialog.
 */
package com.draroren.xqjyp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.draroren.xqjyp.Driver;
import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.func.mine.EditCardInfoActivity;
import com.draroren.xqjyp.func.mine.PersonActivity;
import com.draroren.xqjyp.func.mine.RelationListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The "我" tab: the child's profile, attendance cards, relatives, and face registration up to its licence. */
public class MineTest extends JobTest {
    /**
     * Logs in with a fixed account and opens the person tab, asserting the screen so that later
     * steps fail here rather than on a wrong page.
     */
    private void openPerson() {
        d.login("13800000001", "123456");
        d.click("btn_tab_person");
        assertEquals(PersonActivity.class, d.screen().getClass());
    }

    /**
     * ShadowDialog keeps the most recently created dialog even after it closes, so the isShowing
     * check guards against acting on a stale one.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Returns the server's children row with this id; get() throws when no row matches, which
     * fails the test.
     */
    private JSONObject child(int id) {
        return server.rows("children").stream().filter(c -> c.optInt("id") == id).findFirst().get();
    }

    @Test
    public void theEditedProfileIsSavedWithTheBirthdayInSeconds() {
        openPerson();
        d.click("tr_baby_name");
        // An empty name is confirmed on purpose: the old name must still be shown afterwards, so
        // an empty name is not applied.
        Driver.descendant(shownDialog().getWindow().getDecorView(), EditText.class).setText("");
        d.click("确定");
        assertTrue(d.texts().contains("李小宝"));
        d.click("tr_baby_name");
        Driver.descendant(shownDialog().getWindow().getDecorView(), EditText.class).setText("李大宝");
        d.click("确定");
        d.click("tr_sex");
        d.pick("女");
        d.click("tr_relation");
        d.pick("妈妈");
        d.click("tr_birth");
        // The wheels are indexed year, month and day, so picking "3" and "5" must show as
        // "2016-03-05".
        d.wheel(0, "2016");
        d.wheel(1, "3");
        d.wheel(2, "5");
        ((DatePickerDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.settle(300);
        assertTrue(d.texts().containsAll(List.of("李大宝", "女", "妈妈", "2016-03-05")));

        d.click("tv_right");
        assertTrue(d.toasts().contains("保存成功"));
        JSONObject c = child(1);
        assertEquals("李大宝", c.optString("childname"));
        // The sex picked as 女 is stored as "0".
        assertEquals("0", c.optString("childsex"));
        Calendar day = Calendar.getInstance();
        // The server keeps the birthday in seconds, so it is scaled to milliseconds and read in
        // the default time zone; only year and day are compared.
        day.setTimeInMillis(c.optLong("childbirthday") * 1000);
        assertEquals(2016, day.get(Calendar.YEAR));
        assertEquals(5, day.get(Calendar.DAY_OF_MONTH));
        // The relation 妈妈 is stored as relationid "2" on the first links row.
        assertEquals("2", server.rows("links").get(0).optString("relationid"));
    }

    @Test
    public void cardsAreCheckedAddedAndDeleted() {
        openPerson();
        d.click("tr_card_manage");
        assertEquals(EditCardInfoActivity.class, d.top().getClass());
        assertTrue(d.texts().contains("100001"));

        // The card checks run in order: empty number, then a 10-digit bank number that breaks the
        // 16 to 19 digit rule, then a valid RFID number.
        d.click("tv_right");
        d.click("确认");
        assertTrue(d.toasts().contains("IC卡号不能为空！"));
        d.click("rb_attend_bank");
        d.type("et_card_number", "6222021234");
        d.click("确认");
        assertTrue(d.toasts().contains("银行卡号应为16到19位数字！"));
        d.click("rb_attend_rfid");
        d.type("et_card_number", "200002");
        d.click("确认");
        assertTrue(d.toasts().contains("添加成功"));
        assertTrue(d.texts().containsAll(List.of("100001", "200002")));

        // Deletion is a long press on the card's text followed by confirming with 完成.
        d.hold("100001");
        d.click("完成");
        assertTrue(d.toasts().contains("删除成功"));
        assertFalse(d.texts().contains("100001"));
        // Only the card added in this test remains on the server.
        assertEquals(List.of("200002"), server.rows("cards").stream()
                .map(x -> x.optString("card_number")).collect(Collectors.toList()));
    }

    @Test
    public void deletingTheLastCardShowsTheEmptyState() {
        openPerson();
        d.click("tr_card_manage");
        assertTrue(d.texts().contains("100001"));

        d.hold("100001");
        d.click("完成");
        assertTrue(d.toasts().contains("删除成功"));
        assertTrue(server.rows("cards").isEmpty());
        assertTrue(d.find("iv_empty").isShown());
    }

    @Test
    public void aRelativeIsInvitedListedAndRemoved() {
        openPerson();
        d.click("tv_relation_invite");
        // A phone number containing a letter gets the same prompt as no number at all.
        d.type("et_phone_num", "15a12345678");
        d.click("btn_send");
        assertTrue(d.toasts().contains("请输入亲友手机号"));
        d.type("et_phone_num", "13912345678");
        d.click("btn_send");
        assertTrue(d.toasts().contains("请选择关系"));
        d.click("tv_relationship");
        d.pick("奶奶");
        d.click("btn_send");
        assertTrue(d.toasts().contains("邀请成功"));
        // Only the most recent member/request post is checked.
        List<Map<String, String>> sent = server.posted("member/request");
        assertEquals("13912345678", sent.get(sent.size() - 1).get("parentstel"));

        d.click("btn_invite");
        assertEquals(RelationListActivity.class, d.top().getClass());
        List<String> texts = d.texts();
        assertTrue(texts.contains("李明(李小宝爸爸)"));
        assertTrue(texts.contains("13912345678(李小宝奶奶)"));
        // Exactly one 删除 button is expected among the listed relatives.
        assertEquals(1, texts.stream().filter("删除"::equals).count());
        d.click("删除");
        assertTrue(d.toasts().contains("删除成功"));
        assertFalse(d.texts().contains("13912345678(李小宝奶奶)"));
        // After the removal exactly one link to child 1 remains.
        assertEquals(1, server.rows("links").stream().filter(l -> l.optInt("childid") == 1).count());
    }

    @Test
    public void faceRegistrationStopsWhereTheEngineLicenceIsRefused() {
        openPerson();
        d.click("tr_face");
        // Opening face registration must end in the server error toast, with the person screen
        // still on top.
        assertTrue(d.toasts().contains("无法连接服务器，请稍后再试！"));
        assertEquals(PersonActivity.class, d.screen().getClass());
    }
}
