/*
 * Drives the app's Me tab end to end through Phone steps: each test boots a fresh phone, seeds
 * backend users with newUser, logs in and opens tab 4 with meTab, then taps and types as a person
 * would. Assertions read the printed screen, toasts, the mini-program SDK's opened and released
 * lists, the top activity, and the backend's user objects, which later assertions read the app's
 * changes through.
 */
package com.ixvenor.wzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.home.ShareGo;
import com.ixvenor.wzb.my.MyMoneyActivity;
import com.ixvenor.wzb.my.MyinfoSetVar;
import com.ixvenor.wzb.tools.ConnectionManager;

import backend.Backend;

import host.Phone;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J28-J30: the Me tab (profile, counters, menu dispatch, update check), nickname edit, password change. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /** A new user on the backend (password 123456, registered 9 days ago), invited by pid. */
    static JSONObject newUser(String pid) throws Exception {
        String uid = String.valueOf(Backend.nextId(Phone.backend.users, "uid"));
        // The mobile pads the uid to eight digits, so uid 42 gives 13900000042; the sso_id "942"
        // is what the Me tab shows as the user id.
        JSONObject user = new JSONObject().put("uid", uid).put("sso_id", "9" + uid).put("mobile", String.format("139%08d", Integer.parseInt(uid)))
                .put("password", "123456").put("nickname", "测试" + uid).put("avator", "").put("mcode", "T" + uid).put("pid", pid)
                .put("reg_time", LocalDate.now().minusDays(9).toString()).put("is_vip", 0).put("is_auditing", 0);
        // The same JSONObject goes into the backend's list, so later puts on it, like money and
        // level here, are seen by the app's next request.
        Phone.backend.users.put(user);
        return user;
    }

    /** Logs the user in from the start and shows the Me tab. */
    static String meTab(Phone phone, JSONObject user, String password) throws Exception {
        phone.logIn(user.getString("mobile"), password);
        phone.step("tab 4");
        // The tab step only posts the EventBus switch; the wait lets 300 ms of main-looper time
        // pass so the tab's loads finish before the screen is read.
        return phone.step("wait 300");
    }

    @Test
    public void meTabShowsTheUserAndEachMenuKindDoesItsThing() throws Exception {
        Phone phone = Phone.boot();
        JSONObject user = newUser(""), invitee = newUser(user.getString("uid"));
        // A second-level invitee, so the team count of 2 covers both levels below the user.
        newUser(invitee.getString("uid"));
        user.put("money", "7.50").put("my_level", 1);
        String screen = meTab(phone, user, "123456");
        // A registration 9 days back is expected to show 10, so the day count includes today.
        assertTrue(screen, screen.contains("item_username:  昵称：" + user.getString("nickname")) && screen.contains("my_level: V1")
                && screen.contains("item_userid: 9" + user.getString("uid")) && screen.contains("num_reg_date: 10")
                && screen.contains("num: 7.50\n  name: 余额") && screen.contains("num: 2\n  name: 团队")
                && !screen.contains("我的邀请人")); // no inviter: no UserDetail item
        assertTrue(DCUniMPSDK.getInstance().released.contains("__UNI__WZB0001")); // Index/updateWgt package released

        phone.step("tap 关于我们"); // uni page with the session
        List<String> opened = DCUniMPSDK.getInstance().opened;
        // The last opened entry is "appid path", and the about page must carry the session key in
        // its query.
        assertTrue(opened.get(opened.size() - 1).startsWith("__UNI__WZB0001 pages/about/about?skey="));
        phone.step("tap 商家入驻"); // empty path
        assertEquals("正在入驻中", ShadowToast.getTextOfLatestToast());
        phone.step("tap 邀请好友"); // share
        assertTrue(phone.top() instanceof ShareGo);
        phone.step("back");
        phone.step("tap 我的钱包"); // an activity, with the menu item as info
        assertTrue(phone.top() instanceof MyMoneyActivity);
        // The extra is read as a HashMap, so the menu item must reach the activity as a
        // serializable map holding its name.
        assertEquals("我的钱包", ((HashMap<?, ?>) phone.top().getIntent().getSerializableExtra("info")).get("name"));
    }

    @Test
    public void nicknameChangeShowsOnTheNextLoad() throws Exception {
        Phone phone = Phone.boot();
        JSONObject user = newUser("");
        meTab(phone, user, "123456");
        String screen = phone.step("tap 修改昵称");
        assertTrue(screen, screen.contains("reply_receive_tv: 请输入昵称") && screen.contains("reply_sent_ed [edit]: " + user.getString("nickname")));
        phone.step("type reply_sent_ed 新昵称");
        screen = phone.step("tap reply_submit_btn");
        assertTrue(screen, screen.contains("[fragment] MyInfoFragment") && screen.contains("item_username:  昵称：新昵称"));
        // The backend updated the very object newUser returned, so the stored nickname is checked
        // directly.
        assertEquals("新昵称", user.getString("nickname"));
    }

    @Test
    public void nicknameEditThatCannotBeSentSaysSoAndKeepsTheOldName() throws Exception {
        Phone phone = Phone.boot();
        JSONObject user = newUser("");
        meTab(phone, user, "123456");
        phone.step("tap 修改昵称");
        ((ConnectionManager) phone.top()).mBaseUrl = "http://127.0.0.1:1/Gapi/"; // the phone is offline
        phone.step("type reply_sent_ed 新昵称");
        String screen = phone.step("tap reply_submit_btn");
        assertTrue(screen, screen.contains("[toast] 提交失败，请稍后再试") && phone.top() instanceof MyinfoSetVar);
        // The cached profile bean must still hold the name from before the failed submit.
        assertEquals(user.getString("nickname"), UserBean.myInfoBean.getNickName());
    }

    @Test
    public void leavingBeforeTheProfileAnswersDoesNotCrash() throws Exception {
        Phone phone = Phone.boot();
        meTab(phone, newUser(""), "123456");
        // Popping takes the home activity out of Phone's stack, so settle will not follow or
        // finish it while the test drives its lifecycle by hand.
        ActivityController<?> home = phone.stack.pop();
        home.pause().resume(); // the Me tab comes back into sight and asks for the profile
        home.pause().stop().destroy(); // the user leaves before the answer
        // Lets the pending profile reply arrive after destroy; the test passes only if handling it
        // there does not throw.
        phone.settle();
        assertTrue(home.get().isDestroyed());
    }

    @Test
    public void passwordChangeNeedsTheOutboxCodeAndSixCharactersThenLogsIn() throws Exception {
        Phone phone = Phone.boot();
        JSONObject user = newUser("");
        String mobile = user.getString("mobile");
        meTab(phone, user, "123456");
        phone.step("tap 修改密码");
        assertTrue(phone.step("tap reg_send_code").contains("[toast] 验证码已发送"));
        String code = Phone.backend.lastCode(mobile);
        phone.step("type reg_code " + code);
        phone.step("type reg_pass 12345");
        assertTrue(phone.step("tap reg_submit").contains("[toast] 密码不能低于6位"));
        // Picks a code sure to differ from the sent one: if the sent code is 1234, 4321 is typed
        // instead.
        phone.step("type reg_code " + (code.equals("1234") ? "4321" : "1234"));
        phone.step("type reg_pass 654321");
        assertTrue(phone.step("tap reg_submit").contains("[toast] 验证码错误"));
        // Neither rejected attempt may have changed the stored password.
        assertEquals("123456", user.getString("password"));

        phone.step("type reg_code " + code); // a wrong code does not use the sent one up
        assertTrue(phone.step("tap reg_submit").contains("[fragment] MyInfoFragment"));
        // The new password must not appear in any log line.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertTrue(line.msg, !line.msg.contains("654321"));

        // Booting again ends the first phone's activities, so this login starts from the launcher
        // with no session.
        Phone again = Phone.boot();
        again.step("type login_mobile " + mobile);
        again.step("type login_code 123456");
        assertTrue(again.step("tap login_submit_go").contains("[toast] 密码错误"));
        again.step("type login_code 654321");
        again.step("tap login_submit_go");
        assertTrue(again.top() instanceof HomeActivity);
    }
}
