/*
 * Each test logs in a new user, opens one purchase screen from the Me tab's menu and drives it
 * with Phone steps. The user's balances are written straight into the backend's users, and orders
 * are read back from its buy_orders section, filtered by uid. Request traffic is observed by
 * capturing System.out while a step runs, because the backend prints its request lines there.
 * Payment answers come either from a "wechat" step or from Phone.answerWeChat, which lets the
 * tests check when order polling starts and stops.
 */
package com.ixvenor.wzb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixvenor.wzb.my.BuyFlower;
import com.tencent.mm.opensdk.modelpay.PayResp;

import host.Phone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

/** J39-J41: JKB tiers and orders, provider application with a picture, area-agent order and info. All stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    /**
     * open sets phone and uid, and orders() and applyWith read them, so every test must call open
     * first.
     */
    private Phone phone;
    private String uid;

    /** Logs a fresh user in (their balances set on the server) and opens a purchase screen from the Me tab's menu. */
    private String open(String menuItem, String balances) throws Exception {
        phone = Phone.boot();
        // uid is 9000 plus the number of users already on the server; for example, 12 users give
        // uid 9012 and mobile 13900009012.
        uid = String.valueOf(Phone.backend.users.length() + 9000);
        String mobile = "139" + String.format("%08d", Integer.parseInt(uid));
        // sso_id is "7" followed by the uid, which the flower screen shows as ID:7 plus the uid.
        Phone.backend.users.put(new JSONObject(balances).put("uid", uid).put("sso_id", "7" + uid).put("mobile", mobile)
                .put("password", "123456").put("nickname", "买家" + uid).put("avator", ""));
        phone.logIn(mobile, "123456");
        assertTrue(phone.top() instanceof HomeActivity);
        // Tab 4 is the Me tab; the menu item is tapped by its text, and the returned screen is
        // what that tap shows.
        phone.step("tab 4");
        return phone.step("tap " + menuItem);
    }

    /** The user's orders on the server, oldest first. */
    private JSONArray orders() throws Exception {
        JSONArray all = Phone.backend.section("buy_orders"), mine = new JSONArray();
        // Orders of other users left by earlier tests are skipped, so index 0 is this user's first
        // order.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString("uid").equals(uid)) mine.put(all.get(i));
        return mine;
    }

    /** Runs a step and returns the backend's request lines printed meanwhile. */
    static String asked(Phone phone, String step) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer at once, and anything printed during the
        // step, from any thread, is captured.
        System.setOut(new PrintStream(log, true));
        try {
            phone.step(step);
        } finally {
            // System.out is restored in finally, so a failing step does not leave later output
            // captured.
            System.setOut(out);
        }
        return log.toString();
    }

    @Test
    public void flowerTiersAndBalancesShowAndAPayTapLeavesAnUnpaidOrder() throws Exception {
        String screen = open("购买鲜花", "{\"flower\": 12.5, \"gongxian\": 3}");
        assertTrue(screen, screen.contains("my_gongxian: 3") && screen.contains("my_flower: 12.5")
                && screen.contains("name: ￥30元") && screen.contains("desc: 兑换300个JKB") && screen.contains("flower_ex: 送20支")
                && screen.contains("vipContent: JKB可用于") && screen.contains("item_userid: ID:7" + uid));
        // Item 1 is the ￥30 tier; its order stores money 30 and 320 flowers, which is the tier's
        // 300 plus its 20 bonus.
        phone.step("item money_list 1");
        phone.step("tap btn_pay_wechat");
        JSONObject order = orders().getJSONObject(0);
        assertEquals("30", order.getString("money"));
        assertEquals(320, order.getInt("num_flower"));
        // Status 0 is the unpaid state that every order in these tests keeps.
        assertEquals(0, order.getInt("status"));
        // WeChat answers the request cancelled: no status check, nothing paid
        assertTrue(!asked(phone, "wechat").contains("Flower/getstatus") && !asked(phone, "wait 4000").contains("Flower/getstatus"));
        // a paid answer (only a test gives one) starts the status check, which finds the order unpaid
        PayResp paid = new PayResp();
        paid.errCode = PayResp.ErrCode.ERR_OK;
        // WXPayEntryActivity.onResp turns ERR_OK into a "success" MessagePay on EventBus, and that
        // event is what starts the Flower/getstatus polling.
        Phone.answerWeChat(paid, "WXPayEntryActivity");
        assertTrue(asked(phone, "wait 2000").contains("Flower/getstatus"));
        // The poll found status 0, so no success toast appears and no second order is created.
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, orders().length());
        assertEquals(0, orders().getJSONObject(0).getInt("status"));
        // leaving the screen ends the status check and its event subscription
        BuyFlower flower = (BuyFlower) phone.top();
        phone.step("back");
        // Three seconds with no getstatus request shows that the polling ended with the screen.
        assertTrue(!EventBus.getDefault().isRegistered(flower) && !asked(phone, "wait 3000").contains("Flower/getstatus"));
    }

    @Test
    public void payTapWithNoTiersAsksForAnAmount() throws Exception {
        // The tiers are saved and put back in finally because Phone.backend is static and holds
        // data across tests.
        JSONArray plans = Phone.backend.section("buy_plans");
        Phone.backend.data.put("buy_plans", new JSONArray()); // the server offers no tiers
        try {
            open("购买鲜花", "{}");
            assertTrue(phone.step("tap btn_pay_wechat").contains("[toast] 请选择JKB数量"));
        } finally {
            Phone.backend.data.put("buy_plans", plans);
        }
        // The refused tap created no order for the new user.
        assertEquals(0, orders().length());
    }

    @Test
    public void providerApplicationUploadsThePickedPictureAndItsFields() throws Exception {
        String screen = open("红娘入驻", "{}");
        assertTrue(screen, screen.contains("header_title: 申请服务商") && screen.contains("vipContent: 成为服务商"));
        // A small 40x30 PNG written to a temp file is the picture to pick.
        File picture = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject order = applyWith(picture);
        assertEquals("hongliang", order.getString("kind"));
        assertEquals("99", order.getString("money"));
        assertEquals("张小明|13912345678|zxm_88|家电维修上门服务", order.getString("hl_realname") + "|" + order.getString("hl_mobile")
                + "|" + order.getString("hl_wechat") + "|" + order.getString("hl_content"));
        // The text after the last slash of hl_image names the stored file in the backend's upload
        // directory; matching bytes show that a small picture is sent unchanged.
        String name = order.getString("hl_image").replaceFirst(".*/", "");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(Phone.backend.uploadDir.resolve(name)));
        phone.step("wait 3500"); // the polling asks Svip/getinfo, which answers unpaid
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders().getJSONObject(0).getInt("status"));
    }

    @Test
    public void aLargePictureIsSentDownscaledAndThePickedFileIsKept() throws Exception {
        open("红娘入驻", "{}");
        File picture = File.createTempFile("pick", ".png");
        Bitmap noise = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // Seeded random pixels barely compress, so the 600x600 PNG comes out above the 800 KB
        // checked on the next line.
        noise.setPixels(new Random(1).ints(600 * 600).toArray(), 0, 600, 0, 0, 600, 600);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] picked = Files.readAllBytes(picture.toPath());
        assertTrue(picked.length >= 800 * 1024);
        String name = applyWith(picture).getString("hl_image").replaceFirst(".*/", "");
        // The upload is smaller than the picked file while the picked file's bytes are unchanged,
        // so a scaled copy was sent and the user's file was left alone.
        assertTrue(Files.size(Phone.backend.uploadDir.resolve(name)) < picked.length);
        assertArrayEquals(picked, Files.readAllBytes(picture.toPath()));
    }

    /** Picks the picture, fills the provider form and pays by WeChat; answers the order made. */
    private JSONObject applyWith(File picture) throws Exception {
        // The upload tap must send a GET_CONTENT intent; the pick step then answers it with the
        // file.
        assertTrue(phone.step("tap btn_upload_pic").contains("android.intent.action.GET_CONTENT"));
        phone.step("pick " + picture);
        phone.step("type info_realname 张小明");
        phone.step("type info_mobile 13912345678");
        phone.step("type info_wechat zxm_88");
        phone.step("type info_content 家电维修上门服务");
        // The user is new, so the first order is the one this tap made.
        phone.step("tap btn_pay_wechat");
        return orders().getJSONObject(0);
    }

    @Test
    public void agentApplicationForAnAreaAndTierThenMySVipShowsIt() throws Exception {
        String screen = open("代理申请", "{}");
        assertTrue(screen, screen.contains("vipContent: 区域代理") && screen.contains("县级代理：￥1999元"));
        // vip_xian picks the xian tier, which the order stores as plan xian with money 1999.
        phone.step("tap vip_xian");
        phone.step("type svip_area 浙江省杭州市西湖区");
        phone.step("tap btn_pay_wechat");
        JSONObject order = orders().getJSONObject(0);
        assertEquals("svip|xian|浙江省杭州市西湖区|1999|0", order.getString("kind") + "|" + order.getString("plan") + "|"
                + order.getString("area") + "|" + order.getString("money") + "|" + order.getInt("status"));
        // Back returns to the Me tab, whose agent menu item reads the same order and shows its
        // area, tier and unpaid status.
        phone.step("back");
        screen = phone.step("tap 我的代理");
        assertTrue(screen, screen.contains("header_title: 区域代理") && screen.contains("代理区域：浙江省杭州市西湖区")
                && screen.contains("代理类型：县级代理") && screen.contains("状态：待支付"));
    }

    @Test
    public void alipayOrderGoesThroughThePaySheetToTheOrderCheck() throws Exception {
        open("代理申请", "{}");
        phone.step("tap vip_xian");
        phone.step("type svip_area 浙江省杭州市西湖区");
        // the sheet answers at once (unpaid) and its handler checks the order before the next 3 s poll
        assertTrue(asked(phone, "tap btn_pay_ali").contains("Svip/getinfo"));
        // This order stores type alipay, unlike the orders made by the WeChat button.
        assertEquals("alipay|0", orders().getJSONObject(0).getString("type") + "|" + orders().getJSONObject(0).getInt("status"));
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFieldsGetTheirToasts() throws Exception {
        open("红娘入驻", "{}");
        // Each entry holds a field id, the text to type and the toast expected while that field is
        // empty; "139" is long enough for the app's check but not for the server's.
        String[][] fields = {{"info_realname", "张小明", "请输入姓名"}, {"info_mobile", "139", "请输入手机号码"},
                {"info_wechat", "zxm_88", "请输入微信号"}, {"info_content", "家电维修", "请输入描述"}};
        // Each pass taps pay with the current field still empty and expects its toast, then fills
        // it, so the fields are covered in the order the app checks them.
        for (String[] field : fields) {
            assertTrue(phone.step("tap btn_pay_wechat").contains("[toast] " + field[2]));
            phone.step("type " + field[0] + " " + field[1]);
        }
        // the form passes the app's length checks; the server checks the mobile's form
        assertTrue(phone.step("tap btn_pay_ali").contains("[toast] 手机号码格式不正确"));
        assertEquals(0, orders().length());

        phone.step("back");
        phone.step("tap 代理申请");
        assertTrue(phone.step("tap btn_pay_wechat").contains("[toast] 请输入代理区域"));
        phone.step("type svip_area 浙江省杭州市");
        // no tier tapped: the order carries "week", which the server refuses
        assertTrue(phone.step("tap btn_pay_wechat").contains("[toast] 请选择代理类型"));
        // Neither refused agent tap created an order.
        assertEquals(0, orders().length());
    }
}
