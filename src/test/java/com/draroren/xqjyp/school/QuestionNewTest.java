/*
 * Opens online consultation from the home tab before each test, then works inside one category's
 * questions: reading a question and its answers, answering it, and deleting an answer by a long
 * press. answered() checks the server's qnanswers rows, so a deleted answer is verified both there
 * and on screen. An empty answer is refused before any post. Only an answer of the logged-in
 * parent opens the delete dialog.
 */
package com.draroren.xqjyp.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.activity.AnswerQuesActivity;
import com.draroren.xqjyp.activity.QuesNewDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Online consultation (home 在线咨询): a class's questions, a question's answers, answering, deleting my answer. */
public class QuestionNewTest extends JobTest {
    @Before
    public void setUp() throws Exception {
        d.login("13800000001", "123456");
        d.click("btn_tab_home");
        d.click("在线咨询");
    }

    /**
     * Returns true if any stored answer has exactly this content.
     */
    private boolean answered(String text) {
        for (JSONObject a : server.rows("qnanswers")) if (a.optString("answer_content").equals(text)) return true;
        return false;
    }

    @Test
    public void answerAQuestionThenDeleteMyAnswer() {
        d.click("教学");
        d.item("rv_question_new", 0);
        assertEquals(QuesNewDetailActivity.class, d.screen().getClass());
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("有英语课吗？", "想了解课程安排。")));
        d.click("btn_answer_ques");
        assertEquals(AnswerQuesActivity.class, d.screen().getClass());
        // Sending an empty reply shows a toast and posts nothing.
        d.click("tv_right");
        assertTrue(d.toasts().contains("请输入回复内容"));
        assertTrue(server.posted("questionnew/answer_add").isEmpty());
        d.type("et_answer_content", "每周两节");
        d.click("tv_right");
        // After a successful reply the detail screen must be back on top and list the new answer.
        d.waitFor(() -> d.screen() instanceof QuesNewDetailActivity && d.texts().contains("每周两节"), 5000);
        // The new answer is row 0, and a long press on it offers delete.
        d.hold("rv_ques_new_ans_list", 0);
        d.click("确定");
        d.waitFor(() -> d.toasts().contains("删除成功"), 5000);
        assertFalse(answered("每周两节"));
        // The wait gives the list time to refresh before checking that the answer has gone from
        // the screen as well.
        d.settle(1000);
        assertFalse(d.texts().contains("每周两节"));
    }

    @Test
    public void onlyMyOwnAnswerOffersDelete() {
        d.click("保育");
        d.item("rv_question_new", 0);
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("午睡时间为12:30到14:30。", "我家也是这个时间。")));
        // Row 0 is someone else's answer; either no dialog was ever made or the latest one is not
        // showing.
        d.hold("rv_ques_new_ans_list", 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
        // Row 1 is this parent's answer, so the delete dialog must show.
        d.hold("rv_ques_new_ans_list", 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
