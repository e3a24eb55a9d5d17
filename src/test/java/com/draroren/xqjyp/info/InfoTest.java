/*
 * Checks the home tab's information screens for a parent who is logged in. setUp logs in and opens
 * the home tab before each test. Each test then either clicks a home entry by its label or starts
 * an activity directly through open. It then compares the texts shown, the screen reached, the
 * intent sent out, or the back end's rows and requests.
 */
package com.draroren.xqjyp.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.activity.BaseH5WebActivity;
import com.draroren.xqjyp.activity.CommentActivity;
import com.draroren.xqjyp.activity.EvaluationActivity;
import com.draroren.xqjyp.activity.FoodDietActivity;
import com.draroren.xqjyp.activity.GuidanceActivity;
import com.draroren.xqjyp.activity.Knowledge;
import com.draroren.xqjyp.activity.KnowledgeDetail;
import com.draroren.xqjyp.activity.Teachers;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

/** Notices, teaching plans, diet and nutrition, teacher comments, contacts, knowledge, the guidance grid. */
public class InfoTest extends JobTest {
    @Before
    public void setUp() throws Exception {
        d.login("13800000001", "123456");
        d.click("btn_tab_home");
    }

    private void open(Class<?> screen) {
        // Starts the screen directly, without going through the home tab, and settles for 1.5 s so
        // that its loads can finish.
        d.start(new Intent(d.app(), screen));
        d.settle(1500);
    }

    @Test
    public void noticesShowAndLoadMoreAfterTheLastOne() {
        d.click("通知公告");
        assertTrue(d.texts().contains("本周五下午家长会。"));
        assertTrue(d.texts().contains("下周一举行春季运动会，请家长为孩子准备运动服。"));
        boolean asked = false;
        // One matching request is enough, thanks to |=. parseInt throws if a request has no minid.
        for (Map<String, String> more : server.posted("dynamic/dynamiclistmore")) {
            asked |= "1".equals(more.get("typeid")) && Integer.parseInt(more.get("minid")) > 0;
        }
        assertTrue(asked);
    }

    @Test
    public void aTeachingPlanIsCommented() {
        d.click("教学活动");
        assertTrue(d.texts().contains("本周主题：认识春天的花。"));
        assertTrue(d.texts().contains("下周主题：我爱我家。"));
        d.click("iv_comment");
        d.type("et_comment", "好的");
        d.click("btn_send");
        assertTrue(d.toasts().contains("评论成功"));
        assertTrue(d.texts().contains("李小宝爸爸：好的"));
        // The newest comment row is the last one in the table.
        assertEquals("好的", server.rows("dcomments").get(server.rows("dcomments").size() - 1).optString("content"));
    }

    @Test
    public void dietFeedLeadsToANutritionArticle() {
        open(FoodDietActivity.class);
        assertTrue(d.texts().contains("今天午餐：米饭、番茄炒蛋、青菜汤。"));
        assertTrue(d.texts().contains("今天加餐：苹果和酸奶。"));
        // The diet item's picture grid holds exactly one picture.
        assertEquals(1, ((GridView) d.find("gv_pic")).getAdapter().getCount());
        d.click("tv_right");
        d.click("ll_item_group");
        assertEquals(BaseH5WebActivity.class, d.screen().getClass());
        assertTrue(d.texts().contains("本周营养分析"));
    }

    @Test
    public void deletingATeacherCommentRemovesIt() {
        d.click("老师评语");
        assertTrue(d.texts().contains("小宝本周吃饭很棒，午睡也很安静。"));
        // The first click hits the row's delete label and the second the confirming dialog's
        // button.
        d.click("删除");
        d.pick("删除");
        d.waitFor(() -> d.toasts().contains("删除成功"), 5000);
        assertFalse(d.texts().contains("小宝本周吃饭很棒，午睡也很安静。"));
        assertTrue(d.texts().contains("主动帮助小朋友收拾玩具。"));
        // Only two comment rows remain after the delete.
        assertEquals(2, server.rows("tcomments").size());
    }

    @Test
    public void aVolumeKeyLeavesTheTeacherCommentsOpen() {
        d.click("老师评语");
        Activity comments = d.screen();
        assertEquals(CommentActivity.class, comments.getClass());
        // A full press, down and up, must neither finish nor replace the screen.
        comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        d.settle(1000);
        assertFalse(comments.isFinishing());
        assertSame(comments, d.screen());
        assertTrue(d.texts().contains("小宝本周吃饭很棒，午睡也很安静。"));
    }

    @Test
    public void aTeacherIsCalledFromTheContacts() {
        open(Teachers.class);
        assertTrue(d.texts().contains("王老师"));
        d.click("iv_phone");
        Intent dial = d.sentOut();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent must call one of the contact numbers listed in the pattern.
        assertTrue(dial.getDataString().matches("tel:(010-12345678|13900000001|13900000003)"));
    }

    @Test
    public void aKnowledgeArticleOpensFromItsList() {
        open(Knowledge.class);
        assertTrue(d.texts().contains("夏季防晒小知识"));
        // Row 1 of the list opens the article whose title is then checked.
        d.item("knowledge_list", 1);
        assertEquals(KnowledgeDetail.class, d.screen().getClass());
        assertTrue(d.texts().contains("春季如何预防感冒"));
    }

    @Test
    public void theGuidanceGridOpensTheEvaluations() {
        open(GuidanceActivity.class);
        d.click("测评");
        assertEquals(EvaluationActivity.class, d.screen().getClass());
        assertTrue(d.texts().contains("健康领域"));
    }
}
