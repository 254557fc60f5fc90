/*
 * Boots the app under Robolectric through Phone and checks that Login is on top with its mobile,
 * code and submit fields, that device fields and the WeChat API were set up at start, and that a
 * short mobile number is refused.
 */
package com.ixvenor.wzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvenor.wzb.bean.UserBean;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1: the app starts (SDK init joined, device fields filled) and Login shows its form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startShowsLoginFormAndChecksThePhone() throws Exception {
        Phone phone = Phone.boot();
        assertTrue(phone.top() instanceof Login);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("type_login: 登录") && screen.contains("login_mobile [edit]")
                && screen.contains("login_code [edit]") && screen.contains("login_submit_go: 登录"));
        assertEquals("android", UserBean.myInfoBean.getOs());
        assertTrue(MspApp.getInstance().getWxApi() != null);

        // 1380000 has only seven digits, so tapping submit gives the mobile-number toast instead
        // of logging in.
        phone.step("type login_mobile 1380000");
        phone.step("tap login_submit_go");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
    }
}
