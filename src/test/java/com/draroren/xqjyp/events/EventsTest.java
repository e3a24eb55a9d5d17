/*
 * Covers the home tab's community modules, with a login and a home tab click done in setUp. An
 * activity sign-up must give a toast, a changed button and one stored enrolment even after another
 * click, while a refused sign-up keeps the sign-up button. Sharing sends a chooser intent.
 * Evaluations and questionnaires open EvaluationDetailActivity with their id in the intent.
 * Suggestions and app feedback refuse empty text before posting anything.
 */
package com.draroren.xqjyp.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draroren.app.util.NetworkUtils2;
import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.EvaluationDetailActivity;
import com.draroren.xqjyp.activity.QuestionarieActivity;
import com.draroren.xqjyp.config.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared activities, growth evaluations, questionnaires, a suggestion, app feedback. */
public class EventsTest extends JobTest {
    @Before
    public void setUp() throws Exception {
        d.login("13800000001", "123456");
        d.click("btn_tab_home");
    }

    @Test
    public void signingUpForAnActivityIsStoredOnce() {
        d.click("活动分享");
        assertTrue(d.texts().contains("图书漂流"));
        d.item("lv_action_share", 1);
        d.click("我要报名");
        d.waitFor(() -> d.toasts().contains("报名成功"), 5000);
        assertTrue(d.texts().contains("已报名"));
        // Clicking the button again after signing up must not add a second enrolment; the size
        // check of 1 below holds that.
        d.click("btn_subscribe");
        d.settle(500);
        List<JSONObject> enrolls = server.rows("enrolls");
        assertEquals(1, enrolls.size());
        assertEquals(1, enrolls.get(0).optInt("actid"));
    }

    @Test
    public void aSignUpTheServerRefusesLeavesTheButtonToSignUp() throws Exception {
        d.click("活动分享");
        d.item("lv_action_share", 1);
        // is_baoming is set to 0 on the first activities row only after the detail screen is open,
        // so just the sign-up request sees the change.
        server.rows("activities").get(0).put("is_baoming", 0);
        d.click("我要报名");
        d.waitFor(() -> d.toasts().contains("该活动不需要报名"), 5000);
        assertTrue(d.texts().contains("我要报名"));
        assertFalse(d.texts().contains("已报名"));
    }

    @Test
    public void anActivityIsSharedThroughTheShareSheet() {
        d.click("活动分享");
        d.item("lv_action_share", 1);
        // the detail screen keeps its share button hidden; its own click listener shares
        d.screen().findViewById(R.id.tv_right).performClick();
        d.settle(500);
        Intent chooser = d.sentOut();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's EXTRA_INTENT holds the text to share, which must point at the activities
        // entry with id 1.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("t=activities&id=1"));
    }

    @Test
    public void anEvaluationOpensItsPage() {
        d.click("成长评价");
        assertTrue(d.texts().contains("语言领域"));
        d.item("rv_question_cate", 1);
        assertEquals(EvaluationDetailActivity.class, d.screen().getClass());
        // Item 1 must be the evaluation with id 2, as the url extra shows.
        assertTrue(d.screen().getIntent().getStringExtra("url").contains("id=2"));
    }

    @Test
    public void anAnsweredQuestionnaireDoesNotOpenAgain() {
        d.click("问卷调查");
        assertTrue(d.texts().contains("伙食满意度调查"));
        d.item("notice_list", 1);
        assertEquals(EvaluationDetailActivity.class, d.screen().getClass());
        // Item 1 must be the questionnaire with id 1; 0 is the default when the wjId extra is
        // absent.
        assertEquals(1, d.screen().getIntent().getIntExtra("wjId", 0));
        // the page's form, as the parent sends it
        Map<String, String> form = new HashMap<>();
        form.put("wj_id", "1");
        form.put("parentsid", AppPreferences.preferences.getString("parentsid", ""));
        form.put("answer", "满意");
        // The answer is posted straight to the Assess/answer address with wj_id, the saved
        // parentsid and the answer. After back, the list must mark it answered, and opening it
        // again must toast instead of showing the page.
        NetworkUtils2.postForm("http://server.example/pmobile.php?s=/Assess/answer", form);
        d.back();
        assertTrue(d.texts().contains("已答"));
        d.item("notice_list", 1);
        assertEquals(QuestionarieActivity.class, d.screen().getClass());
        assertTrue(d.toasts().contains("该问卷已答!"));
    }

    @Test
    public void aSuggestionNeedsTextAndIsStored() {
        d.click("意见建议");
        // The first tv_right click has no text, so it must toast and post nothing to
        // feedback/feedback.
        d.click("tv_right");
        assertTrue(d.toasts().contains("请输入内容"));
        assertTrue(server.posted("feedback/feedback").isEmpty());
        d.type("disp_txt", "希望增加户外活动");
        d.click("tv_right");
        d.waitFor(() -> d.toasts().contains("提交成功"), 5000);
        assertEquals("希望增加户外活动", server.rows("feedback").get(0).optString("content"));
    }

    @Test
    public void appFeedbackFromTheMineTabIsStored() {
        d.click("btn_tab_person");
        d.click("tv_feedback");
        // Same empty-text rule for app feedback: nothing may reach feedback/appfeedback before
        // text is typed.
        d.click("tv_right");
        assertTrue(server.posted("feedback/appfeedback").isEmpty());
        d.type("disp_txt", "很好用");
        d.click("tv_right");
        d.waitFor(() -> d.toasts().contains("提交成功"), 5000);
        assertEquals("很好用", server.rows("appfeedback").get(0).optString("content"));
    }
}
