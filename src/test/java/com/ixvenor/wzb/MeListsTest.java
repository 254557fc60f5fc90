/*
 * Drives the Me tab's list screens against the backend. Each test boots Phone, creates users with
 * MeTabTest.newUser, whose argument is the inviter's uid and so builds teams, writes rows straight
 * into backend sections, then logs in with MeTabTest.meTab and taps menu items by their text.
 * Paging is checked through rows, the adapter count of the view with id listview. The picture
 * tests wait for Glide to load images, then bind another position into the same row view to check
 * that no picture carries over. One test limits OkHttp's dispatcher to one request so that a
 * refresh is held behind a call that hangs.
 */
package com.ixvenor.wzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.ixvenor.wzb.my.UserDetail;

import com.zhy.http.okhttp.OkHttpUtils;

import backend.Backend;
import host.Phone;

import java.io.IOException;
import java.net.ServerSocket;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J31-J33: the user's own lists with paging, another user's page with add friend, named start times. */
@RunWith(RobolectricTestRunner.class)
public class MeListsTest {
    /**
     * Counts the adapter's items rather than the visible children, so rows off screen are counted
     * too.
     */
    private static int rows(Phone phone) {
        return ((ListView) phone.view("listview")).getAdapter().getCount();
    }

    @Test
    public void listsShowTheUsersOwnRowsAndPage() throws Exception {
        Phone phone = Phone.boot();
        // user invites other and other invites second, so user's team count is 2 while the first
        // team list shows only other.
        JSONObject user = MeTabTest.newUser(""), other = MeTabTest.newUser(user.getString("uid")), second = MeTabTest.newUser(other.getString("uid"));
        String uid = user.getString("uid");
        // 25 wallet rows give a first page of 20 and a second page of 5.
        for (int i = 0; i < 25; i++) {
            Phone.backend.section("me_money").put(new JSONObject().put("uid", uid).put("name1", "奖励" + i).put("name2", "2024-07-01").put("name3", "+1.00"));
        }
        Phone.backend.section("me_goods").put(new JSONObject().put("uid", uid).put("name1", "兑换礼品").put("name2", "2024-07-02").put("name3", "待发货"));
        Phone.backend.section("me_dong").put(new JSONObject().put("uid", uid).put("kind", "score").put("name", "邀请奖励")
                .put("tdate", "2024-07-03").put("type", "+").put("num", "8").put("status", 1));
        post(uid, "我的第一条动态");
        post(other.getString("uid"), "别人的动态");
        MeTabTest.meTab(phone, user, "123456");

        String screen = phone.step("tap 我的钱包");
        assertEquals(20, rows(phone));
        assertTrue(screen, screen.contains("name1: 奖励0") && screen.contains("name1: 奖励19") && !screen.contains("奖励20"));
        ((XRefreshView) phone.view("custom_view")).startLoadMore();
        phone.settle();
        assertEquals(25, rows(phone));
        phone.step("back");
        // The screen text shows each view as "id: text", with the fields of a row indented by two
        // spaces.
        assertTrue(phone.step("tap 我的兑换").contains("name1: 兑换礼品\n  name2: 2024-07-02\n  name3: 待发货"));
        assertEquals(1, rows(phone));
        phone.step("back");
        assertTrue(phone.step("tap 贡献明细").contains("name: 邀请奖励\n  desc: 2024-07-03\n  money: +8"));
        phone.step("back");
        screen = phone.step("tap 我的发布");
        assertTrue(screen, screen.contains("content: 我的第一条动态") && !screen.contains("别人的动态"));
        phone.step("back");
        screen = phone.step("tap 我的团队");
        assertTrue(screen, screen.contains("num_tuan: 2") && screen.contains("realname: " + other.getString("nickname"))
                && !screen.contains(second.getString("nickname")));
        // menu2 switches the team screen to the second-level members, where second is the only
        // one.
        assertTrue(phone.step("tap menu2").contains("realname: " + second.getString("nickname")));
        assertEquals(1, rows(phone));
    }

    private static void post(String uid, String content) throws Exception {
        post(uid, content, "");
    }

    private static void post(String uid, String content, String images) throws Exception {
        JSONArray posts = Phone.backend.section("feed_posts");
        // The id comes from Backend.nextId over the existing posts; images is a list of backend
        // paths joined by '|', and empty means no pictures.
        posts.put(new JSONObject().put("id", String.valueOf(Backend.nextId(posts, "id"))).put("uid", uid).put("content", content)
                .put("images", images).put("tdate", "2024-07-04").put("status", 1).put("lovers", new JSONArray()));
    }

    /** Lets Glide's own threads put a picture (not the placeholder, of that width) into the view. */
    private static void waitForPicture(Phone phone, ImageView view, int placeholder) throws Exception {
        // Waits up to 100 times 50 ms, about 5 s; -1 is what a drawable with no intrinsic size
        // reports, so passing -1 waits for any sized picture.
        for (int i = 0; i < 100 && (view.getDrawable() == null || view.getDrawable().getIntrinsicWidth() == placeholder); i++) phone.step("wait 50");
        assertTrue(view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() != placeholder);
    }

    /** Row 1 of the list shows pictures; its view, reused for row 0 (no pictures), shows none of them. */
    private static void reusedRowDropsPictures(Phone phone) throws Exception {
        ListView list = (ListView) phone.view("listview");
        View row = list.getChildAt(1);
        waitForPicture(phone, row.findViewById(R.id.image3), -1);
        // getView is called with the row as convertView, as a ListView does when recycling, so the
        // holder kept on the row is reused for a post without pictures.
        list.getAdapter().getView(0, row, list);
        for (int id : new int[]{R.id.image1, R.id.image2, R.id.image3}) assertEquals(null, ((ImageView) row.findViewById(id)).getDrawable());
    }

    @Test
    public void reusedRowsShowOnlyTheirOwnPictures() throws Exception {
        Phone phone = Phone.boot();
        JSONObject inviter = MeTabTest.newUser(""), user = MeTabTest.newUser(inviter.getString("uid"));
        for (String uid : new String[]{user.getString("uid"), inviter.getString("uid")}) {
            // Both the user and the inviter get one post with three pictures and one without, so
            // both the own-posts list and the inviter's page show a row of each kind.
            post(uid, "三张图", "files/menu.png|files/menu.png|files/menu.png");
            post(uid, "没有图");
        }
        // The first team member gets a backend avatar URL and the second gets none.
        MeTabTest.newUser(user.getString("uid")).put("avator", Phone.backend.url("files/menu.png"));
        MeTabTest.newUser(user.getString("uid"));
        MeTabTest.meTab(phone, user, "123456");
        phone.step("tap 我的发布");
        reusedRowDropsPictures(phone);
        phone.step("back");
        phone.step("tap 我的邀请人");
        reusedRowDropsPictures(phone);
        phone.step("back");
        phone.step("tap 我的团队"); // row 0 has an avatar, row 1 none
        ListView list = (ListView) phone.view("listview");
        ImageView avatar = list.getChildAt(0).findViewById(R.id.avator);
        // The launcher icon's width identifies the placeholder, so the wait ends only when the
        // real avatar has replaced it.
        int placeholder = phone.top().getDrawable(R.mipmap.ic_launcher).getIntrinsicWidth();
        waitForPicture(phone, avatar, placeholder);
        // Binding member 1, who has no avatar, into row 0's view must bring the placeholder back.
        list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(placeholder, avatar.getDrawable().getIntrinsicWidth());
        phone.step("back"); // the relayout the reuse asked for runs
    }

    @Test
    public void teamLoadsMoreFromTheEleventhMember() throws Exception {
        Phone phone = Phone.boot();
        JSONObject user = MeTabTest.newUser("");
        // 12 invited members give a first page of 10, and one more load adds the last 2.
        for (int i = 0; i < 12; i++) MeTabTest.newUser(user.getString("uid"));
        MeTabTest.meTab(phone, user, "123456");
        phone.step("tap 我的团队");
        assertEquals(10, rows(phone));
        phone.step("more custom_view");
        assertEquals(12, rows(phone));
    }

    @Test
    public void refreshWhileMoreIsLoadingKeepsBothPagesInPlace() throws Exception {
        Phone phone = Phone.boot();
        JSONObject user = MeTabTest.newUser("");
        for (int i = 0; i < 25; i++) {
            Phone.backend.section("me_goods").put(new JSONObject().put("uid", user.getString("uid")).put("name1", "礼品" + i).put("name2", "2024-07-02").put("name3", "待发货"));
        }
        MeTabTest.meTab(phone, user, "123456");
        phone.step("tap 我的兑换");
        XRefreshView refresh = (XRefreshView) phone.view("custom_view");
        Dispatcher http = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        refresh.startLoadMore();
        while (http.runningCallsCount() > 0) Thread.sleep(10); // its answer waits on the main thread
        try (ServerSocket slow = new ServerSocket(0)) { // a slow network: the refresh waits behind a call that hangs
            // With one request allowed and the hanging call holding it, the refresh request is
            // queued and cannot answer yet.
            http.setMaxRequests(1);
            // The ServerSocket never accepts or replies, so this call holds the only slot until
            // the socket is closed at the end of the try.
            OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + slow.getLocalPort()).build())
                    .enqueue(new Callback() {
                        public void onFailure(Call call, IOException e) {
                        }

                        public void onResponse(Call call, Response response) {
                        }
                    });
            refresh.startRefresh();
            // Idling the main looper delivers the load-more answer that was waiting, while the
            // refresh is still queued.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(25, rows(phone)); // the later page is added, not put in place of the list
        } finally {
            // 64 is OkHttp's default request limit, restored so that later calls are not
            // throttled.
            http.setMaxRequests(64);
        }
        // Once the slot is freed, the refresh answer replaces the list with the first page of 20.
        phone.settle();
        assertEquals(20, rows(phone));
    }

    @Test
    public void userDetailShowsTheInviterAndAddsThemAsFriendOnce() throws Exception {
        Phone phone = Phone.boot();
        JSONObject inviter = MeTabTest.newUser(""), user = MeTabTest.newUser(inviter.getString("uid"));
        // These fields are set on the server record, and the detail screen shows them with its own
        // prefixes, such as level 4 after the wealth-level label.
        inviter.put("age", "33").put("aihao", "钓鱼").put("level", "4");
        post(inviter.getString("uid"), "邀请人的动态");
        MeTabTest.meTab(phone, user, "123456");

        String screen = phone.step("tap 我的邀请人");
        assertTrue(phone.top() instanceof UserDetail);
        assertTrue(screen, screen.contains("nickname: " + inviter.getString("nickname")) && screen.contains("age: 33")
                && screen.contains("vip_level: 财富等级4") && screen.contains("aihao: 爱好：钓鱼") && screen.contains("content: 邀请人的动态"));
        assertTrue(phone.step("tap btn_add_friend").contains("[toast] 已添加" + inviter.getString("nickname") + "为好友"));
        // The second tap gets the already-friends toast, so the friend is not added twice.
        assertTrue(phone.step("tap btn_add_friend").contains("[toast] 你们已经是好友了"));
    }

    @Test
    public void timeSetShowsAndKeepsAPickedTime() throws Exception {
        Phone phone = Phone.boot();
        MeTabTest.meTab(phone, MeTabTest.newUser(""), "123456");
        assertTrue(phone.step("tap 时间设置").contains("item_name: 上班\n  item_time: 08:00"));
        phone.step("item listview 0");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime(7, 5) and the positive button set the first row, which is then shown
        // zero-padded as 07:05.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(phone.step("screen").contains("item_name: 上班\n  item_time: 07:05"));
        phone.step("back");
        // Reopening the screen reads the time again, which shows that 07:05 was kept and not only
        // displayed.
        assertTrue(phone.step("tap 时间设置").contains("item_name: 上班\n  item_time: 07:05"));
    }
}
