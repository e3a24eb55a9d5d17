/*
 * Logs in and checks that the first screen is GrowthNoteActivity and the push alias is "2_1". It
 * then clicks each tab button in turn and checks the screen shown. Two back keys follow:
 * cancelling the quit dialog keeps the tab activity on top, and confirming it leaves that activity
 * finishing or destroyed.
 */
package com.draroren.xqjyp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.activity.AttendActivity;
import com.draroren.xqjyp.activity.GrowthNoteActivity;
import com.draroren.xqjyp.activity.HomeActivity;
import com.draroren.xqjyp.activity.MainTabActivity;
import com.draroren.xqjyp.activity.ParentSchoolActivity;
import com.draroren.xqjyp.func.mine.PersonActivity;

import org.junit.Test;

/** The five tabs, the push alias, and the quit hint on the back key. */
public class TabsTest extends JobTest {
    /**
     * Sends only ACTION_DOWN of the back key, straight to the top activity, rather than going
     * through back navigation.
     */
    private void backKey() {
        d.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.settle(500);
    }

    @Test
    public void theTabsSwitchAndBackAsksBeforeQuitting() {
        MainTabActivity tabs = (MainTabActivity) d.login("13800000001", "123456");
        assertEquals(GrowthNoteActivity.class, d.screen().getClass());
        assertEquals("2_1", JPushInterface.getAlias());
        String[][] expected = {{"btn_tab_home", HomeActivity.class.getName()}, {"btn_tab_periphery", AttendActivity.class.getName()},
                {"btn_tab_guidance", ParentSchoolActivity.class.getName()}, {"btn_tab_person", PersonActivity.class.getName()},
                {"btn_tab_note", GrowthNoteActivity.class.getName()}};
        // The list ends on the note tab, the starting one, so every tab is clicked once and the
        // test ends where it began.
        for (String[] tab : expected) {
            d.click(tab[0]);
            assertEquals(tab[1], d.screen().getClass().getName());
        }

        backKey();
        assertTrue(d.texts().contains("确定要退出应用吗？"));
        d.click("取消");
        assertEquals(tabs, d.top());
        backKey();
        d.click("确定");
        assertTrue(tabs.isFinishing() || tabs.isDestroyed());
    }
}
