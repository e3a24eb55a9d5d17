/*
 * Relaunches the app after a login to check the start with saved credentials. A parent with
 * several children sees ChooseBabyActivity until one is picked; after that, launches go to
 * MainTabActivity and later requests carry the chosen child. If the server is held up, Splash
 * stays until the auto-login answers. A changed password leads to Login with the server's message.
 */
package com.draroren.xqjyp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.activity.Login;
import com.draroren.xqjyp.activity.MainTabActivity;
import com.draroren.xqjyp.activity.Splash;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.func.mine.ChooseBabyActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The start with saved credentials (Splash's auto-login) and choosing the child. */
public class StartTest extends JobTest {
    private void relaunch() {
        d.launch();
        d.settle(3500);
    }

    @Test
    public void severalChildrenAreChosenOnceAndTheChoiceIsUsedLater() {
        assertEquals(ChooseBabyActivity.class, d.login("13800000002", "654321").getClass());
        relaunch();
        assertEquals(ChooseBabyActivity.class, d.top().getClass());
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("王乐乐", "王天天")));
        assertEquals("2", AppPreferences.preferences.getString("parentsid", ""));

        // Picking item 1, the second child, is what later shows up as childid 3 in the last
        // teacherlist_30 request.
        d.item("rv_choose_baby", 1);
        relaunch();
        assertEquals(MainTabActivity.class, d.top().getClass());
        d.click("btn_tab_home");
        List<Map<String, String>> asked = server.posted("teacher/teacherlist_30");
        Map<String, String> last = asked.get(asked.size() - 1);
        assertEquals("2", last.get("parentsid"));
        assertEquals("3", last.get("childid"));
    }

    @Test
    public void aSlowAutoLoginIsAwaitedBeforeTheNextScreen() {
        d.login("13800000002", "654321");
        // The relaunch happens while the test holds the server object's lock, and Splash must
        // still be on top inside the block. After release, the test waits up to 10 s for another
        // screen.
        synchronized (server) {
            relaunch();
            assertEquals(Splash.class, d.top().getClass());
        }
        d.waitFor(() -> !(d.top() instanceof Splash), 10000);
        assertEquals(ChooseBabyActivity.class, d.top().getClass());
    }

    @Test
    public void aRefusedAutoLoginLeadsToLoginWithTheServersMessage() throws Exception {
        d.login("13800000001", "123456");
        // Changing the stored password after the first login makes the saved credentials fail on
        // the next start.
        server.rows("parents").get(0).put("parentspwd", "changed");
        relaunch();
        assertEquals(Login.class, d.top().getClass());
        assertTrue(d.toasts().contains("用户名或密码错误"));
    }
}
