/*
 * Tests the attendance tab and the statistics screen after a login. The day view is checked for
 * today's swipes. Yesterday is then picked on the date wheels and checked against both the texts
 * shown and the time sent to attendance/child. A row's photo button either opens
 * AttendPhotoDetailActivity or raises a toast when there is no photo. The statistics screen is
 * checked for the month in the request after the pick, the times listed after yesterday's date,
 * and staying open on a volume key.
 */
package com.draroren.xqjyp.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AttendActivity;
import com.draroren.xqjyp.activity.AttendPhotoDetailActivity;
import com.draroren.xqjyp.activity.AttendaceActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** A day's card swipes on the attendance tab, the swipe photo, and the monthly statistics screen. */
public class AttendTest extends JobTest {
    /**
     * Calendar.add rolls over months and years, so on 1 March this gives the last day of February.
     */
    private static Calendar yesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        return c;
    }

    private void openTab() {
        d.login("13800000001", "123456");
        d.click("btn_tab_periphery");
        assertEquals(AttendActivity.class, d.screen().getClass());
    }

    /**
     * Measures and lays out the inner RecyclerView at its current size before asking for a view
     * holder, since findViewHolderForAdapterPosition can return null for rows not laid out. The
     * photo button of that row is then clicked directly.
     */
    private void clickPhotoOfRow(int row) {
        RecyclerView rv = ((SuperRecyclerView) d.find("rv_attend")).getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_attend_photo).performClick();
        d.settle(1500);
    }

    @Test
    public void pickedDayShowsItsSwipesAndARowWithoutPhotoSaysSo() {
        openTab();
        List<String> today = d.texts();
        assertTrue(today.toString(), today.contains("100001") && today.contains("36.5"));
        assertTrue(today.stream().anyMatch(t -> t.startsWith("本月出勤")));

        d.click("tv_right");
        Calendar y = yesterday();
        d.wheel(0, "" + y.get(Calendar.YEAR));
        // Calendar months start at 0, so one is added for the wheel: a MONTH of 0 is wheel value
        // 1.
        d.wheel(1, "" + (y.get(Calendar.MONTH) + 1));
        d.wheel(2, "" + y.get(Calendar.DAY_OF_MONTH));
        d.click("确定");

        d.waitFor(() -> d.texts().contains("教师签到"), 10000);
        List<String> shown = d.texts();
        assertTrue(shown.toString(), shown.contains("36.6") && shown.contains("-"));
        Calendar sent = Calendar.getInstance();
        List<java.util.Map<String, String>> asked = server.posted("attendance/child");
        // The last request's time field is read as seconds and multiplied by 1000 for
        // setTimeInMillis. Only the day of the year is compared, so the hour sent does not matter.
        sent.setTimeInMillis(Long.parseLong(asked.get(asked.size() - 1).get("time")) * 1000);
        assertEquals(y.get(Calendar.DAY_OF_YEAR), sent.get(Calendar.DAY_OF_YEAR));

        clickPhotoOfRow(1);
        assertTrue(d.toasts().contains("暂无照片！"));
        assertEquals(AttendActivity.class, d.screen().getClass());
    }

    @Test
    public void swipePhotoOpensTheRowsPicture() {
        openTab();
        clickPhotoOfRow(0);
        assertEquals(AttendPhotoDetailActivity.class, d.top().getClass());
        ImageView photo = (ImageView) d.find("iv_attend_photo");
        d.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable, 10000);
    }

    @Test
    public void statisticsListTheChosenMonthsSignInAndOff() {
        d.login("13800000001", "123456");
        d.start(new Intent(d.app(), AttendaceActivity.class));
        d.click("tv_right");
        Calendar y = yesterday();
        d.wheel(0, "" + y.get(Calendar.YEAR));
        d.wheel(1, "" + (y.get(Calendar.MONTH) + 1));
        // The day wheel is set to 2, but only the month is compared against the request.
        d.wheel(2, "2");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();

        // The test waits for a second attendetail_822 post, and index 1, the one after the pick,
        // is the one checked.
        d.waitFor(() -> server.posted("attendance/attendetail_822").size() == 2, 10000);
        Calendar sent = Calendar.getInstance();
        sent.setTimeInMillis(Long.parseLong(server.posted("attendance/attendetail_822").get(1).get("attendtime")) * 1000);
        assertEquals(y.get(Calendar.MONTH), sent.get(Calendar.MONTH));
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(y.getTime());
        d.waitFor(() -> d.texts().contains(day), 10000);
        List<String> shown = d.texts();
        // The two times must follow the date directly in text order: sign-in at at + 1, sign-off
        // at at + 2.
        int at = shown.indexOf(day);
        assertEquals(shown.toString(), "08:00:00", shown.get(at + 1));
        assertEquals("17:00:00", shown.get(at + 2));
    }

    @Test
    public void aVolumeKeyLeavesTheStatisticsOpen() {
        d.login("13800000001", "123456");
        Activity statistics = d.start(new Intent(d.app(), AttendaceActivity.class));
        // Down and up are both sent, so the activity gets a whole key press. It must neither
        // finish nor stop being the shown screen.
        statistics.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        statistics.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        d.settle(1000);
        assertFalse(statistics.isFinishing());
        assertSame(statistics, d.screen());
    }
}
