/*
 * Tests the home tab against the server's nursery module rows: each test logs in, switches to the
 * home tab, then taps grid modules and checks the screen, toasts and intents that result. tap(n)
 * clicks a module's own item view and reads the intent it started without the driver following it,
 * while d.item goes through the driver and follows the launch. The partner-app test changes the
 * network type and installed packages between taps, so its steps only hold in the order written.
 */
package com.draroren.xqjyp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.activity.HomeActivity;
import com.draroren.xqjyp.activity.Notices;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home tab: the nursery's modules, the unread badge, each module's screen and the partner apps. */
public class HomeTest extends JobTest {
    /**
     * Every test starts here; the assert fails early if the tab click did not bring HomeActivity
     * to the front.
     */
    private void home() {
        d.login("13800000001", "123456");
        d.click("btn_tab_home");
        assertEquals(HomeActivity.class, d.screen().getClass());
    }

    /** Taps module n as a person does, and returns what it started, before the driver follows it. */
    private Intent tap(int n) {
        RecyclerView grid = (RecyclerView) d.screen().findViewById(com.draroren.xqjyp.R.id.gridview);
        grid.scrollToPosition(n);
        // Scrolling alone leaves position n unbound until the next layout pass, so the grid is
        // measured and laid out at its current size first; without this
        // findViewHolderForAdapterPosition can return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        grid.findViewHolderForAdapterPosition(n).itemView.performClick();
        // The for-result record is taken off and discarded, and only the next plain started intent
        // is returned.
        shadowOf(d.app()).getNextStartedActivityForResult();
        return shadowOf(d.app()).getNextStartedActivity();
    }

    @Test
    public void theModulesShowWithTheBadgeAndOpenTheirScreens() throws Exception {
        // Adds module id 99 to the first nursery; with 24 known modules at positions 0 to 23, it
        // lands at position 24, which must give the update toast.
        server.rows("nurseries").get(0).getJSONArray("modules").put(new JSONObject().put("moduleid", 99).put("title", "新功能"));
        home();
        // The first module's title, the unread badge "+ 2" and the school bus title must all be on
        // screen.
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("通知公告", "+ 2", "校车")));

        d.item("gridview", 0);
        assertEquals(Notices.class, d.screen().getClass());
        d.back();
        // Visiting the notices screen and coming back must clear the badge.
        assertTrue(!d.texts().contains("+ 2"));

        d.item("gridview", 24);
        assertTrue(d.toasts().contains("您当前的版本还不支持该功能,请及时更新!"));
        assertEquals(HomeActivity.class, d.screen().getClass());
    }

    @Test
    public void everyModuleStartsItsScreen() {
        home();
        Map<Integer, String> expected = new LinkedHashMap<>();
        String a = "com.draroren.xqjyp.activity.", f = "com.draroren.xqjyp.func.home.";
        // Array index equals grid position; null marks positions 9 and 16, the partner apps
        // covered by the next test.
        String[] screens = {a + "Notices", a + "GrowthNoteActivity", a + "PlanDetailActivity", f + "recipe.RecipeActivity",
                a + "CommentActivity", a + "AttendActivity", a + "ActionShareActivity", a + "QuestionCateActivity",
                f + "camera.CameraActivity", null, a + "ParentSchoolActivity", a + "QuestionarieActivity", a + "SuggestionActivity",
                a + "QuestionNewActivity", f + "story.StoryActivity", a + "EvaluationActivity", null,
                f + "physical.PhysicalExaminationActivity", f + "iot.IotActivity", f + "website.WebsiteActivity",
                f + "leave.AskForLeaveActivity", f + "zxchoosecourse.ZxChooseCourseActivity", f + "healthreport.FuncChooseActivity",
                f + "schoolbus.SchoolBusStatusActivity"};
        for (int n = 0; n < screens.length; n++) {
            if (screens[n] == null) continue;
            Intent started = tap(n);
            assertEquals("module " + n, screens[n], started.getComponent().getClassName());
            // getStringExtra gives null when the title is missing, so a missing title fails with a
            // NullPointerException instead of this message.
            assertTrue("module " + n, started.getStringExtra("title").length() > 0);
        }
    }

    @Test
    public void partnerAppsStartWhenInstalledElseTheGameIsDownloadedOnWifi() throws Exception {
        home();
        tap(9);
        // Lets the non-WiFi check run so its toast is recorded before the assert.
        d.settle(200);
        assertTrue(d.toasts().contains("当前不是WiFi网络"));

        ConnectivityManager cm = (ConnectivityManager) d.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With connected WiFi as the active network, the same tap at position 9 yields a download
        // intent instead of the toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("http://www.kidsapp.example/Public/software/paradise.apk", tap(9).getDataString());

        // Once the partner's activity resolves, position 9 launches it with a GameParas extra
        // instead of downloading.
        shadowOf(d.app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.dsideal.gamepark", "com.dsideal.gamepark.Main"));
        assertEquals("1@李明", tap(9).getStringExtra("GameParas"));

        PackageInfo reader = new PackageInfo();
        reader.packageName = "wawayaya.kids_iread";
        shadowOf(d.app().getPackageManager()).installPackage(reader);
        // Goes through the driver so the outgoing launch is captured by sentOut; its authcode must
        // equal the code the server stored first.
        d.item("gridview", 16);
        Intent opened = d.sentOut();
        assertEquals("wawayaya.kids_iread", opened.getComponent().getPackageName());
        JSONObject code = server.rows("oauthcodes").get(0);
        assertEquals(code.optString("code"), opened.getStringExtra("authcode"));
        assertEquals("李明", opened.getStringExtra("username"));
    }
}
