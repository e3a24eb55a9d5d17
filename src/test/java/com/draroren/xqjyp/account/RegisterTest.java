/*
 * Reaches RegisterActivity from the launched Login screen in setUp, then fills the form with fill
 * and submits it. The success path types SMSSDK.lastCode() as the code and expects a return to
 * Login, a toast, and a new last parents row. It then logs in with the new phone and password. The
 * failure path checks, in order, a password mismatch, a wrong code and a taken phone number, and
 * it ends with the parents table still at 2 rows.
 */
package com.draroren.xqjyp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.smssdk.SMSSDK;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.activity.Login;
import com.draroren.xqjyp.activity.RegisterActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Login → 注册新账号: an SMS code, then the account is made and can log in. */
public class RegisterTest extends JobTest {
    @Before
    public void setUp() throws Exception {
        d.launch();
        d.settle(3500);
        d.click("tv_register");
        assertEquals(RegisterActivity.class, d.top().getClass());
    }

    /**
     * Only the two password fields vary between calls. The phone stays fixed so the duplicate
     * check can reuse it.
     */
    private void fill(String password, String repeat) {
        d.type("username", "13800000009");
        d.type("nickname", "赵强");
        d.type("password", password);
        d.type("repeat_password", repeat);
    }

    @Test
    public void aParentRegistersWithTheTextedCodeAndLogsIn() {
        fill("888888", "888888");
        d.click("btn_get_validate");
        d.type("validate", SMSSDK.lastCode());
        d.click("btn_register");
        d.waitFor(() -> d.top() instanceof Login, 10000);
        assertTrue(d.toasts().contains("注册成功"));
        JSONObject made = server.rows("parents").get(server.rows("parents").size() - 1);
        assertEquals("13800000009", made.optString("parentstel"));
        assertEquals("赵强", made.optString("parentsname"));

        d.type("username", "13800000009");
        d.type("password", "888888");
        d.click("btn_login");
        d.waitFor(() -> d.toasts().contains("登录成功"), 10000);
    }

    @Test
    public void mistakesAreRefusedAndNothingIsRegistered() throws Exception {
        fill("888888", "888887");
        d.type("validate", "1234");
        d.click("btn_register");
        assertTrue(d.toasts().contains("两次输入的密码不一致"));

        d.type("repeat_password", "888888");
        d.click("btn_get_validate");
        String code = SMSSDK.lastCode();
        // Picks a code that surely differs from the sent one: if the sent code is 0000 it types
        // 0001, otherwise 0000.
        d.type("validate", code.equals("0000") ? "0001" : "0000");
        d.click("btn_register");
        assertTrue(d.toasts().contains("验证码错误,注册失败!"));

        // Giving the first stored parent this phone makes the next registration, otherwise valid,
        // a duplicate.
        server.rows("parents").get(0).put("parentstel", "13800000009");
        d.click("btn_get_validate");
        d.type("validate", SMSSDK.lastCode());
        d.click("btn_register");
        d.waitFor(() -> d.toasts().contains("该手机号已注册"), 10000);
        assertEquals(RegisterActivity.class, d.top().getClass());
        assertEquals(2, server.rows("parents").size());
    }
}
