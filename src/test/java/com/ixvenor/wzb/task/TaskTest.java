/*
 * Covers the task tab, the task centre, the slider captcha, the diamond exchange and withdrawals,
 * each time through a new user that login adds to Phone.backend with chosen balances. UI tests
 * read the screen dump and the toasts. MessageToday events are captured by registering the test
 * itself on the default EventBus, and the After hook unregisters it so a later test does not
 * receive them. The last test posts straight to the backend's Gapi endpoints through call, to
 * check the server-side balance rules without the UI.
 */
package com.ixvenor.wzb.task;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ixvenor.wzb.Captcha;
import com.ixvenor.wzb.HomeActivity;
import com.ixvenor.wzb.api.MessageToday;
import com.ixvenor.wzb.my.DiamondToFlowerActivity;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.ACache;
import com.tb.mob.TbManager;

import backend.Backend;
import host.Phone;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** J34-J38: task centre and tab, the ad stand-in, captcha, diamonds, withdrawals; and the server's balance rules. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Types of MessageToday events seen while this test is registered, in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    private Phone phone;
    /**
     * The backend record of the user made by login; balances are read back from it after the UI
     * acts.
     */
    private JSONObject user;

    @Subscribe
    public void onMessage(MessageToday message) {
        events.add(message.type);
    }

    @After
    public void unregister() {
        // Only some tests register, so the check keeps the others from unregistering a subscriber
        // that was never added.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /** Boots, adds a fresh user with these balances and logs in with it. */
    private void login(Object... balances) throws Exception {
        phone = Phone.boot();
        // The uid is the next free one in users, and the mobile is 13900000000 plus the uid; e.g.
        // uid 5 gives 13900000005, so every test logs in under its own number.
        int uid = Backend.nextId(Phone.backend.users, "uid");
        user = new JSONObject().put("uid", String.valueOf(uid)).put("mobile", String.valueOf(13900000000L + uid))
                .put("password", "123456").put("nickname", "测试");
        // balances alternate key and value, e.g. login("diamond", 40) sets diamond to 40; an odd
        // count throws at balances[i + 1].
        for (int i = 0; i < balances.length; i += 2) user.put((String) balances[i], balances[i + 1]);
        Phone.backend.users.put(user);
        phone.logIn(user.getString("mobile"), "123456");
        assertTrue(phone.top() instanceof HomeActivity);
    }

    /** Opens a screen from the Me tab's menu. */
    private String open(String menuItem) throws Exception {
        phone.step("tab 4");
        return phone.step("tap " + menuItem);
    }

    /** A V2 call to the backend as the user. */
    private JSONObject call(String endpoint, String v) throws Exception {
        // Posts JSON whose u field is the user as a nested JSON string holding only uid, and whose
        // v field is the request body as a string; the reply body is parsed as JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(Phone.backend.url("Gapi/" + endpoint)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new JSONObject().put("u", new JSONObject().put("uid", user.getString("uid")).toString())
                .put("v", v).toString().getBytes(UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    @Test
    public void taskTabRunsATaskThroughTheAdToItsRewardAndTryOpensTheMiniProgram() throws Exception {
        login("diamond", 40);
        EventBus.getDefault().register(this);
        String screen = phone.step("tap 任务");
        assertTrue(screen, screen.contains("[fragment] TaskFragment") && screen.contains("item_diamond_num: 40")
                && screen.contains("item_jifen_num: 0") && screen.contains("name: 看视频领荣耀值") && screen.contains("btn_status: 去看看"));
        // Tapping the first task must start exactly one reward video.
        int ads = TbManager.rewardVideos.size();
        screen = phone.step("item listview 0");
        assertEquals(ads + 1, TbManager.rewardVideos.size());
        // The video's close is signalled as a closeAd MessageToday while the test is registered.
        assertTrue(events.contains("closeAd"));
        // No dialog yet: the red packet is still waiting on its countdown.
        assertTrue(screen, screen.contains("hb_title: 正在获取") && !screen.contains("[dialog]"));
        // Waiting 2.5 seconds lets the countdown end and the reward come back.
        screen = phone.step("wait 2500");
        // prize 5 for the finished task + a 5-point red packet for the video
        assertTrue(screen, screen.contains("hb_money: 5.0荣耀值") && screen.contains("item_jifen_num: 10")
                && screen.contains("item_video_num: 1") && screen.contains("item_box: 1") && screen.contains("btn_status: 已完成"));

        DCUniMPSDK uni = DCUniMPSDK.getInstance();
        int opened = uni.opened.size();
        phone.step("tap go_shiwan");
        // Waits up to 50 steps of 100 ms for the try button to open the mini-program.
        for (int i = 0; i < 50 && uni.opened.size() == opened; i++) phone.step("wait 100");
        assertEquals("__UNI__APPID pages/ucenter/ucenter {}", uni.opened.get(uni.opened.size() - 1));
        assertTrue(uni.released.contains("__UNI__APPID"));
    }

    @Test
    public void leavingDuringTheRedPacketCountdownDoesNotCrash() throws Exception {
        login("diamond", 40);
        phone.step("tap 任务");
        phone.step("item listview 0"); // the video ends and the red packet counts down
        phone.step("back");
        // The countdown ends after back with no activity left; the dump must report none, and
        // reaching this point means nothing crashed.
        assertTrue(phone.step("wait 4000").contains("[activity] none"));
    }

    @Test
    public void captchaPassesOnAGoodSlideFailsOnABadOneAndLocksAfterFour() throws Exception {
        login();
        DCUniMPSDK uni = DCUniMPSDK.getInstance();
        phone.step("tap 发布招工"); // a mini-program page, which asks for the slider check with its "face" event
        // Registered only after the posting page opens, so only captcha events are counted.
        EventBus.getDefault().register(this);
        phone.step("uni face {}");
        com.luozm.captcha.Captcha slider = (com.luozm.captcha.Captcha) phone.view("captCha");
        // A slide 25 short of the target fails: the failure toast shows, the captcha stays on top
        // and no event is posted.
        slider.slideTo(slider.getTargetProgress() - 25);
        phone.settle();
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof Captcha && events.isEmpty());
        // A slide to the exact target passes: one success_captcha event, the same event sent to
        // the mini-program, and the captcha closes.
        slider.slideTo(slider.getTargetProgress());
        phone.settle();
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("success_captcha"), events);
        assertTrue(uni.sent.get(uni.sent.size() - 1).contains(" success_captcha "));
        assertTrue(!(phone.top() instanceof Captcha));

        phone.step("uni face {}");
        slider = (com.luozm.captcha.Captcha) phone.view("captCha");
        // Four failed slides in one captcha lock the account: the captcha closes and today's
        // show_ad cache entry becomes no.
        for (int i = 0; i < 4; i++) slider.slideTo(slider.getTargetProgress() - 25);
        phone.settle();
        assertEquals("验证超过次数，你的帐号被封锁", ShadowToast.getTextOfLatestToast());
        assertTrue(!(phone.top() instanceof Captcha));
        // The cache key is the current day in yyyy-MM-dd followed by _show_ad.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("no", ACache.get(RuntimeEnvironment.getApplication()).getAsString(today + "_show_ad"));
        // Still only the earlier success; the lock adds no event.
        assertEquals(List.of("success_captcha"), events);
    }

    @Test
    public void taskCentreLeadsToDiamondExchangeAndBalancesChange() throws Exception {
        // hb_money starts at 0, so the transfer below lands on a known balance.
        login("diamond", 250, "gongxian", 7, "hb_money", 0);
        String screen = open("任务中心");
        assertTrue(screen, screen.contains("header_title: 任务中心") && screen.contains("item_gongxian_num: 7")
                && screen.contains("item_diamond_num: 250") && screen.contains("name: 连看3个视频") && screen.contains("desc: +30↗贡献"));
        int ads = TbManager.rewardVideos.size();
        screen = phone.step("item listview 0");
        // The task starts one reward video and waits for its reward, with no dialog yet.
        assertTrue(screen, TbManager.rewardVideos.size() == ads + 1 && screen.contains("正在获取奖励") && !screen.contains("[dialog]"));
        screen = phone.step("tap duihuanMoney");
        assertTrue(screen, phone.top() instanceof DiamondToFlowerActivity && screen.contains("num_diamond: 250")
                && screen.contains("num_flower: 0") && screen.contains("num_gongxian: 7"));
        screen = phone.step("tap btn_go_tixian");
        // btn_go_tixian moves 100 diamonds into the red packet: 250 - 100 = 150 diamonds and 0.1
        // yuan.
        assertTrue(screen, screen.contains("[toast] 已转入红包余额0.1元") && screen.contains("num_diamond: 150"));
        phone.step("tap icon_jia");
        // After two taps on the plus the amount stays at 100 and the refusal toast shows.
        screen = phone.step("tap icon_jia");
        assertTrue(screen, screen.contains("[toast] 您能量不足") && screen.contains("dui_gold: 100"));
        screen = phone.step("tap btn_go_duihuan");
        // Exchanging 100 diamonds gives 1 flower: 150 - 100 = 50.
        assertTrue(screen, screen.contains("[toast] 兑换成功，获得1粮子") && screen.contains("num_diamond: 50") && screen.contains("num_flower: 1"));
        screen = phone.step("tap btn_go_duihuan");
        // 50 diamonds are below the 100 needed, so nothing changes.
        assertTrue(screen, screen.contains("[toast] 您能量不足") && screen.contains("num_diamond: 50"));
        // The backend record matches the screen: 50 diamonds and 0.1 in the red packet.
        assertEquals(50, user.getInt("diamond"));
        assertEquals(0.1, user.getDouble("hb_money"), 1e-9);
    }

    @Test
    public void withdrawalWithinTheBalanceIsRecordedAndOneBeyondItIsRefused() throws Exception {
        // fund is a second balance, chosen below with select_fund.
        login("hb_money", 1.5, "fund", 0.5);
        String screen = open("提现");
        assertTrue(screen, screen.contains("money_hb: 1.5") && screen.contains("name: 0.3元") && screen.contains("name: 10元")
                && screen.contains("num_today: 今日余1次") && screen.contains("login_wechat: 绑定微信"));
        // Tier 0 is 0.3 yuan, so the red packet drops from 1.5 to 1.2.
        phone.step("item money_list 0");
        screen = phone.step("tap btn_tixian");
        assertTrue(screen, screen.contains("[toast] 提现申请已提交，等待审核") && screen.contains("money_hb: 1.2"));
        // The same tier a second time on the same day is refused.
        screen = phone.step("tap btn_tixian");
        assertTrue(screen, screen.contains("[toast] 该档位今日提现次数已用完"));
        // Tier 2 is 10 yuan, above the 1.2 left, and the balance does not move.
        phone.step("item money_list 2");
        screen = phone.step("tap btn_tixian");
        assertTrue(screen, screen.contains("[toast] 余额不足，当前余额1.2元，不能提现10元") && screen.contains("money_hb: 1.2"));
        // On the fund balance, tier 1 asks 1 yuan from 0.5.
        phone.step("tap select_fund");
        phone.step("item money_list 1");
        screen = phone.step("tap btn_tixian");
        assertTrue(screen, screen.contains("[toast] 余额不足，当前余额0.5元，不能提现1元"));
        // The history lists the one pending withdrawal of 0.3.
        screen = phone.step("tap header_right_text");
        assertTrue(screen, screen.contains("name: 红包提现 - 待审") && screen.contains("money: ￥0.3元"));
        assertEquals(1.2, user.getDouble("hb_money"), 1e-9);
        // The server holds exactly one withdrawal record for this user.
        assertEquals(1, call("User/gettixianhistory", "{\"limit\":20,\"offset\":0}").getJSONArray("list").length());
    }

    @Test
    public void withdrawalThatCannotBeSentSaysSo() throws Exception {
        login("hb_money", 1.5);
        open("提现");
        phone.step("item money_list 0");
        ((ConnectionManager) phone.top()).mBaseUrl = "http://127.0.0.1:1/Gapi/"; // the phone is offline
        // With mBaseUrl pointing at port 1 on the local host, the submit cannot connect, and the
        // screen must say so in a toast.
        assertTrue(phone.step("tap btn_tixian").contains("[toast] 提交失败，请稍后再试"));
    }

    @Test
    public void clicksCreditPrizesAndRedPacketsOnlyAsTheRulesSay() throws Exception {
        // 500 diamonds, so the exchange rules at the end have a known balance to refuse against.
        login("diamond", 500);
        JSONObject hb = call("Task/gethb", "{\"is_ad_start\":\"yes\"}");
        assertEquals(0, hb.getInt("jifen") + hb.getInt("num_video")); // no click, no red packet
        // Task 4 takes two clicks: the first reports progress, the second pays 10 contribution
        // points, and a third on the same day is refused.
        assertEquals("任务进度1/2", call("Task/setTaskClick", "{\"tid\":\"4\"}").getString("str"));
        assertEquals("任务完成，获得10贡献值", call("Task/setTaskClick", "{\"tid\":\"4\"}").getString("str"));
        assertEquals("该任务今日已完成", call("Task/setTaskClick", "{\"tid\":\"4\"}").getString("str"));
        assertEquals(10, user.getInt("gongxian"));
        // The click just made earns one 5-point red packet.
        assertEquals(5, call("Task/gethb", "{\"is_ad_start\":\"yes\"}").getInt("jifen"));
        assertEquals(0, call("Task/gethb", "{\"is_ad_start\":\"yes\"}").getInt("jifen")); // one packet per click
        // Each click followed by gethb counts as one video; after the first packet these are
        // videos two and three, and the third pays 0.3 cash.
        for (String tid : new String[]{"1", "2"}) {
            call("Task/setTaskClick", "{\"tid\":\"" + tid + "\"}");
            hb = call("Task/gethb", "{\"is_ad_start\":\"yes\"}");
        }
        assertEquals(0.3, hb.getDouble("hb_money"), 1e-9); // every third video pays cash
        // Six more clicks use up the day's task count: the next click is refused and getinfo
        // reports can_task as no.
        for (String tid : new String[]{"3", "3", "3", "3", "3", "2"}) call("Task/setTaskClick", "{\"tid\":\"" + tid + "\"}");
        assertEquals("今日任务次数已用完，明日再来", call("Task/setTaskClick", "{\"tid\":\"2\"}").getString("str"));
        assertEquals("no", call("Task/getinfo", "{\"limit\":20,\"offset\":0}").getString("can_task"));

        // Exchange amounts must be a multiple of 100, tixian needs at least 100, and 600 is above
        // the 500 held; none of these refusals changes the balance.
        assertEquals("兑换数量须为100的整数倍", call("Diamond/duihuan", "{\"dui_diamond\":\"150\"}").getString("str"));
        assertEquals("最低兑换100", call("Diamond/tixian", "{\"dui_diamond\":\"50\"}").getString("str"));
        assertEquals("您能量不足", call("Diamond/duihuan", "{\"dui_diamond\":\"600\"}").getString("str"));
        assertEquals(500, user.getInt("diamond"));
    }
}
