/*
 * Checks the person tab and the About page, with the login done in setUp before every test. The
 * tab must show the child's name and a QR dialog, and three entries must each open their screen
 * and come back to PersonActivity. The avatar flow goes from a gallery photo through upload to
 * display, and both the stored file and the ImageView's bitmap are checked. The About page's
 * WebView URL must carry the nursery id, and fetching that URL must return the nursery's page.
 */
package com.draroren.xqjyp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.draroren.xqjyp.About;
import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.func.mine.FeedBackActivity;
import com.draroren.xqjyp.func.mine.PersonActivity;
import com.draroren.xqjyp.func.mine.RelationInviteActivity;
import com.draroren.xqjyp.func.mine.RelationListActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The "我" tab (PersonActivity and the screens it hosts) and the About page. */
public class MineTest extends JobTest {
    @Before
    public void setUp() throws Exception {
        d.login("13800000001", "123456");
    }

    @Test
    public void theMineTabShowsTheChildTheQrCodeAndOpensItsScreens() {
        d.click("btn_tab_person");
        assertEquals(PersonActivity.class, d.screen().getClass());
        assertTrue(d.texts().contains("李小宝"));

        d.click("fl_qrcode");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(d.texts().contains("扫码下载"));
        d.back();

        // Each row pairs a view id with the activity it must open. The loop clicks it, checks the
        // top activity, goes back and checks the tab again, so a new entry only needs a new pair
        // here.
        Object[][] entries = {{"tv_relation_invite", RelationInviteActivity.class}, {"tv_relation_list", RelationListActivity.class},
                {"tv_feedback", FeedBackActivity.class}};
        for (Object[] e : entries) {
            d.click((String) e[0]);
            assertEquals(e[1], d.top().getClass());
            d.back();
            assertEquals(PersonActivity.class, d.screen().getClass());
        }
    }

    @Test
    public void theChildsAvatarIsAGalleryPhoto() throws Exception {
        // A red gallery image lets both the stored file and the shown avatar be recognised by a
        // red channel above 240 at pixel (10, 10).
        d.photo("a.jpg", Color.RED);
        d.click("btn_tab_person");
        d.click("iv_baby_avatar");
        // Confirming with nothing picked, under the 0/1 label, must not post to
        // member/editchildavatar.
        d.click("完成(0/1)");
        assertTrue(server.posted("member/editchildavatar").isEmpty());
        d.click("iv_baby_avatar");
        d.item("GridView", 0);
        d.click("完成(1/1)");
        assertTrue(d.toasts().contains("保存成功"));
        // The first child row's childavatar value names the stored file, whose bytes are decoded
        // and sampled.
        byte[] stored = server.file(server.rows("children").get(0).optString("childavatar"));
        assertTrue(Color.red(BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(10, 10)) > 240);
        ImageView shown = (ImageView) d.find("iv_baby_avatar");
        assertTrue(Color.red(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10)) > 240);
    }

    @Test
    public void theAboutPageAsksForTheNurserysPage() throws Exception {
        d.start(new Intent(d.app(), About.class));
        assertTrue(d.texts().contains("关于我们"));
        String url = shadowOf((WebView) d.top().findViewById(com.draroren.xqjyp.R.id.wv_about)).getLastLoadedUrl();
        // The URL must contain nurseryid=1 followed by another parameter; the URL itself is the
        // failure message.
        assertTrue(url, url.contains("nurseryid=1&"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("阳光幼儿园"));
        }
    }
}
