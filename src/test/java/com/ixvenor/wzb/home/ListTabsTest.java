/*
 * Checks the home screen's list tabs, numbered 3 and 5 to 10, each reached with a "tab n" step
 * after a fresh user logs in. A test reads the rendered screen text, adds rows to backend
 * sections, then refreshes, pages or taps an item. A tapped item opens a mini-program page, read
 * back as the SDK's last opened entry with the user's skey in its query. Some tests start requests
 * directly on the list views and wait for the OkHttp dispatcher to drain before settling, to check
 * that answers arriving together are all applied. post() calls backend routes without the app to
 * test paging and filters.
 */
package com.ixvenor.wzb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.Backend;

import com.andview.refreshview.XRefreshView;
import com.ixvenor.wzb.HomeActivity;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.bean.UserBean;
import com.kongzue.baseokhttp.HttpRequest;

import host.Phone;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J14-J20: the list tabs, reached with `tab n` after logging in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListTabsTest {
    /**
     * Set by tab(); the later steps and skey() use this phone and this user.
     */
    private Phone phone;
    private String uid;

    /** Boots, logs in as a fresh user of this test and shows tab n. */
    private String tab(int n) throws Exception {
        phone = Phone.boot();
        // uid is the backend's next free uid. The mobile is 139 followed by 10000000 + uid*1000 +
        // n, so uid 7 on tab 5 gives 13910007005, a different number for each user and tab.
        uid = String.valueOf(Backend.nextId(Phone.backend.users, "uid"));
        String mobile = "139" + (10000000 + Integer.parseInt(uid) * 1000 + n);
        Phone.backend.users.put(new JSONObject().put("uid", uid).put("mobile", mobile).put("password", "123456"));
        phone.logIn(mobile, "123456");
        return phone.step("tab " + n);
    }

    /** The page the last tap opened in the mini-program. */
    private static String opened() {
        // Throws if no page has been opened yet.
        List<String> opened = DCUniMPSDK.getInstance().opened;
        return opened.get(opened.size() - 1);
    }

    /**
     * The query part that pages opened for a logged-in user carry.
     */
    private String skey() {
        return "&skey=" + UserBean.myInfoBean.getSkey();
    }

    @Test
    public void workListRefreshesPicksACityAndOpensTheTappedProject() throws Exception {
        String screen = tab(5);
        assertTrue(screen, screen.contains("[fragment] WorkListFragment") && screen.contains("header_title: 找项目")
                && screen.contains("content: 小区外墙翻新，需要油漆工3名，工期10天") && screen.contains("address: 广东省深圳市南山区"));
        // The new project appears as row 0 after the refresh, so tapping item 0 opens id 70.
        Phone.backend.section("lists_work").put(new JSONObject("{\"id\":70,\"content\":\"新项目：仓库搬运\","
                + "\"update_time\":\"2026-12-31 08:00\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"district\":\"西湖区\",\"realname\":\"吴先生\"}"));
        screen = phone.step("pull custom_view");
        assertTrue(screen, screen.contains("content: 新项目：仓库搬运"));
        phone.step("item listview 0");
        // The spaces around the path match the "appid path args" form of opened entries.
        assertTrue(opened(), opened().contains(" pages/work/detail?id=70" + skey() + " "));

        // The city picker walks province, city, then district, and toasts the chosen path joined
        // with slashes.
        phone.step("tap select_city");
        phone.step("tap 广东省");
        phone.step("tap 深圳市");
        phone.step("tap 南山区");
        assertEquals("广东省/深圳市/南山区", ShadowToast.getTextOfLatestToast());
        phone.step("tab 6");
        screen = phone.step("tab 5"); // a tab shown again keeps its rows
        assertTrue(screen, screen.contains("[fragment] WorkListFragment") && screen.contains("content: 新项目：仓库搬运"));
    }

    /** A second home's project and worker tabs: their own areas, and their own rows while the first home's refresh. */
    @Test
    public void secondHomeTabsPickFromTheirOwnAreasAndShowTheirOwnRows() throws Exception {
        tab(5);
        phone.step("tab 6"); // this home's tabs have read the areas
        // Keeps the first home's worker list so it can be refreshed, and its adapter so its rows
        // can be counted at the end.
        XRefreshView firstWorkers = (XRefreshView) phone.view("custom_view");
        AdapterView<?> firstRows = (AdapterView<?>) phone.view("listview");
        JSONArray workers = Phone.backend.section("lists_worker");
        // Adds a worker copied from the first row with a new id, so a refreshed list has one more
        // row than before.
        workers.put(new JSONObject(workers.getJSONObject(0).toString()).put("id", Backend.nextId(workers, "id")));
        phone.top().startActivity(new Intent(phone.top(), HomeActivity.class)); // a second home
        phone.settle();
        // For each tab in the second home: switch with a tab event, tap select_city at once, and
        // wait for the requests. The picker must not have opened yet, but a later tap opens it
        // with the areas loaded.
        for (int n = 5; n <= 6; n++) {
            EventBus.getDefault().post(MessageEvent.getInstance("tab", n));
            if (n == 6) firstWorkers.startRefresh(); // both answers come back before either is shown
            phone.view("select_city").performClick(); // at once, before the new tab has read the areas
            while (HttpRequest.getOkHttpClient().dispatcher().runningCallsCount() > 0) Thread.sleep(20);
            String screen = phone.step("screen");
            assertFalse(screen, screen.contains("[dialog]\n  -: 选择城市"));
            screen = phone.step("tap select_city");
            assertTrue(screen, screen.contains("[dialog]\n  -: 选择城市\n  text1: 广东省"));
            phone.step("back");
        }
        // Both homes' worker lists end up holding every worker, so each adapter kept its own
        // answer.
        assertEquals(workers.length(), firstRows.getAdapter().getCount());
        assertEquals(workers.length(), ((AdapterView<?>) phone.view("listview")).getAdapter().getCount());
    }

    @Test
    public void workerListPicksACategoryAndOpensTheTappedWorker() throws Exception {
        String screen = tab(6);
        assertTrue(screen, screen.contains("header_title: 找活干") && screen.contains("content: 十年木工，擅长模板和装修木工"));
        phone.step("tap select_cate");
        // The category picker has three levels, and the leaf name is toasted.
        phone.step("tap 装修");
        phone.step("tap 水电工");
        phone.step("tap 弱电布线");
        assertEquals("弱电布线", ShadowToast.getTextOfLatestToast());
        phone.step("item listview 0");
        assertTrue(opened(), opened().contains(" pages/worker/detail?id=5" + skey() + " "));
    }

    @Test
    public void goodsListPagesOnLoadMoreAndOpensTheTappedItem() throws Exception {
        String screen = tab(7);
        assertTrue(screen, screen.contains("title: 电钻") && screen.contains("price: ￥10元") && screen.contains("title: 密封胶"));
        assertFalse(screen, screen.contains("title: 水泥")); // the 21st item is on the next page
        // more loads page two (items 21 on) and appends it; item 21, the 22nd row, opens id 22.
        screen = phone.step("more custom_view");
        assertTrue(screen, screen.contains("title: 水泥") && screen.contains("title: 砂纸") && screen.contains("title: 电钻"));
        phone.step("item listview 21");
        assertTrue(opened(), opened().contains(" pages/goods/detail?id=22" + skey() + " "));
    }

    @Test
    public void shopListCategoryBarFiltersShops() throws Exception {
        String screen = tab(8);
        // At first the first category's shops show; tapping 五金 swaps in that category's shops.
        assertTrue(screen, screen.contains("name: 五金") && screen.contains("title: 鑫达建材城") && !screen.contains("老王五金店"));
        screen = phone.step("tap 五金");
        assertTrue(screen, screen.contains("title: 老王五金店") && screen.contains("title: 恒通工具") && !screen.contains("鑫达建材城"));
        phone.step("item listview 1");
        // Row 1 of the filtered list opens shop 4.
        assertTrue(opened(), opened().contains(" pages/shop/detail?id=4" + skey() + " "));
    }

    @Test
    public void marketRecordTabsShowOnlyTheUsersOrdersOfTheirStatus() throws Exception {
        // The statuses in the order of tabs menu1 to menu5.
        String[] statuses = {"1", "2", "3", "9", "4"};
        String screen = tab(9);
        for (int i = 0; i < 5; i++) { // one order of this user per status, added after the first load
            // Order ids are 900 + uid*10 + i, distinct per user; uid 7 gives 970 to 974.
            Phone.backend.section("lists_orders").put(new JSONObject().put("id", 900 + Integer.parseInt(uid) * 10 + i)
                    .put("uid", uid).put("status", Integer.parseInt(statuses[i])).put("teacher", "师傅" + uid + "-" + statuses[i]));
        }
        // No order rows show before any menu tap.
        assertTrue(screen, screen.contains("header_title: 我的订单") && !screen.contains("服务技师"));
        for (int i = 0; i < 5; i++) {
            screen = phone.step("tap menu" + (i + 1));
            // Each status tab shows exactly one of this user's orders. The split count minus one
            // is the number of 服务技师 labels on screen.
            assertEquals(screen, 1, screen.split("服务技师").length - 1);
            assertTrue(screen, screen.contains("title: 服务技师：师傅" + uid + "-" + statuses[i]));
        }
        phone.step("item listview 0");
        // After the loop the last tab (status 4, i = 4) is shown, so row 0 is order 904 + uid*10.
        assertTrue(opened(), opened().contains(" pages/Jk/order_detail?id=" + (904 + Integer.parseInt(uid) * 10) + skey() + " "));
    }

    @Test
    public void messagesShowPublicMessagesAndOpenTheTappedOne() throws Exception {
        String screen = tab(3);
        assertTrue(screen, screen.contains("header_title: 信息") && screen.contains("title: 活动消息")
                && screen.contains("content: 欢迎使用，完善资料可获得更多推荐"));
        assertFalse(screen, screen.contains("李经理查看了您的名片")); // uid 1's own message
        phone.step("item listview 0");
        // Public message id 2 is row 0; message pages carry no skey.
        assertTrue(opened(), opened().contains(" pages/message/detail?id=2 "));
    }

    @Test
    public void pinDanShowsItsHeader() throws Exception {
        String screen = tab(10);
        assertTrue(screen, screen.contains("[fragment] PinDanFragment") && screen.contains("header_title: 拼单专区"));
    }

    @Test
    public void goodsListShowsEveryPageAskedBeforeTheFirstComesBack() throws Exception {
        tab(7);
        JSONArray goods = Phone.backend.section("lists_goods");
        // Grows the goods to 41 so that a third page exists; each copy takes the next free id.
        while (goods.length() < 41) { // a third page
            goods.put(new JSONObject(goods.getJSONObject(0).toString()).put("id", Backend.nextId(goods, "id")));
        }
        XRefreshView grid = (XRefreshView) phone.view("custom_view");
        AdapterView<?> rows = (AdapterView<?>) phone.view("listview");
        // Two back-to-back load-more calls request pages two and three before either answer
        // arrives.
        grid.startLoadMore();
        grid.startLoadMore(); // both answers come back before the first is shown
        while (HttpRequest.getOkHttpClient().dispatcher().runningCallsCount() > 0) Thread.sleep(20);
        phone.settle();
        // Three pages hold at most 60 rows, so 41 goods give 41 rows.
        assertEquals(Math.min(goods.length(), 60), rows.getAdapter().getCount());
    }

    @Test
    public void marketRecordKeepsItsRowsWhenARefreshFails() throws Exception {
        tab(9);
        // Order id 800 + uid with status 1, so it shows under menu1.
        Phone.backend.section("lists_orders").put(new JSONObject().put("id", 800 + Integer.parseInt(uid)).put("uid", uid)
                .put("status", 1).put("teacher", "师傅" + uid));
        assertTrue(phone.step("tap menu1").contains("title: 服务技师：师傅" + uid));
        // Reflection reads the private routes map to save the original handler, stored under the
        // lowercase key, so it can be put back.
        Field f = Backend.class.getDeclaredField("routes");
        f.setAccessible(true);
        Map<String, Backend.Handler> routes = (Map<String, Backend.Handler>) f.get(Phone.backend);
        Backend.Handler orders = routes.get("jk/orderlist");
        // A handler that throws makes the refresh fail; the screen must still show the earlier
        // row.
        Phone.backend.route("Jk/orderlist", r -> { throw new IllegalStateException("backend down"); });
        try {
            String screen = phone.step("pull custom_view");
            assertTrue(screen, screen.contains("title: 服务技师：师傅" + uid));
        } finally {
            Phone.backend.route("Jk/orderlist", orders);
        }
    }

    /** The tabs leave EventBus with the home screen that holds them. */
    @Test
    public void listTabsUnregisterWhenHomeCloses() throws Exception {
        tab(3);
        // Visiting tabs 5 to 10 after tab 3 creates every list fragment.
        for (int n = 5; n <= 10; n++) phone.step("tab " + n);
        List<Fragment> tabs = new ArrayList<>(((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments());
        assertEquals(8, tabs.size()); // Today, Messages and the six list tabs
        // After the home closes and settles, none of the collected fragments stays registered with
        // EventBus.
        HomeActivity.finishMainActivity();
        phone.settle();
        for (Fragment tab : tabs) assertFalse(tab.toString(), EventBus.getDefault().isRegistered(tab));
    }

    /** The stand-in's paging, the order list's login rule and the message kind filter. */
    @Test
    public void listEndpointsPageAndFilter() throws Exception {
        // Only the backend is started; raw calls need no phone or login.
        Phone.backend();
        // limit 2 with offset 1 skips the newest work (id 6) and returns ids 5 and 4.
        JSONObject page = post("Work/getlist", "{}", "{\"limit\":2,\"offset\":1}");
        assertEquals(2, page.getJSONArray("list").length());
        assertEquals(5, page.getJSONArray("list").getJSONObject(0).getInt("id")); // newest first: 6, 5, 4...
        assertEquals("pages/work/detail", page.getJSONArray("list").getJSONObject(0).getString("page"));
        // An offset past the end returns an empty list rather than an error.
        assertEquals(0, post("Psell/getlist", "{}", "{\"limit\":20,\"offset\":40}").getJSONArray("list").length());
        // orderlist with an empty user answers success "no".
        assertEquals("no", post("Jk/orderlist", "{}", "{\"status\":1}").getString("success"));
        JSONObject own = post("Game/messagelist", "{\"uid\":\"1\"}", "{\"cid\":\"2\",\"limit\":20,\"offset\":0}");
        assertEquals(2, own.getJSONArray("list").length()); // uid 1's and everyone's interaction messages
        assertEquals("李经理查看了您的名片", own.getJSONObject("notify2").getString("content"));
        assertEquals("您的订单已由张师傅接单", own.getJSONObject("notify").getString("content"));
    }

    private static JSONObject post(String endpoint, String u, String v) throws Exception {
        // Sends the same u/v envelope as FeedTest's call(), but passes u and v as raw JSON
        // strings. setDoOutput makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(Phone.backend.baseUrl() + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new JSONObject().put("u", u).put("v", v).toString().getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request, and it throws on an HTTP error status.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
