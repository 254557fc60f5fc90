/*
 * Drives the app through Phone with text steps, then checks the screen text, the latest toast, the
 * top activity, UserBean and the backend's users and sessions. Every test boots the phone first,
 * and some seed users straight into the backend. run keeps only the screen after the last step.
 * submitForm wraps the register or reset form, and logIn wraps the login form.
 */
package com.ixvenor.wzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.Backend;

import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ConnectionManager;

import host.Phone;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2-J7: the account jobs through Login against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Phone phone;

    private String run(String... steps) throws Exception {
        String screen = "";
        for (String step : steps) screen = phone.step(step);
        return screen;
    }

    private static JSONObject user(String mobile) {
        // Gives null when no user has that mobile, which registerRules relies on.
        return Backend.find(Phone.backend.users, "mobile", mobile);
    }

    /** Fills the register/reset form (code sent first, then read from the SMS outbox) and submits it. */
    private void submitForm(String mobile, String pass, String ycode) throws Exception {
        // The code must be sent before lastCode can return it for this mobile.
        run("type reg_mobile " + mobile, "tap reg_send_code");
        run("type reg_code " + Phone.backend.lastCode(mobile), "type reg_pass " + pass, "type reg_ycode " + ycode, "tap reg_submit");
    }

    private void logIn(String mobile, String pass) throws Exception {
        // The password goes into login_code.
        run("type login_mobile " + mobile, "type login_code " + pass, "tap login_submit_go");
    }

    @Test
    public void sendCodeCountsDown() throws Exception {
        phone = Phone.boot();
        // After wait 1500 the button label must show a count from 50 to 59, so the countdown has
        // started.
        String screen = run("tap type_reg", "type reg_mobile 13911110002", "tap reg_send_code", "wait 1500");
        assertTrue(screen, screen.matches("(?s).*reg_send_code: 重新获取\\(5\\d\\).*"));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The backend's code for this mobile is 4 characters long.
        assertEquals(4, Phone.backend.lastCode("13911110002").length());
    }

    @Test
    public void registerLandsOnHome() throws Exception {
        phone = Phone.boot();
        run("tap type_reg");
        // WZB001 also passes both invite-code checks in registerRules.
        submitForm("13911110003", "secret1", "WZB001");
        assertTrue(phone.top() instanceof HomeActivity);
        JSONObject created = user("13911110003");
        assertEquals("1", created.getString("pid"));
        // Registering also logs in: UserBean holds the id and mcode the backend created.
        assertEquals(created.getString("uid"), UserBean.myInfoBean.getUserId());
        assertEquals(created.getString("mcode"), UserBean.myInfoBean.getMcode());
        run("tab 4");
        assertTrue(run("wait 300").contains("num_reg_date: 1\n")); // registered today
    }

    @Test
    public void logInChecksThePassword() throws Exception {
        phone = Phone.boot();
        // Seeded directly, so the test needs no register flow.
        Phone.backend.users.put(new JSONObject().put("uid", "3004").put("mobile", "13911110004").put("password", "pass04")
                .put("nickname", "四号").put("mcode", "WZB3004"));
        logIn("13911110004", "wrong04");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof Login);
        logIn("13911110004", "pass04");
        assertTrue(phone.top() instanceof HomeActivity);
        assertEquals("3004", UserBean.myInfoBean.getUserId());
        assertEquals("四号", UserBean.myInfoBean.getNickName());
        // The session key kept in UserBean must be one the backend issued.
        assertTrue(Phone.backend.sessions.containsKey(UserBean.myInfoBean.getSkey()));
    }

    @Test
    public void resetPasswordThenTheNewOneLogsIn() throws Exception {
        phone = Phone.boot();
        // Kept to check, after the reboot, that this Login left EventBus.
        Login first = (Login) phone.top();
        Phone.backend.users.put(new JSONObject().put("uid", "3005").put("mobile", "13911110005").put("password", "old005"));
        run("tap btn_get_pass");
        // Reset fills the same form ids as register, here with an empty invite code.
        submitForm("13911110005", "new005", "");
        assertTrue(phone.top() instanceof HomeActivity);
        assertEquals("new005", user("13911110005").getString("password"));
        // Boots again so the new password goes through a fresh Login.
        phone = Phone.boot();
        assertFalse(EventBus.getDefault().isRegistered(first)); // destroyed with the first start
        logIn("13911110005", "new005");
        assertTrue(phone.top() instanceof HomeActivity);
    }

    @Test
    public void deviceLoginFillsTheUser() throws Exception {
        phone = Phone.boot();
        // Clears the user id before ConnectionManager starts; the test then expects it filled from
        // the backend user whose uuid matches UserBean's.
        UserBean.myInfoBean.setUserId("");
        phone.top().startActivity(new Intent(phone.top(), ConnectionManager.class));
        phone.settle();
        assertTrue(phone.top() instanceof ConnectionManager);
        JSONObject device = Backend.find(Phone.backend.users, "uuid", UserBean.myInfoBean.getUuId());
        assertEquals(device.getString("uid"), UserBean.myInfoBean.getUserId());
        assertEquals(device.optString("nickname"), UserBean.myInfoBean.getNickName());
        assertEquals(device.optString("sso_id"), UserBean.myInfoBean.getSso_id());
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        phone = Phone.boot();
        Phone.backend.users.put(new JSONObject().put("uid", "3007").put("mobile", "13911110007").put("password", "pass07"));
        logIn("13911110007", "pass07");
        HomeActivity home = (HomeActivity) phone.top();
        String skey = UserBean.myInfoBean.getSkey();
        // Gives UniOneFactory the session key, then opens the me page of __UNI__ACCT, where the
        // logout step acts.
        UniOneFactory.getInstance().setSkey(skey);
        UniOneFactory.getInstance().showUni(phone.top(), "__UNI__ACCT", "pages/me");
        run("uni logout");
        assertTrue(phone.top() instanceof Login);
        assertTrue(phone.top().getIntent().getBooleanExtra("LOGOUT", false));
        assertTrue(home.isFinishing()); // back on Login does not show the logged-out home
        assertTrue(DCUniMPSDK.getInstance().closed.contains("__UNI__ACCT"));
        // Logout also ends the session on the backend.
        assertNull(Phone.backend.sessions.get(skey));
    }

    /** The form's own checks (phone, code, password, invite code) and the server's (invite code, code, mobile). */
    @Test
    public void registerRules() throws Exception {
        phone = Phone.boot();
        run("tap type_reg", "type reg_mobile 1391111000", "tap reg_send_code");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // Rows build on each other: the first input fixes the last row's failing field and the
        // second breaks the next rule, so each submit fails on one rule. The NOPE1 row types the
        // same value twice.
        String[][] cases = {
                {"reg_mobile 13911110006", "reg_code 123", "请输入正确的验证码"},
                {"reg_code 1234", "reg_pass 12345", "密码不能低于6位"},
                {"reg_pass 123456", "reg_ycode WZB", "邀请码不正确"},
                {"reg_ycode NOPE1", "reg_ycode NOPE1", "邀请码不存在"},
                {"reg_ycode WZB001", "reg_code 0000", "验证码错误"},
                {"reg_mobile 13800000001", "reg_code 1234", "该手机号已注册"},
        };
        for (String[] c : cases) {
            run("type " + c[0], "type " + c[1], "tap reg_submit");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No failed submit may create the user.
        assertNull(user("13911110006"));
        assertTrue(phone.top() instanceof Login);
    }
}
