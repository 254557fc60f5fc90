/*
 * Drives the logged-in home shell through Phone, which boots the app, taps views by label or id
 * and returns a text dump of the screen, and checks where each Today-tab entry leads. Mini-program
 * launches are checked through the list that DCUniMPSDK records. Web pages are checked through the
 * WebView's last loaded URL, and stored data through Phone.backend and the ACache store. Tests
 * that change Phone.backend.data restore the old value in a finally block, so the change does not
 * outlast the test even when an assertion fails. The location tests change permissions on the
 * Robolectric application around the login.
 */
package com.ixvenor.wzb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.ixvenor.wzb.HomeActivity;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.Webapp;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;

import host.Phone;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.util.List;

/** J8-J13, J24: the home shell, the Today tab (menu, posts, update check, city) and InfoList, from the login. */
@RunWith(RobolectricTestRunner.class)
public class TodayTest {
    /**
     * Read once from the DCUniMPSDK singleton; the tests treat its last element as the newest
     * mini-program launch and its growing size as proof that a launch happened.
     */
    private static final List<String> opened = DCUniMPSDK.getInstance().opened;
    /** Boots the app and logs in the seed user: the Today tab shows. */
    static Phone home() throws Exception {
        Phone phone = Phone.boot();
        // The seed user's number and password; later tests read this user back from the backend as
        // uid 1.
        phone.logIn("13800000001", "123456");
        return phone;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been launched yet, so call it only after a
     * step that opens a mini-program page.
     */
    private static String lastOpened() {
        return opened.get(opened.size() - 1);
    }

    @Test
    public void menuItemsDispatchByKind() throws Exception {
        Phone phone = home();
        assertTrue(phone.step("tap 消息").contains("[fragment] MessageFragment")); // the bottom bar
        // Coming back to Today must show the list header and leave the index list cached in ACache
        // under index_cache_info.
        String screen = phone.step("tap 首页");
        assertTrue(screen, screen.contains("[fragment] TodayFragment") && screen.contains("title: 招工信息"));
        assertTrue(ACache.get(phone.top()).getAsObject("index_cache_info") != null);
        // The session key from login; every mini-program and web URL checked below must carry it
        // as a query parameter.
        String skey = "skey=" + UserBean.myInfoBean.getSkey();

        phone.step("tap 发布招工"); // page: a mini-program page
        // lastOpened is also the assertion message, so a failure prints the actual launch line.
        assertTrue(lastOpened(), lastOpened().contains(" pages/Work/fabu?" + skey));
        assertTrue(phone.step("tap 找活干").contains("[fragment] WorkerListFragment")); // tab: the shell shows fragment 6
        // The tab item switched the shell away from Today, so tab 0 brings Today back before the
        // next tap.
        phone.step("tab 0");
        assertTrue(phone.step("tap 装修").contains("[toast] 正在入驻中")); // nothing set

        assertTrue(phone.step("tap 邀请好友").contains("[activity] ShareGo")); // href "share": the invite screen
        phone.step("back");
        phone.step("tap 帮助中心"); // href: the page in Webapp
        assertTrue(phone.top() instanceof Webapp);
        String url = shadowOf((WebView) phone.view("user_webview")).getLastLoadedUrl();
        // The help URL ends with randNext= and a changing value, so only the prefix is compared.
        assertTrue(url, url.startsWith(Phone.backend.url("files/help.html?from=menu&" + skey + "&randNext=")));
        // Closes the Webapp page and returns to the home shell for the next menu item.
        phone.step("tap header_left_btn");

        screen = phone.step("tap 设备转让"); // cid: InfoList of that category
        // The list must hold only the chosen category: the general list's 招木工 post must not
        // appear.
        assertTrue(screen, screen.contains("[activity] InfoList") && screen.contains("header_title: 设备转让")
                && screen.contains("title: 转让二手设备29") && !screen.contains("招木工"));
        phone.step("back");
        // finishMainActivity is static; after settle the top activity must be gone or at least no
        // longer HomeActivity.
        HomeActivity.finishMainActivity();
        phone.settle();
        assertTrue(phone.top() == null || !(phone.top() instanceof HomeActivity));
    }

    @Test
    public void latestPostsOpenTheirPages() throws Exception {
        Phone phone = home();
        ListView posts = (ListView) phone.view("listview");
        // The first page of latest posts holds 20 items.
        assertEquals(20, posts.getAdapter().getCount());
        String screen = phone.screen(); // pinned first, then newest
        // indexOf compares positions in the dump: the pinned mark must come first, and the two
        // up_time values must appear newest first.
        assertTrue(screen, screen.indexOf("is_top: 置顶") < screen.indexOf("up_time: 2026-12-26")
                && screen.indexOf("up_time: 2026-12-26") < screen.indexOf("up_time: 2026-12-25"));
        // Row 0 is the pinned post, id 3, and opens its detail page with the session key.
        phone.step("item listview 0");
        assertTrue(lastOpened(), lastOpened().contains(" pages/Work/infoDetail?id=3&skey=" + UserBean.myInfoBean.getSkey()));
        phone.step("tap index_vip");
        assertTrue(lastOpened(), lastOpened().contains(" pages/MembersOpened/MembersOpened "));
        phone.step("tap search_btn");
        assertTrue(lastOpened(), lastOpened().contains(" pages/Work/fabu?skey="));
    }

    @Test
    public void updateCheckReleasesNewerPackageThenOffersNewerApk() throws Exception {
        // released lists the mini-program packages the SDK has loaded; the update check runs off
        // the main thread, so the loop waits in 100 ms steps, at most 50 times, for one more
        // entry.
        List<String> released = DCUniMPSDK.getInstance().released;
        int before = released.size();
        Phone phone = home();
        for (int i = 0; i < 50 && released.size() == before; i++) phone.step("wait 100");
        assertEquals("__UNI__WZB0001", released.get(before));
        // The package version, name and downloaded file path are kept in ACache, and the file must
        // not be empty.
        ACache cache = ACache.get(phone.top());
        assertEquals("2", cache.getAsString("wgt_version"));
        assertEquals("__UNI__WZB0001", cache.getAsString("wgt_name"));
        assertTrue(new File(cache.getAsString("wgt_file_path")).length() > 0);

        phone.step("tap 设备转让");
        phone.step("back"); // Today resumes and checks again: same package version, nothing downloaded
        phone.step("wait 500");
        // Still exactly one release since boot: the second check found the cached version equal
        // and released nothing.
        assertEquals(before + 1, released.size());

        JSONObject update = Phone.backend.data.getJSONObject("today_update");
        update.put("version_code", 101); // a newer app is published: forced update
        // version_code goes back to 100 in the finally block, so the forced update does not carry
        // past this test even if an assertion fails.
        try {
            phone.step("tap 设备转让");
            String screen = phone.step("back");
            assertTrue(screen, screen.contains("intent sent outside the app: android.intent.action.VIEW content://")
                    && screen.contains("zhshop.apk"));
            assertTrue(new File(phone.top().getExternalCacheDir(), "zhshop.apk").length() > 0);
        } finally {
            update.put("version_code", 100);
        }
    }

    @Test
    public void updateAnswerShowsItsPopUpPicture() throws Exception {
        JSONObject update = Phone.backend.data.getJSONObject("today_update");
        // With pop_img set to a file the backend serves, the update answer carries a picture; the
        // finally block empties it again.
        update.put("pop_img", "files/menu.png");
        try {
            Phone phone = home();
            ImageView pop = (ImageView) phone.view("pop_up");
            // Up to 100 waits of 50 ms for the image to arrive.
            for (int i = 0; i < 100 && pop.getDrawable() == null; i++) phone.step("wait 50"); // Glide's own threads
            assertNotNull(pop.getDrawable());
        } finally {
            update.put("pop_img", "");
        }
    }

    @Test
    public void positionIsAskedWithPermissionOnlyByOneListener() throws Exception {
        Phone phone = Phone.boot();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denied before login, so Today's first resume finds no location permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        phone.logIn("13800000001", "123456");
        ShadowLocationManager manager = shadowOf((LocationManager) phone.top().getSystemService(Context.LOCATION_SERVICE));
        assertEquals(0, manager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size()); // a phone would throw
        // After granting, Today resumes twice through tab switches; exactly one NETWORK_PROVIDER
        // listener proves the request is registered once and not again on each resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        for (String step : new String[]{"tab 1", "tab 0", "tab 1", "tab 0"}) phone.step(step); // Today resumes twice
        assertEquals(1, manager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // The gps step feeds a fix to the location manager; the resulting city must appear in
        // my_city.
        assertTrue(phone.step("gps 30.52 114.40").contains("my_city: 武汉市"));
    }

    @Test
    public void positionGivesCityAndPickerPicksFromAreas() throws Exception {
        Phone phone = home();
        assertTrue(phone.step("gps 30.52 114.40").contains("my_city: 武汉市"));
        // The resolved city is also saved on the backend record of uid 1.
        assertEquals("武汉市", Phone.backend.user("1").getString("city"));

        // The picker goes province, city, district; picking the district toasts the whole path
        // joined with slashes.
        phone.step("tap select_city");
        phone.step("tap 湖北省");
        phone.step("tap 宜昌市");
        assertTrue(phone.step("tap 西陵区").contains("[toast] 湖北省/宜昌市/西陵区"));
    }

    @Test
    public void infoListPagesPastTwenty() throws Exception {
        Phone phone = home();
        // Opens the list screen whose listview and custom_view are read below.
        phone.step("tap 招工信息");
        ListView list = (ListView) phone.view("listview");
        XRefreshView refresh = (XRefreshView) phone.view("custom_view");
        assertEquals(20, list.getAdapter().getCount());
        for (int i = 0; i < list.getChildCount(); i++) { // each picture is a third of the image area, from the first bind
            View images = list.getChildAt(i).findViewById(R.id.image_list);
            if (images.getVisibility() == View.VISIBLE)
                assertEquals((images.getWidth() - 14) / 3, list.getChildAt(i).findViewById(R.id.image1).getLayoutParams().width);
        }
        // Loading more fetches the next page: 20 + 5 = 25.
        refresh.startLoadMore();
        phone.settle();
        assertEquals(25, list.getAdapter().getCount()); // 25 in the category
        // A second load past the end of the category adds nothing, so the count stays 25.
        refresh.startLoadMore();
        phone.settle();
        assertEquals(25, list.getAdapter().getCount());
        // Refresh reloads only the first page, so the count drops back to 20.
        refresh.startRefresh();
        phone.settle();
        assertEquals(20, list.getAdapter().getCount());
        // Row 19, the last row of the first page, must open post id 7.
        phone.step("item listview 19");
        assertTrue(lastOpened(), lastOpened().contains(" pages/Work/infoDetail?id=7&skey="));
    }
}
