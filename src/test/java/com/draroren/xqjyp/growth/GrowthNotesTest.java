/*
 * Drives the two pages of the feed tab, the class album at page 0 and one child's notes at page 1,
 * as a logged-in parent, and checks each action against the rows the back end stores. The row
 * helpers find the current FragmentActivity's fragment by page index and its SuperRecyclerView.
 * They force a 720×1280 measure and layout so that any row asked for gets a view holder, then read
 * visible texts or grid pictures from it. where filters a table's rows in place by a key's string
 * value, so nested calls narrow by several keys. Every helper reads the current screen, so each
 * test logs in first.
 */
package com.draroren.xqjyp.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.Screens;
import com.draroren.xqjyp.activity.ChildPhotoDetail;
import com.draroren.xqjyp.activity.DynamicDetailActivity;
import com.draroren.xqjyp.activity.GrowthPicDetailActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** The "动态" tab: the class album and my child's notes, their rows' actions, pictures and posting. */
public class GrowthNotesTest extends JobTest {
    /** A feed's row n (page 0: class album, 1: my child), laid out. */
    private View row(int page, int n) {
        // The cast fails if the current screen is not a FragmentActivity, and the page index must
        // match the order of the fragment manager's fragments.
        FragmentActivity a = (FragmentActivity) d.screen();
        View f = a.getSupportFragmentManager().getFragments().get(page).getView();
        RecyclerView rv = ((SuperRecyclerView) f.findViewById(page == 0 ? R.id.rv_class : R.id.rv_baby)).getRecyclerView();
        // scrollToPosition only records the request. The measure and layout that follow run the
        // layout pass at once, so the view holder for row n exists when it is looked up.
        rv.scrollToPosition(n);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        // If n is past the adapter's count, no holder is found and this throws a
        // NullPointerException.
        return rv.findViewHolderForAdapterPosition(n).itemView;
    }

    private int rows(int page) {
        FragmentActivity a = (FragmentActivity) d.screen();
        View f = a.getSupportFragmentManager().getFragments().get(page).getView();
        // The adapter's count includes rows that are not laid out, which is why rowWith can go
        // through every one of them.
        return ((SuperRecyclerView) f.findViewById(page == 0 ? R.id.rv_class : R.id.rv_baby)).getAdapter().getItemCount();
    }

    private View rowWith(int page, String text) {
        // rows(page) is read again on each pass. Matching is on a whole visible text, not a
        // substring, and the first matching row wins.
        for (int i = 0; i < rows(page); i++) {
            if (Screens.visibleTexts(row(page, i)).contains(text)) return row(page, i);
        }
        throw new AssertionError("no row " + text);
    }

    /** The file names of the pictures a feed row's grid shows. */
    private static List<String> pictures(View row) {
        List<String> out = new java.util.ArrayList<>();
        GridView g = (GridView) row.findViewById(R.id.gv_pic);
        // Only cells the grid has created are read, and only while the grid is shown. A hidden or
        // absent grid gives an empty list, which is how a test sees that a picture is gone.
        for (int i = 0; g != null && g.isShown() && i < g.getChildCount(); i++) {
            String url = (String) g.getItemAtPosition(g.getFirstVisiblePosition() + i);
            // Keeps what follows the last '/', so "/Uploads/dynamic/craft2.jpg" becomes
            // "craft2.jpg"; a URL with no '/' is kept whole, since -1 + 1 is 0.
            out.add(url.substring(url.lastIndexOf('/') + 1));
        }
        return out;
    }

    private List<String> texts(View v) {
        return Screens.visibleTexts(v);
    }

    private void checkCell(int n) {
        GridView g = (GridView) d.top().findViewById(R.id.gv_pic);
        // measure(0, 0) passes UNSPECIFIED sizes. The layout then creates the cells, so
        // getChildAt(n) is not null for the first visible cells. Each test clicks tv_right before
        // calling this.
        g.measure(0, 0);
        g.layout(0, 0, 720, 1280);
        g.getChildAt(n).findViewById(R.id.cb_choose).performClick();
    }

    private static List<JSONObject> where(List<JSONObject> rows, String key, Object value) {
        // The list passed in is changed and returned. Both sides are compared as strings, so the
        // number 7 matches a stored "7".
        rows.removeIf(x -> !String.valueOf(value).equals(x.optString(key)));
        return rows;
    }

    @Test
    public void likeCommentAndDeleteMyComment() {
        d.login("13800000001", "123456");
        rowWith(0, "乐乐画的小兔子。").findViewById(R.id.iv_favourite).performClick();
        d.settle(1500);
        // Exactly one like row must now exist for dynamic 7.
        assertEquals(1, where(server.rows("likes"), "dynamicid", 7).size());
        assertTrue(texts(rowWith(0, "乐乐画的小兔子。")).contains("♥ 李小宝爸爸"));

        rowWith(0, "乐乐画的小兔子。").findViewById(R.id.iv_comment).performClick();
        d.settle(300);
        d.type("et_comment", "画得真像");
        d.click("btn_send");
        assertTrue(texts(rowWith(0, "乐乐画的小兔子。")).contains("李小宝爸爸：画得真像"));

        ViewGroup comments = (ViewGroup) rowWith(0, "小朋友们在做手工。").findViewById(R.id.commentList);
        // The first comment belongs to another user, so a long press must not open an AlertDialog.
        comments.getChildAt(0).performLongClick(); // someone else's: nothing offered
        d.settle(300);
        // getLatestDialog may be null or an older, non-alert dialog; either one passes.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog));
        comments.getChildAt(1).performLongClick();
        d.settle(300);
        d.pick("删除");
        // The nested where narrows the comments to dynamic 5 and user 1; none may remain after the
        // delete.
        assertEquals(0, where(where(server.rows("dcomments"), "dynamicid", 5), "userid", 1).size());
        assertTrue(d.toasts().contains("删除成功"));
    }

    @Test
    public void myChildsNotesShowTheirPicturesAndDeleteSome() {
        d.login("13800000001", "123456");
        assertEquals(List.of("shoes.jpg"), pictures(row(1, 0)));
        row(1, 0).findViewById(R.id.tv_enter).performClick();
        d.settle(1500);
        assertEquals(GrowthPicDetailActivity.class, d.top().getClass());
        d.click("tv_right");
        // A delete with no picture ticked only toasts. The cell is then ticked and the delete is
        // tried again.
        d.click("btn_delete");
        assertTrue(d.toasts().contains("请选择要删除的照片!"));
        checkCell(0);
        d.click("btn_delete");
        d.settle(1500);
        // No picture row may remain for dynamic 6, and the feed row must no longer show the file.
        assertTrue(where(server.rows("pics"), "dynamicid", 6).isEmpty());
        assertTrue(!pictures(row(1, 0)).contains("shoes.jpg"));
    }

    @Test
    public void classPicturesGoToMyChildsNotesAndShowFullScreen() throws Exception {
        d.login("13800000001", "123456");
        rowWith(0, "小朋友们在做手工。").findViewById(R.id.tv_enter).performClick();
        d.settle(1500);
        d.click("tv_right");
        // Ticks the second picture, so the copy must carry exactly one picture, craft2.jpg.
        checkCell(1);
        d.click("btn_add_baby");
        d.settle(1500);
        List<JSONObject> mine = where(server.rows("dynamics"), "childid", 1);
        // The last row for child 1 is taken as the new copy, which relies on new rows being
        // appended to the end.
        JSONObject copy = mine.get(mine.size() - 1);
        assertEquals("小朋友们在做手工。", copy.optString("caption"));
        // opt returns the id as stored, and where compares it through String.valueOf, so numeric
        // and string ids both match.
        List<JSONObject> pics = where(server.rows("pics"), "dynamicid", copy.opt("id"));
        assertEquals(1, pics.size());
        assertEquals("/Uploads/dynamic/craft2.jpg", pics.get(0).optString("pic_path"));

        GridView grid = (GridView) rowWith(0, "王老师").findViewById(R.id.gv_pic);
        // Opens the second picture, so the counter on the full-screen page reads "2/2".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        d.settle(2000);
        assertEquals(ChildPhotoDetail.class, d.top().getClass());
        assertTrue(d.texts().contains("2/2"));
        View photo = d.find("activity_photo");
        // Waits up to 10 s for the image to load, because saving needs a bitmap on the view.
        d.waitFor(() -> ((android.widget.ImageView) photo).getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 10000);
        d.hold("activity_photo");
        d.pick("保存图片");
        // list() returns null if the directory is missing, which makes the length check throw.
        // Exactly one saved file is expected.
        String[] saved = new File(com.draroren.xqjyp.config.AppConfig.imageDir).list();
        assertEquals(1, saved.length);
    }

    @Test
    public void allCommentsOfAnItemPage() throws Exception {
        // Posts twelve comments on dynamic 5. Together with the two it already has (the earlier
        // test long-presses comments 0 and 1), the row counts 12 + 2 = 14.
        for (int i = 1; i <= 12; i++) post("Dynamic/dynamic_comment", "dynamicid=5&content=" + URLEncoder.encode("评论" + i, "UTF-8"));
        d.login("13800000001", "123456");
        View row = rowWith(0, "小朋友们在做手工。");
        assertTrue(texts(row).contains("查看全部14条评论"));
        d.click("查看全部14条评论");
        assertEquals(DynamicDetailActivity.class, d.top().getClass());
        SuperRecyclerView list = (SuperRecyclerView) d.find("rv_baby");
        // the first page fits the screen: the second is asked for as soon as the first is in
        d.waitFor(() -> Screens.visibleTexts(list).contains("王乐乐妈妈：做得真好！"), 10000);
        d.settle(1000);
        List<String> all = Screens.visibleTexts(list.findViewById(R.id.commentList));
        assertTrue(all.contains("李小宝爸爸：评论12") && all.contains("王乐乐妈妈：做得真好！"));
        assertEquals(14, all.size()); // each once: no page asked twice
        // One request for each of the two pages.
        assertEquals(2, server.posted("Dynamic/DynamicCommentList").size());
    }

    /** A request as parent 1 to the back end, the way the app sends it. */
    private void post(String route, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/pmobile.php?s=/" + route).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The credentials come first. form must already be URL-encoded, because it is written
            // as given.
            out.write(("parentsid=1&parentspwd=123456&" + form).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        // Reading and closing the input stream finishes the exchange before the UI is driven.
        c.getInputStream().close();
    }

    @Test
    public void deleteMyItemAndAddAClassItemToMyChildsNotes() {
        d.login("13800000001", "123456");
        rowWith(0, "小宝第一次自己穿鞋。").findViewById(R.id.tv_delete).performClick();
        d.settle(300);
        d.pick("删除");
        // Dynamic 6 must be gone from the back end's table.
        assertTrue(where(server.rows("dynamics"), "id", 6).isEmpty());
        rowWith(0, "乐乐画的小兔子。").findViewById(R.id.tv_delete).performClick();
        d.settle(300);
        d.pick("加入宝宝成长记");
        // Exactly one row for child 1 must carry the copied caption.
        assertEquals(1, where(where(server.rows("dynamics"), "childid", 1), "caption", "乐乐画的小兔子。").size());
        assertTrue(d.toasts().contains("已添加到宝宝成长记录"));
    }

    @Test
    public void theClassSwitchListsTheChosenChildsClassAndShowsTheOtherClassesFeed() {
        d.login("13800000002", "654321");
        // The second parent chooses their first child before switching classes.
        d.item("rv_choose_baby", 0);
        d.click("btn_switch");
        // The current class is marked with two spaces and "√", and the text must match exactly.
        assertTrue(d.texts().containsAll(List.of("阳光幼儿园 小一班  √", "阳光幼儿园 大二班")));
        d.pick("阳光幼儿园 大二班");
        // rowWith throws when no row has this text, so this call is the assertion.
        rowWith(0, "大二班户外活动视频。");
    }
}
