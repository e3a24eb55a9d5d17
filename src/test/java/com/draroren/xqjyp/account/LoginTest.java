/*
 * Checks the Login screen reached by launching the app. A click with the phone empty, and then
 * with the password empty, must each raise a toast and post nothing to login/login. A wrong
 * password must leave Login showing the server's message. A parent with one child must land on
 * MainTabActivity.
 */
package com.draroren.xqjyp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.activity.Login;
import com.draroren.xqjyp.activity.MainTabActivity;

import org.junit.Test;

/** From the launcher: Splash, then Login; the empty-field checks, a wrong password, a good login. */
public class LoginTest extends JobTest {
    /**
     * The first two tests start here; asserting Login at this point makes a failed start path show
     * up before any typing.
     */
    private void reachLogin() {
        d.launch();
        d.settle(3500);
        assertEquals(Login.class, d.screen().getClass());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        reachLogin();
        d.click("btn_login");
        assertTrue(d.toasts().contains("请输入手机号"));
        d.type("username", "13800000001");
        d.click("btn_login");
        assertTrue(d.toasts().contains("请输入密码"));
        // Both refusals must happen before any request, so the posted list for login/login is
        // still empty after the two clicks.
        assertTrue(server.posted("login/login").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        reachLogin();
        d.type("username", "13800000001");
        d.type("password", "000000");
        d.click("btn_login");
        d.waitFor(() -> d.toasts().contains("用户名或密码错误"), 10000);
        assertEquals(Login.class, d.screen().getClass());
    }

    @Test
    public void oneChildGoesStraightToTheTabs() {
        assertEquals(MainTabActivity.class, d.login("13800000001", "123456").getClass());
    }
}
