/*
 * Tests the mini-program bridge from end to end. A fresh user logs in, UniOneFactory opens a page
 * through the SDK singleton, and "uni <event> <json>" steps play events the page would send.
 * Results are read from lists the SDK object records (opened, sent, closed) and its splash view,
 * from the phone's list of outside intents and from the backend's sections. Because the SDK and
 * these lists are shared, assertions look at the last entry or compare with a count taken before
 * the action.
 */
package com.ixvenor.wzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import backend.Backend;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvenor.wzb.api.MessageToday;
import com.ixvenor.wzb.bean.UserBean;
import com.tb.mob.TbManager;

import host.Phone;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J42: UniOneFactory opens a mini-program page and answers its events. */
@RunWith(RobolectricTestRunner.class)
public class UniBridgeTest {
    /**
     * The SDK singleton records the pages opened, the events sent to pages and the pages closed;
     * the assertions read these lists.
     */
    private final DCUniMPSDK sdk = DCUniMPSDK.getInstance();
    private Phone phone;

    /** Logs a fresh user in and opens a mini-program page from HomeActivity, as its fragments do. */
    private void openUni(String uid, String appid) throws Exception {
        phone = Phone.boot();
        // Each test adds its own user, with mobile and password derived from the uid (4001 gives
        // 13922204001 and pass4001). This keeps its orders apart from other tests' rows.
        Phone.backend.users.put(new JSONObject().put("uid", uid).put("mobile", "1392220" + uid).put("password", "pass" + uid));
        phone.logIn("1392220" + uid, "pass" + uid);
        // The skey must be set before showUni, because the page is opened with it as its argument.
        UniOneFactory.getInstance().setSkey(UserBean.myInfoBean.getSkey());
        UniOneFactory.getInstance().showUni(phone.top(), appid, "pages/index");
    }

    /**
     * Returns the newest entry of a recording list; it throws if the list is empty.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void openWithSkeyAndSplashThenPayStaysUnpaid() throws Exception {
        openUni("4001", "__UNI__PAY");
        // Opened entries read as "appid path args", and the args carry the current user's skey.
        assertEquals("__UNI__PAY pages/index {\"skey\":\"" + UserBean.myInfoBean.getSkey() + "\"}", last(sdk.opened));
        // Once the page opens, the splash view's loading image has a controller attached.
        assertTrue(((SimpleDraweeView) sdk.splash.findViewById(R.id.load)).hasController());

        // Counting sent events first lets the last check show that no event went back to the page.
        int sent = sdk.sent.size();
        // BuyTest.asked collects each step's log. The extra one-second wait lets the status poll
        // run a second time.
        String log = BuyTest.asked(phone, "uni pay {\"goods\":\"vip\",\"money\":\"30\"}")
                + BuyTest.asked(phone, "wait 1000"); // the next poll
        JSONObject order = Backend.find(Phone.backend.section("orders"), "uid", "4001");
        assertEquals("{\"goods\":\"vip\",\"money\":\"30\"}", order.getString("pay_data"));
        assertEquals("unpaid", order.getString("status"));
        // Counts the occurrences of Order/getstatus in the log. Split with -1 keeps trailing
        // empties, so pieces minus one is the count: 2, one per poll.
        assertEquals(2, log.split("Order/getstatus", -1).length - 1);
        assertEquals(sent, sdk.sent.size()); // no finishPay

    }

    /** Each event the mini-program sends, and the host events forwarded to it. */
    @Test
    public void eventsAreDispatched() throws Exception {
        openUni("4002", "__UNI__EVT");
        int videos = TbManager.rewardVideos.size();
        // showAd starts one reward video and answers the page with a closeAd event.
        phone.step("uni showAd {}");
        assertEquals(videos + 1, TbManager.rewardVideos.size());
        assertTrue(last(sdk.sent).startsWith("__UNI__EVT closeAd "));

        phone.step("uni openurl https://example.org/vip");
        assertEquals("android.intent.action.VIEW https://example.org/vip", last(phone.outside));
        // tel places a CALL intent while CALL_PHONE is granted.
        phone.step("uni tel 10086");
        assertEquals("android.intent.action.CALL tel:10086", last(phone.outside));
        shadowOf(phone.top().getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        phone.step("uni tel 10086"); // not granted: the dialer shows the number
        assertEquals("android.intent.action.DIAL tel:10086", last(phone.outside));

        // uploadImg opens the system content picker; the pick step supplies a file, and the upload
        // result goes back to the page as finishUpload.
        phone.step("uni uploadImg {}");
        assertTrue(last(phone.outside).startsWith("android.intent.action.GET_CONTENT"));
        phone.step("pick src/main/res/mipmap-xxhdpi/ic_launcher.png");
        String sent = last(sdk.sent);
        assertTrue(sent, sent.startsWith("__UNI__EVT finishUpload ") && sent.contains("上传成功"));
        // The payload is the third space-separated field of the sent entry. Its "data" is itself a
        // JSON string holding the uploaded file's url.
        String url = new JSONObject(new JSONObject(sent.split(" ", 3)[2]).getString("data")).getString("url");
        assertTrue(url, url.startsWith(Phone.backend.url("uploads/")));

        // Host events posted on EventBus as MessageToday are forwarded to the open page under the
        // same name.
        for (String event : new String[]{"finishPay", "bindwx", "success_captcha"}) {
            EventBus.getDefault().post(MessageToday.getInstance(event, 3));
            assertTrue(last(sdk.sent).startsWith("__UNI__EVT " + event + " "));
        }

        // Counting closed pages first shows that backing out of the slider check leaves the
        // mini-program open.
        int closed = sdk.closed.size();
        phone.step("uni bindwx {}"); // a WeChat sign-in, answered with a code, goes back to the page as bindwx
        phone.step("wechat");
        // The answered sign-in is reported to the page with name 支付完成 and data 0.
        assertEquals("__UNI__EVT bindwx {\"name\":\"支付完成\",\"data\":0}", last(sdk.sent));
        phone.step("uni face {}"); // the slider check opens over the page
        assertTrue(phone.top() instanceof Captcha);
        phone.step("back");
        assertEquals(closed, sdk.closed.size());
        // An unrecognised event closes this appid's page and returns to HomeActivity.
        phone.step("uni somethingElse {}");
        assertEquals("__UNI__EVT", last(sdk.closed));
        assertTrue(phone.top() instanceof HomeActivity);
    }
}
