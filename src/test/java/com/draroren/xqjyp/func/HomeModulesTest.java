/*
 * Opens each home grid module after a login and checks what it shows and sends. Recipes are
 * checked per weekday and across a saved and restored instance. The bus is checked against its run
 * times, against a missing bus row, and against a closed server. The health survey, check-up and
 * environment screens are checked for their texts and loaded pages. Website articles and elective
 * courses are checked for detail pages, enrolment rows and a full course. loadedUrl reads the
 * wv_html_detail WebView of the top activity, so it works only on screens that have that view.
 */
package com.draroren.xqjyp.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseWebViewActivity;
import com.draroren.xqjyp.func.home.physical.PhysicalExaminationActivity;
import com.draroren.xqjyp.func.home.recipe.RecipeActivity;
import com.draroren.xqjyp.func.home.physical.PhysicalExaminationDetailActivity;
import com.draroren.xqjyp.func.home.schoolbus.SchoolBusLocActivity;
import com.draroren.xqjyp.func.home.schoolbus.SchoolBusStatusActivity;
import com.draroren.xqjyp.func.home.website.WebsiteDetailActivity;
import com.draroren.xqjyp.func.home.zxchoosecourse.ZxCourseDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Home grid modules: recipes, school bus, health report, check-ups, IoT readings, websites, elective courses. */
public class HomeModulesTest extends JobTest {
    private void open(String module) {
        d.login("13800000001", "123456");
        d.click("btn_tab_home");
        d.click(module);
    }

    private String loadedUrl() {
        return shadowOf((WebView) d.top().findViewById(R.id.wv_html_detail)).getLastLoadedUrl();
    }

    @Test
    public void eachWeekdayShowsItsOwnMenu() {
        open("每日食谱");
        assertTrue(d.texts().contains("牛奶、鸡蛋、小馒头"));
        d.click("星期五");
        assertTrue(d.texts().contains("米饭、土豆牛肉、西兰花"));
        // 星期五 is sent as week "4", so at least one oneday_recipe post must carry that value.
        assertTrue(server.posted("Recipe/oneday_recipe").stream().anyMatch(p -> "4".equals(p.get("week"))));
    }

    @Test
    public void theMenusAreRestoredWithTheirOwnWeekdays() {
        open("每日食谱");
        d.click("星期五");
        Bundle saved = new Bundle();
        // The state saved from the live activity is given to a second RecipeActivity built with
        // the same intent. Only posts after the count taken before the rebuild are searched, so
        // the earlier Friday request cannot satisfy the wait.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(d.top(), saved);
        int before = server.posted("Recipe/oneday_recipe").size();
        Robolectric.buildActivity(RecipeActivity.class, d.top().getIntent()).setup(saved);
        d.waitFor(() -> server.posted("Recipe/oneday_recipe").stream().skip(before).anyMatch(p -> "4".equals(p.get("week"))), 5000);
    }

    private JSONObject bus() {
        return server.rows("nurseries").get(0).optJSONObject("bus");
    }

    @Test
    public void theBusIsShownOnTheMapOnlyWhileItRuns() throws Exception {
        // A run window of 00:00 to 00:01, with no second window, puts almost any test time outside
        // the run, so the map must be refused. Widening e1 to 23:59 below puts the current time
        // inside and opens SchoolBusLocActivity.
        bus().put("s1", "00:00").put("e1", "00:01").put("s2", "").put("e2", "");
        open("校车");
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("运行中", "京A12345", "30人", "00:00 到 00:01")));
        d.click("tv_see_loc");
        assertTrue(d.toasts().contains("当前时间不在校车出车时间范围内！"));
        assertEquals(SchoolBusStatusActivity.class, d.top().getClass());

        d.back();
        bus().put("e1", "23:59");
        d.click("校车");
        d.click("tv_see_loc");
        assertEquals(SchoolBusLocActivity.class, d.top().getClass());
        d.waitFor(() -> !server.posted("entity/list").isEmpty(), 10000);
        d.settle(500);
        // The entity/list request must name the plate from the bus row, and the missing-location
        // toast must not appear.
        assertEquals("京A12345", server.posted("entity/list").get(0).get("entity_names"));
        assertFalse(d.toasts().contains("没有查询到该校车的实时位置！"));
    }

    @Test
    public void aFailedBusLoadEndsTheWaitDialog() throws Exception {
        server.rows("nurseries").get(0).remove("bus");
        open("校车");
        assertTrue(d.toasts().contains("本园没有校车"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        d.back();
        // With the server closed, the next load fails; like the missing bus case, it must toast
        // and leave the wait dialog closed.
        server.close();
        d.click("校车");
        d.settle(2000);
        assertTrue(d.toasts().contains("数据加载失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void temperatureHeightWeightAndTips() {
        open("健康调查");
        d.click("mBtnTemp");
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("36.5℃", "36.6℃", "37.1℃")));
        d.back();
        d.click("mBtnHaW");
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("身高 105cm 正常", "体重 17.8kg 正常")));
        d.back();
        d.click("tv_right");
        assertEquals(BaseWebViewActivity.class, d.top().getClass());
        assertTrue(loadedUrl().endsWith("/pmobile.php?s=/Health/refer"));
    }

    @Test
    public void aCheckUpOpensOnlyWithContentAndShowsItsReport() {
        open("体检报告");
        d.click("入园体检");
        assertTrue(d.toasts().contains("尚未录入数据!"));
        assertEquals(PhysicalExaminationActivity.class, d.top().getClass());
        d.click("春季体检");
        assertEquals(PhysicalExaminationDetailActivity.class, d.top().getClass());
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("身高：105 cm", "体重：17.5 kg", "体检描述：身体健康，视力正常。")));
        d.click("btn_check_attach");
        WebView report = d.top().findViewById(R.id.wv_html_detail);
        assertTrue(shadowOf(report).getLastLoadDataWithBaseURL().data.contains("http://server.example/Uploads/report/h1.jpg"));
    }

    @Test
    public void theLatestReadingOfEachKindFromTheParentsDevice() {
        open("环境监测");
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("温度：25.1℃", "湿度：48%", "PM2.5：35μg/m³")));
        // Only the newest temperature may show; the two older readings of the same kind must not.
        assertFalse(d.texts().contains("温度：24.5℃") || d.texts().contains("温度：23.8℃"));
    }

    @Test
    public void anArticleOfAnotherCategory() {
        open("教育网站");
        d.click("育儿资讯");
        d.click("怎样陪孩子玩");
        assertEquals(WebsiteDetailActivity.class, d.top().getClass());
        assertTrue(loadedUrl().endsWith("t=websites&id=2"));
    }

    @Test
    public void aCourseIsTakenAndGivenUpAndAFullOneCannotBe() {
        open("选课");
        d.click("创意美术");
        assertEquals(ZxCourseDetailActivity.class, d.top().getClass());
        d.click("报名");
        // The button label flips after each request, first to 取消报名, then back to 报名.
        d.waitFor(() -> d.texts().contains("取消报名"), 10000);
        List<JSONObject> enrolled = server.rows("cenrolls");
        // The last cenrolls row must hold course class 11 and child 1.
        assertEquals("11", enrolled.get(enrolled.size() - 1).optString("courseClassId"));
        assertEquals("1", enrolled.get(enrolled.size() - 1).optString("childid"));
        d.click("取消报名");
        d.waitFor(() -> d.texts().contains("报名"), 10000);
        assertEquals(1, server.rows("cenrolls").size());

        d.back();
        // Exactly one list entry is marked 人数已满. Clicking that label on the 少儿围棋 detail must not
        // load anything more, so course_details has only the two requests from the two opened
        // courses.
        assertEquals(1, d.texts().stream().filter("人数已满"::equals).count());
        d.click("少儿围棋");
        assertTrue(d.texts().contains("人数已满"));
        d.click("人数已满");
        List<Map<String, String>> asked = server.posted("Course/course_details");
        assertEquals(2, asked.size());
    }
}
