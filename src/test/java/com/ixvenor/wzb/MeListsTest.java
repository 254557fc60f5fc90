package com.ixvenor.wzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;
import com.ixvenor.wzb.my.UserDetail;

import backend.Backend;
import host.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J31-J33: the user's own lists with paging, another user's page with add friend, named start times. */
@RunWith(RobolectricTestRunner.class)
public class MeListsTest {
    private static int rows(Phone phone) {
        return ((ListView) phone.view("listview")).getAdapter().getCount();
    }

    @Test
    public void listsShowTheUsersOwnRowsAndPage() throws Exception {
        Phone phone = Phone.boot();
        JSONObject user = MeTabTest.newUser(""), other = MeTabTest.newUser(user.getString("uid")), second = MeTabTest.newUser(other.getString("uid"));
        String uid = user.getString("uid");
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
        assertTrue(phone.step("tap menu2").contains("realname: " + second.getString("nickname")));
        assertEquals(1, rows(phone));
    }

    private static void post(String uid, String content) throws Exception {
        JSONArray posts = Phone.backend.section("feed_posts");
        posts.put(new JSONObject().put("id", String.valueOf(Backend.nextId(posts, "id"))).put("uid", uid).put("content", content)
                .put("images", "").put("tdate", "2024-07-04").put("status", 1).put("lovers", new JSONArray()));
    }

    @Test
    public void userDetailShowsTheInviterAndAddsThemAsFriendOnce() throws Exception {
        Phone phone = Phone.boot();
        JSONObject inviter = MeTabTest.newUser(""), user = MeTabTest.newUser(inviter.getString("uid"));
        inviter.put("age", "33").put("aihao", "钓鱼").put("level", "4");
        post(inviter.getString("uid"), "邀请人的动态");
        MeTabTest.meTab(phone, user, "123456");

        String screen = phone.step("tap 我的邀请人");
        assertTrue(phone.top() instanceof UserDetail);
        assertTrue(screen, screen.contains("nickname: " + inviter.getString("nickname")) && screen.contains("age: 33")
                && screen.contains("vip_level: 财富等级4") && screen.contains("aihao: 爱好：钓鱼") && screen.contains("content: 邀请人的动态"));
        assertTrue(phone.step("tap btn_add_friend").contains("[toast] 已添加" + inviter.getString("nickname") + "为好友"));
        assertTrue(phone.step("tap btn_add_friend").contains("[toast] 你们已经是好友了"));
    }

    @Test
    public void timeSetShowsAndKeepsAPickedTime() throws Exception {
        Phone phone = Phone.boot();
        MeTabTest.meTab(phone, MeTabTest.newUser(""), "123456");
        assertTrue(phone.step("tap 时间设置").contains("item_name: 上班\n  item_time: 08:00"));
        phone.step("item listview 0");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(phone.step("screen").contains("item_name: 上班\n  item_time: 07:05"));
        phone.step("back");
        assertTrue(phone.step("tap 时间设置").contains("item_name: 上班\n  item_time: 07:05"));
    }
}
