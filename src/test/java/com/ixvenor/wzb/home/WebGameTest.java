/*
 * Opens the game web page from the Me tab, checks its JavaScript bridge and the copied share link,
 * then drives the bridge's orderPay method by reflection. The order is then followed through
 * Phone.backend and through the WeChat requests that Phone records in weChatSent. The
 * payment-status poll runs on the main looper, so the test advances Robolectric's clock to make it
 * fire and edits the order record to see it answer.
 */
package com.ixvenor.wzb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.ixvenor.wzb.api.MessageLogin;
import com.ixvenor.wzb.bean.UserBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;

import host.Phone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** J25: WebappGame, opened from the Me tab's menu: page, bridge, copy, pay that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WebGameTest {
    @Test
    public void gamePageCopiesItsLinkAndItsOrderPollsUnpaid() throws Exception {
        Phone phone = WebPagesTest.loggedIn();
        // Collects requests handed to the WeChat SDK; a PayReq appears only after the server has
        // created an order.
        List<BaseReq> sent = phone.weChatSent;
        phone.step("tab 4");
        phone.step("tap 小游戏"); // the Me tab's menu item naming the activity, with its page url
        WebView web = (WebView) phone.view("user_webview");
        assertEquals(Phone.backend.baseUrl() + "Web/game", shadowOf(web).getLastLoadedUrl());
        assertEquals(UserBean.myInfoBean.getSkey(), WebPagesTest.bridge(web, "getSkey"));
        assertTrue(phone.step("tap header_right_text").contains("[toast] 链接已复制到剪切板，快去分享吧"));
        ClipboardManager clipboard = (ClipboardManager) phone.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Phone.backend.baseUrl() + "Web/game?from=share", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The bridge's class is only known at run time, so orderPay is found by reflection; its
        // arguments are the pay channel and the amount as text.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("orderPay", String.class, String.class).invoke(bridge, "wechat", "0");
        phone.settle();
        assertEquals(0, sent.size()); // the server refuses a zero amount
        bridge.getClass().getMethod("orderPay", String.class, String.class).invoke(bridge, "wechat", "6.00");
        phone.settle();
        JSONArray orders = Phone.backend.section("orders");
        // The newest order is the one just made: it must belong to uid 1 and carry the amount 6.0.
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("1", order.getString("uid"));
        assertEquals(6.0, order.getDouble("amount"), 0);
        PayReq pay = (PayReq) sent.get(0);
        // The prepay id must end with the backend's order id, and the sign must be 32 characters
        // long.
        assertTrue(pay.prepayId.endsWith(order.getString("orderid")) && pay.sign.length() == 32);

        // Kept so the test can tell whether the poll shows any new toast.
        String toast = ShadowToast.getTextOfLatestToast();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // polls Order/getstatus
        phone.settle();
        // After four seconds of polling the order is still unpaid and no new toast has appeared.
        assertEquals("unpaid", order.getString("status"));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        order.put("status", "paid"); // only to see the poll read the order: the stand-in has no payment service
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        phone.settle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // A successful login message posted on EventBus must make the page reload, which the
        // reload counter shows.
        int reloads = shadowOf(web).getReloadInvocations();
        EventBus.getDefault().post(MessageLogin.getInstance("success"));
        assertNotEquals(reloads, shadowOf(web).getReloadInvocations());
    }
}
