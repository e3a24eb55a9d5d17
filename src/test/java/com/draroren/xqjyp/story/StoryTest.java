/*
 * Covers parent-child reading: story categories, a story's recordings and their star rating,
 * recording and uploading one's own reading, my stories, the rating board, the baby and class
 * story lists of BabyStoryActivity, and the story player. Most tests come in through openStories,
 * which logs in and opens the reading module from the home tab; the baby-story and player tests
 * start their activity directly after logging in. Play and stop state is read from which drawable
 * resource an ImageView was created from, through imageRes. Server effects are checked through the
 * fields posted and the rows stored, such as the rating sent, the uploaded recording and the
 * storytree entries. clickInRow reaches a button inside one list row by first finding that row
 * from its visible text.
 */
package com.draroren.xqjyp.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.draroren.xqjyp.Driver;
import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BabyStoryActivity;
import com.draroren.xqjyp.activity.StoryPlayerActivity;
import com.draroren.xqjyp.func.home.story.RatingRecordActivity;
import com.draroren.xqjyp.func.home.story.StoryDetailActivity;
import com.draroren.xqjyp.func.home.story.StoryRecordActivity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Parent-child reading (home module 41), the baby and class story lists, the story player. */
public class StoryTest extends JobTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, including those that record or play audio.
        Driver.speakerAndMicrophone();
    }

    private void openStories() {
        d.login("13800000001", "123456");
        d.click("btn_tab_home");
        d.click("亲子阅读");
    }

    /**
     * Compares icons by the resource they were created from rather than by their pixels.
     */
    private int imageRes(String id) {
        return shadowOf(((ImageView) d.find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoriesListTheirStories() {
        openStories();
        List<String> texts = d.texts();
        assertTrue(texts.containsAll(List.of("童话故事", "寓言故事", "小红帽", "三只小猪", "龟兔赛跑")));
    }

    @Test
    public void aRecordingIsRatedOnlyWithStars() {
        openStories();
        d.click("小红帽");
        assertEquals(StoryDetailActivity.class, d.top().getClass());
        assertTrue(d.texts().containsAll(List.of("从前有个小姑娘……", "王芳")));
        // Confirming with no stars picked shows the please-rate toast and posts nothing.
        d.click("评分");
        d.click("确定");
        assertTrue(d.toasts().contains("请评分!"));
        assertTrue(server.posted("story/addstoryxing").isEmpty());
        // A single tap on the star must send a score of 5.0, together with story 1 and the
        // recording's parent id 1.
        d.click("☆");
        d.click("确定");
        d.waitFor(() -> d.toasts().contains("评分成功"), 5000);
        Map<String, String> sent = server.posted("story/addstoryxing").get(0);
        assertEquals("1", sent.get("story_id"));
        assertEquals("1", sent.get("story_parent_id"));
        assertEquals("5.0", sent.get("number_id"));
    }

    @Test
    public void starsPickedInACancelledRatingAreNotSubmittedLater() {
        openStories();
        d.click("小红帽");
        d.click("评分");
        d.click("☆");
        // Cancelling must discard the picked star, so the next confirm is refused as unrated.
        d.click("取消");
        d.click("评分");
        d.click("确定");
        assertTrue(d.toasts().contains("请评分!"));
        // The pause lets any late request arrive before checking that nothing was posted.
        d.settle(1000);
        assertTrue(server.posted("story/addstoryxing").isEmpty());
    }

    @Test
    public void anotherParentsRecordingPlays() {
        openStories();
        d.click("小红帽");
        d.click("王芳");
        // The first tap starts playback and shows the stop icon; the second tap stops it again.
        assertEquals(R.drawable.status_stop, imageRes("iv_player_status"));
        d.click("王芳");
        assertEquals(R.drawable.status_play, imageRes("iv_player_status"));
    }

    @Test
    public void myReadingIsRecordedAndUploaded() {
        openStories();
        d.click("三只小猪");
        d.click("tv_right");
        assertEquals(StoryRecordActivity.class, d.top().getClass());
        // Publishing before anything is recorded is refused with a toast.
        d.click("发布");
        assertTrue(d.toasts().contains("还没有录音"));
        d.click("btn_record");
        d.settle(1500);
        d.click("btn_record");
        d.click("发布");
        d.waitFor(() -> d.toasts().contains("上传成功"), 10000);
        // The stored recording for story 2 must belong to parent 1, and its file must be longer
        // than 1000 bytes.
        JSONObject rec = server.rows("recordings").stream().filter(r -> r.optInt("story_id") == 2).findFirst().get();
        assertEquals(1, rec.optInt("parentsid"));
        byte[] mp3 = server.file(rec.optString("video_path"));
        assertTrue(mp3.length > 1000);
        // MPEG audio frames begin with a sync pattern: all bits of the first byte and the top
        // three bits of the second byte set.
        assertTrue((mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
        // After the upload, the story detail is back and lists this parent's name.
        d.waitFor(() -> d.top() instanceof StoryDetailActivity && d.texts().contains("李明"), 5000);
    }

    @Test
    public void myStoriesOpenAndPlayInTheList() {
        openStories();
        d.click("我的故事");
        // The story text stays hidden until play is tapped on the entry.
        assertFalse(d.texts().contains("兔子和乌龟比赛跑步……"));
        d.click("iv_btn_play");
        assertTrue(d.texts().contains("兔子和乌龟比赛跑步……"));
        assertEquals(R.drawable.btn_mystory_stop, imageRes("iv_btn_play"));
        d.click("iv_btn_play");
        assertEquals(R.drawable.btn_mystory_play, imageRes("iv_btn_play"));
    }

    @Test
    public void theBoardRanksParentsAndOpensTheirRecordings() {
        openStories();
        d.click("tv_right2");
        List<String> texts = d.texts();
        // On the board, 王芳 must rank above 李明.
        assertTrue(texts.indexOf("王芳") >= 0 && texts.indexOf("王芳") < texts.indexOf("李明"));
        d.item("rv_question_list", 0);
        assertEquals(RatingRecordActivity.class, d.top().getClass());
        assertTrue(d.texts().containsAll(List.of("王芳", "小红帽")));
        // The rating record screen lists only that parent's recordings.
        assertFalse(d.texts().contains("龟兔赛跑"));
    }

    /** Taps the view with id name `id` in the list row that shows `text`. */
    private void clickInRow(String text, String id) {
        // Walks up the parents until the RecyclerView's direct child, the row itself, is reached,
        // then resolves the id name at runtime.
        View row = d.find(text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(d.app().getResources().getIdentifier(id, "id", d.app().getPackageName())).performClick();
        d.settle(1000);
    }

    @Test
    public void classStoriesGoToTheBabyTreeOnce() {
        d.login("13800000001", "123456");
        d.start(new Intent(d.app(), BabyStoryActivity.class));
        d.page("story_view_pager", 1); // swiped to the class stories
        clickInRow("春天来了", "tv_delete");
        d.pick("加入宝宝故事");
        d.waitFor(() -> d.toasts().contains("已添加到宝宝故事"), 5000);
        // A second add of the same story must be reported as already present.
        clickInRow("春天来了", "tv_delete");
        d.pick("加入宝宝故事");
        d.waitFor(() -> d.toasts().contains("已在宝宝故事中"), 5000);
        // The tree holds exactly blogids 4 and 5, in that order, so the repeated add stored no new
        // row.
        assertEquals(List.of("4", "5"), server.rows("storytree").stream().map(r -> r.optString("blogid")).collect(Collectors.toList()));
        d.click("春天来了");
        assertEquals(StoryDetailActivity.class, d.top().getClass());
        assertTrue(d.texts().contains("小草发芽了，花儿开了……"));
    }

    @Test
    public void aBabyStoryIsDeletedFromTheTree() {
        d.login("13800000001", "123456");
        d.start(new Intent(d.app(), BabyStoryActivity.class));
        d.click("删除");
        // Confirming the delete must leave the storytree empty.
        d.pick("删除");
        d.waitFor(() -> d.toasts().contains("删除成功"), 5000);
        assertTrue(server.rows("storytree").isEmpty());
    }

    @Test
    public void thePlayerPlaysAndPauses() {
        d.login("13800000001", "123456");
        // The player takes its URL, title and text from intent extras.
        d.start(new Intent(d.app(), StoryPlayerActivity.class).putExtra("url", "http://media.example/Uploads/story/s1.mp3")
                .putExtra("title", "小红帽").putExtra("content", "从前有个小姑娘……"));
        d.click("btn_play");
        // The play button's label switches between pause and play on each tap.
        assertTrue(d.texts().contains("暂停"));
        d.click("btn_play");
        assertTrue(d.texts().contains("播放"));
    }
}
