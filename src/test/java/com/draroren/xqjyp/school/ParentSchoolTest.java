/*
 * Covers the parenting tab with a logged-in parent (id 1): its expert Q&A hub and video
 * categories, a video's question list and view counter, asking questions from the hub, from a
 * video and from an expert's page, a category's answer page, and the expert screen it leads to.
 * Questions are written on an AskActivity that needs a title, and the server records each
 * submission. Checks are made on the visible texts, on the rows the server holds (through row) and
 * on the form fields posted. The expert link from an answer page is driven by calling the page's
 * JavaScript bridge directly, and the voice answer is played through a Robolectric MediaPlayer
 * that has media info registered for its URL.
 */
package com.draroren.xqjyp.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AskActivity;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.activity.ProfessorDetailActivity;
import com.draroren.xqjyp.activity.QuestionActivity;
import com.draroren.xqjyp.activity.QuestionDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The 育儿 tab (expert Q&A hub and video categories), a video and its questions, asking, the category screens and an expert. */
public class ParentSchoolTest extends JobTest {
    @Before
    public void setUp() throws Exception {
        d.login("13800000001", "123456");
    }

    /**
     * Returns the first row whose field, read as text, equals String.valueOf(value), so the int 1
     * matches "1"; it returns null when no row matches.
     */
    private JSONObject row(String table, String key, Object value) {
        for (JSONObject x : server.rows(table)) if (x.optString(key).equals(String.valueOf(value))) return x;
        return null;
    }

    @Test
    public void aVideoOfACategoryOpensWithItsQuestionsAndCountsTheView() {
        d.click("btn_tab_guidance");
        d.click("入园准备");
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("专家问答", "入园准备", "亲子游戏", "如何帮孩子适应幼儿园")));
        // Row 1 of the category list opens the video whose questions are asserted next.
        d.item("rv_school", 1);
        assertEquals(ParentSchoolDetailActivity.class, d.screen().getClass());
        d.click("问答");
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("入园焦虑的应对方法。", "孩子不愿意上幼儿园怎么办？", "专家:陈静")));
        // After this single open, the view counter of video 1 must read 13.
        assertEquals(13, row("videos", "id", 1).optInt("clicks"));
    }

    @Test
    public void theHubAsksAQuickQuestionThatMyQuestionsThenList() {
        d.click("btn_tab_guidance");
        // the experts come once, however many pages of questions follow
        assertEquals(2, ((ViewPager) d.find("pager")).getAdapter().getCount());
        d.click("btn_quick_ask");
        assertEquals(AskActivity.class, d.screen().getClass());
        // Content without a title is refused: the warning toast appears and nothing is posted.
        d.type("tv_cate_content", "晚上不敢关灯睡");
        d.click("tv_right");
        assertTrue(d.toasts().contains("提问题目不能为空"));
        assertTrue(server.posted("question/question_add").isEmpty());
        d.type("tv_cate_title", "宝宝怕黑");
        d.click("tv_right");
        d.waitFor(() -> d.toasts().contains("提问成功"), 5000);
        assertEquals("1", row("questions", "title", "宝宝怕黑").optString("parentsid"));
        // The request also carries the app language, which is zh here.
        assertEquals("zh", server.posted("question/question_add").get(0).get("language"));
        d.click("btn_question_mine");
        assertEquals(QuestionActivity.class, d.screen().getClass());
        // My-questions lists only this parent's questions, so the question seen under the video
        // must be absent.
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("宝宝怕黑", "挑食怎么办？")));
        assertFalse(d.texts().contains("孩子不愿意上幼儿园怎么办？"));
    }

    @Test
    public void aQuestionAskedUnderAVideoShowsInThatVideosQuestions() {
        d.click("btn_tab_guidance");
        d.click("入园准备");
        d.item("rv_school", 1);
        d.click("问答");
        d.click("iv_add_comment");
        d.type("tv_cate_title", "分离焦虑多久能好");
        d.type("tv_cate_content", "已经哭了两周");
        d.click("tv_right");
        d.waitFor(() -> d.toasts().contains("提问成功"), 5000);
        // Going back and opening the video again reloads its questions, which must now include the
        // new one.
        d.back();
        d.item("rv_school", 1);
        d.click("问答");
        assertTrue(d.texts().contains("分离焦虑多久能好"));
    }

    @Test
    public void aQuestionAskedOnAnExpertsPageReachesThatExpert() {
        d.click("btn_tab_guidance");
        d.click("iv_professor");
        d.click("btn_ask");
        d.type("tv_cate_title", "宝宝咬人");
        d.type("tv_cate_content", "在幼儿园咬小朋友");
        d.click("tv_right");
        d.waitFor(() -> d.toasts().contains("提问成功"), 5000);
        d.back();
        // Reopening the expert shows the question just asked on that expert's page.
        d.click("iv_professor");
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("陈静", "宝宝咬人")));
    }

    @Test
    public void aCategorysAnswerPageLeadsToTheExpert() throws Exception {
        d.click("btn_tab_home");
        d.click("专家问答");
        d.item("rv_question_cate", 0);
        assertEquals(QuestionActivity.class, d.screen().getClass());
        // The category's list is filtered, so a question from another category must be absent.
        assertFalse(d.texts().contains("挑食怎么办？"));
        d.item("rv_question_list", 1);
        QuestionDetailActivity page = (QuestionDetailActivity) d.screen();
        WebView web = (WebView) page.findViewById(R.id.wv_ques_detail);
        // The answer page is a WebView, and its URL must select question 1 from the questions
        // table.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("t=questions&id=1"));
        // the page calls window.OCModel.answer_uid(expert id)
        ((QuestionDetailActivity.JsBridge) shadowOf(web).getJavascriptInterface("OCModel")).answer_uid(1);
        d.settle(1500);
        assertEquals(ProfessorDetailActivity.class, d.screen().getClass());
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("陈静", "擅长领域:儿童心理", "孩子不愿意上幼儿园怎么办？")));
        assertFalse(d.texts().contains("挑食怎么办？"));
        // the voice answer plays here, whether or not a video was opened before
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://server.example/Uploads/answer/a1.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        d.click("ll_comment_voice");
        // While the answer plays, the voice icon is an AnimationDrawable.
        assertTrue(((ImageView) d.find("iv_comment_voice")).getDrawable() instanceof AnimationDrawable);
    }
}
