/*
 * Posts to one child's notes and to related screens: photo and video notes, text and audio notes,
 * theme stories, and picking device photos. Each test drives the UI and then checks the back end's
 * stored rows and the requests it received. Photos are placed on the phone before login so that
 * the pickers list them. myChildsNotes logs in and turns the feed pager to page 1. Uploads finish
 * later than the click, so tests wait on the count of posted requests before reading rows. where
 * filters rows in place by the string form of a key's value. submit rebuilds a web page's form
 * post from its HTML.
 */
package com.draroren.xqjyp.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.draroren.xqjyp.Driver;
import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.Screens;
import com.draroren.xqjyp.activity.AlbumActivity;
import com.draroren.xqjyp.activity.BaseH5WebActivity;
import com.draroren.xqjyp.activity.MakeAudio;
import com.draroren.xqjyp.activity.Notepad;
import com.draroren.xqjyp.activity.ThemeStoryActivity;
import com.draroren.xqjyp.config.AppConfig;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.List;

/** Posting to my child's notes: photos, a video, a text and an audio note; theme stories; device photos. */
public class GrowthPostTest extends JobTest {
    /** My child's notes, as the parent opens them on the 动态 tab. */
    private void myChildsNotes() {
        d.login("13800000001", "123456");
        // Page 1 of the pager is the child's feed, and the later feed(1) and feedRow(1, …) calls
        // rely on it.
        d.page("story_view_pager", 1);
    }

    /** The texts of a feed on the 动态 tab (page 0: class album, 1: my child). */
    private List<String> feed(int page) {
        FragmentActivity a = (FragmentActivity) d.screen();
        // The fragment index equals the pager page.
        return Screens.visibleTexts(a.getSupportFragmentManager().getFragments().get(page).getView());
    }

    @Test
    public void postANoteWithPhotos() throws Exception {
        // The photos must exist before the picker opens, so they are made before login.
        d.photo("a.jpg", Color.RED);
        d.photo("b.jpg", Color.BLUE);
        myChildsNotes();
        d.click("tv_right2");
        // Publishing with no photo only toasts.
        d.click("发布");
        assertTrue(d.toasts().contains("还没有添加照片"));
        d.click("iv_add");
        d.pick("照片");
        d.item("GridView", 0);
        d.item("GridView", 1);
        // The button is found by its exact label, and the count in it must read 2 after two picks.
        d.click("完成(2/20)");
        d.type("disp_txt", "宝宝画画");
        d.click("发布");
        // Waits up to 15 s for two DynamicAdd posts, then settles before reading the stored rows.
        d.waitFor(() -> server.posted("Dynamic/DynamicAdd").size() == 2, 15000);
        d.settle(2000);
        List<JSONObject> mine = where(server.rows("dynamics"), "caption", "宝宝画画");
        assertEquals(1, mine.size());
        List<JSONObject> pics = where(server.rows("pics"), "dynamicid", mine.get(0).opt("id"));
        assertEquals(2, pics.size());
        // The upload progress overlay is gone once posting is done.
        assertEquals(View.GONE, d.screen().findViewById(R.id.fl_upload_progress).getVisibility());
        // getCount reads the grid's adapter, so pictures that are not laid out still count.
        assertEquals(2, ((GridView) feedRow(1, "宝宝画画").findViewById(R.id.gv_pic)).getCount());
    }

    @Test
    public void aTextNoteThatCannotBeSentSaysSo() throws Exception {
        myChildsNotes();
        d.click("tv_right2");
        d.type("disp_txt", "宝宝睡觉");
        server.reachable(false); // the phone has its network, the back end doesn't answer
        d.click("发布");
        // The toast may come after the request times out, so the test waits up to 5 s for it.
        d.waitFor(() -> d.toasts().contains("网络不稳定，上传失败"), 5000);
    }

    /** The row of a feed page that shows the given text. */
    private View feedRow(int page, String text) {
        View feed = ((FragmentActivity) d.screen()).getSupportFragmentManager().getFragments().get(page).getView();
        // Only the first RecyclerView under the fragment is searched, and only its laid-out
        // children, so a row scrolled out of view is not found.
        android.support.v7.widget.RecyclerView list = Driver.descendant(feed, android.support.v7.widget.RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void postAVideoNote() throws Exception {
        myChildsNotes();
        d.click("tv_right2");
        d.click("iv_add");
        d.pick("视频");
        Intent capture = d.sentOut();
        // The picker's video choice must start a video-capture intent. Answering ok then brings
        // back a result, after which the preview is shown.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        d.answer(true);
        assertEquals(View.VISIBLE, d.find("preview_video_parent").getVisibility());
        d.type("disp_txt", "宝宝跳舞");
        d.click("发布");
        d.waitFor(() -> server.posted("Dynamic/DynamicAdd").size() == 1, 15000);
        d.settle(1500);
        JSONObject video = where(server.rows("dynamics"), "caption", "宝宝跳舞").get(0);
        assertTrue(video.optString("video_path").endsWith(".mp4"));
        // The picture row stored with the video must be 320 pixels wide.
        assertEquals(320, where(server.rows("pics"), "dynamicid", video.opt("id")).get(0).optInt("picwidth"));
        assertTrue(feed(1).contains("宝宝跳舞"));
    }

    @Test
    public void writeATextNoteAndRecordAnAudioNote() throws Exception {
        d.login("13800000001", "123456");
        d.start(new Intent(d.app(), Notepad.class));
        d.click("发布");
        // An empty text note only toasts, and nothing is stored.
        assertTrue(d.toasts().contains("请输入内容"));
        d.type("disp_txt", "今天自己吃饭");
        d.click("发布");
        assertEquals(1, where(server.rows("diaries"), "diary", "今天自己吃饭").size());

        Driver.speakerAndMicrophone();
        // Every media source reports a length of 6000 ms, so playback ends within the 20 s wait
        // below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        d.start(new Intent(d.app(), MakeAudio.class));
        d.click("btnMake");
        d.click("tv_back"); // Back while recording ends the recording: its MP3 is finished
        // listFiles returns null if the directory is missing. left[0] is the recording started
        // just before.
        File[] left = new File(AppConfig.audioDir).listFiles();
        d.waitFor(() -> left[0].length() > 0, 5000);

        d.start(new Intent(d.app(), MakeAudio.class));
        // A new MakeAudio screen has no recording, so publishing only toasts.
        d.click("发布");
        assertTrue(d.toasts().contains("还没有录音"));
        d.click("btnMake");
        // Records for about one second between the two taps.
        d.settle(1000);
        d.click("btnMake");
        d.click("btnPlay");
        // played to its end: the button offers to play again, and does
        d.waitFor(() -> shadowOf(((ImageView) d.find("btnPlay")).getDrawable()).getCreatedFromResId() == R.drawable.audio_play, 20000);
        d.click("btnPlay");
        // Right after the second tap the button shows the pause image, so playback has restarted.
        assertEquals(R.drawable.audio_pause, shadowOf(((ImageView) d.find("btnPlay")).getDrawable()).getCreatedFromResId());
        d.type("disp_txt", "宝宝唱歌");
        d.click("发布");
        JSONObject diary = where(server.rows("diaries"), "diary", "宝宝唱歌").get(0);
        assertTrue(diary.optString("childaudio").endsWith(".mp3"));
        byte[] mp3 = Base64.decode(server.posted("Diary/childaudio").get(0).get("childaudio"), Base64.DEFAULT);
        // & 0xff turns the signed byte into 0–255 before the comparison.
        assertTrue(mp3.length > 1000 && (mp3[0] & 0xff) == 0xff); // MPEG frames from the microphone's tone
    }

    @Test
    public void themeStoriesListOpenCreateDelete() throws Exception {
        d.login("13800000001", "123456");
        d.start(new Intent(d.app(), ThemeStoryActivity.class));
        d.click("tv_right");
        // The form page's HTML is taken from the web view's last loadDataWithBaseURL.
        String form = shadowOf((WebView) d.find("wv_html_detail")).getLastLoadDataWithBaseURL().data;
        submit(form, "theme=" + URLEncoder.encode("去公园", "UTF-8"));
        d.back();
        ((SwipeRefreshLayout.OnRefreshListener) d.top()).onRefresh(); // pulled down
        d.settle(1500);
        // After the refresh, both the existing theme and the new one must be listed.
        assertTrue(d.texts().containsAll(Arrays.asList("去动物园", "去公园")));

        d.item("rv_theme_story", 0);
        assertEquals(BaseH5WebActivity.class, d.top().getClass());
        // Row 0 is the theme just created, and its detail page must contain it.
        assertTrue(shadowOf((WebView) d.find("wv_html_detail")).getLastLoadDataWithBaseURL().data.contains("去公园"));
        d.back();
        RecyclerView list = ((SuperRecyclerView) d.find("rv_theme_story")).getRecyclerView();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_theme_story_delete).performClick();
        d.settle(300);
        d.pick("删除");
        // After the delete, the table must hold only the other theme.
        assertEquals(Arrays.asList("去动物园"), server.rows("tstories").stream().map(t -> t.optString("theme")).collect(Collectors.toList()));
        assertTrue(!d.texts().contains("去公园"));
    }

    /** The page's form sent as the web view sends it: its hidden fields and what the parent filled in. */
    private void submit(String html, String filled) throws Exception {
        StringBuilder form = new StringBuilder(filled);
        // Only pairs written as name="word" value="…", in that order and in double quotes, are
        // picked up. Values are URL-encoded, and filled must already be encoded.
        Matcher m = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (m.find()) form.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/pmobile.php?s=/ThemeStory/choose_pic").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void pickDevicePhotos() throws Exception {
        String red = d.photo("a.jpg", Color.RED);
        d.photo("b.jpg", Color.BLUE);
        d.login("13800000001", "123456");
        Activity album = d.start(new Intent(d.app(), AlbumActivity.class));
        ListView months = (ListView) d.find("lv_ablum");
        // The first month group's grid gets a forced layout so that its first two cells exist to
        // be clicked.
        GridView grid = (GridView) months.getChildAt(0).findViewById(R.id.gv_pic);
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        grid.getChildAt(1).findViewById(R.id.toggle_button).performClick();
        d.settle(1000);
        assertTrue(d.texts().containsAll(Arrays.asList("已选 2 张", "确定(2)")));
        ViewGroup chosen = (ViewGroup) d.find("selected_image_layout");
        // Tapping a thumbnail in the chosen strip removes it, so the count drops from 2 to 1.
        assertTrue(((ImageView) chosen.getChildAt(0)).getDrawable() != null); // its thumbnail loaded
        chosen.getChildAt(0).performClick();
        d.settle(300);
        assertTrue(d.texts().contains("已选 1 张"));
        d.click("send");
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // Only the one remaining path is returned to the caller.
        assertEquals(1, shadowOf(album).getResultIntent().getStringArrayListExtra("dataList").size());
    }

    private static List<JSONObject> where(List<JSONObject> rows, String key, Object value) {
        rows.removeIf(x -> !String.valueOf(value).equals(x.optString(key)));
        return rows;
    }
}
