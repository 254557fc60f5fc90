/*
 * Covers the feed tab both through the UI and directly against the backend's routes. Tests seed
 * rows into the feed_posts, feed_comments and feed_hb sections before opening tab 1, so a seeded
 * post is the newest and shows first. They then tap, pull and type through Phone steps and check
 * the rendered screen text and adapter counts. call() posts the app's request envelope straight to
 * an endpoint, so server rules such as like toggling, moderator-only management and single
 * red-packet claims can be checked without the UI.
 */
package com.ixvenor.wzb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import backend.Backend;

import com.ixvenor.wzb.R;
import com.kongzue.baseokhttp.HttpRequest;
import com.liu.photolibrary.controller.PhotoPagerActivity;

import host.Phone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J21-J23: the feed tab (posts, paging, likes, gallery, moderation, comments, red packets) and its server rules. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /** Boots and logs in; a test then adds its fresh data (e.g. a newest post, which is row 0) and opens tab 1. */
    private static Phone login(String mobile) throws Exception {
        // A login helper for the seeded accounts; later assertions treat 13800000001 as uid 1 and
        // 13800000002 as uid 2, a moderator.
        Phone phone = Phone.boot();
        phone.logIn(mobile, "123456");
        return phone;
    }

    /**
     * Appends a post by uid 1 with the next free id and every counter at zero. images is a
     * |-separated path list, empty for no pictures. Returns the id as a string.
     */
    private static String newPost(String images) throws Exception {
        JSONArray posts = Phone.backend.section("feed_posts");
        String id = String.valueOf(Backend.nextId(posts, "id"));
        posts.put(new JSONObject().put("id", id).put("uid", "1").put("content", "post " + id).put("images", images)
                .put("tdate", "2026-12-17 08:00").put("num_love", 0).put("num_comment", 0).put("is_recommend", 0)
                .put("status", 1).put("lovers", new JSONArray()));
        return id;
    }

    private static JSONObject call(String endpoint, String uid, JSONObject v) throws Exception {
        // The body mirrors the app's request: "u" holds the user JSON (uid only) and "v" the
        // parameters, each encoded as a string inside the outer object.
        String body = new JSONObject().put("u", new JSONObject().put("uid", uid).toString()).put("v", v.toString()).toString();
        Request request = new Request.Builder().url(Phone.backend.baseUrl() + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // try-with-resources closes the response. The body is parsed as a JSON object, so an
        // answer that is not JSON throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Counts rows from the adapter, not from the visible children, so rows scrolled off screen
     * still count.
     */
    private static int rows(Phone phone) {
        return ((ListView) phone.view("listview")).getAdapter().getCount();
    }

    @Test
    public void feedShowsPicturesPagesAndOpensGallery() throws Exception {
        Phone phone = login("13800000001");
        // With two image paths, the row shows the second image slot and hides the third.
        String id = newPost("files/feed/a.png|files/feed/b.png");
        String screen = phone.step("tab 1");
        assertTrue(screen, screen.contains("content: post " + id));
        View row = ((ListView) phone.view("listview")).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.image3).getVisibility());
        ListView list = (ListView) phone.view("listview");
        // For example, an image area 314 px wide gives (314 - 14) / 3 = 100 px per picture. Rows
        // whose image area is hidden are skipped.
        for (int i = 0; i < list.getChildCount(); i++) { // each picture is a third of the image area, from the first bind
            View images = list.getChildAt(i).findViewById(R.id.image_list1);
            if (images.getVisibility() == View.VISIBLE)
                assertEquals((images.getWidth() - 14) / 3, list.getChildAt(i).findViewById(R.id.image1).getLayoutParams().width);
        }
        // The first load gives a page of 20 rows; pulling up appends the next page.
        assertEquals(20, rows(phone));
        phone.step("pull custom_view up");
        assertTrue(rows(phone) > 20);

        // Tapping the images opens the photo pager on the first of two pictures, shown as 1/2.
        screen = phone.step("tap image_list1");
        assertTrue(phone.top() instanceof PhotoPagerActivity);
        assertTrue(screen, screen.contains("1/2"));
    }

    @Test
    public void likeChangesTheCountOnTheNextLoad() throws Exception {
        Phone phone = login("13800000001");
        String id = newPost("");
        phone.step("tab 1");
        assertEquals(View.INVISIBLE, phone.view("manage_del").getVisibility()); // not a moderator
        // The like shows a toast at once; the count is checked only after a pull refresh reloads
        // the post.
        assertTrue(phone.step("tap btn_go_love").contains("[toast] 点赞成功"));
        String screen = phone.step("pull custom_view");
        // The expected text includes the following line, so num_love 1 is tied to this post and
        // not to another row.
        assertTrue(screen, screen.contains("content: post " + id + "\n  num_love: 1\n"));
    }

    @Test
    public void moderatorDeletesAPost() throws Exception {
        Phone phone = login("13800000002");
        String id = newPost("");
        phone.step("tab 1");
        assertEquals(View.VISIBLE, phone.view("manage_del").getVisibility());
        Phone.backend.user("2").put("is_manage", 0); // no longer a moderator: the server refuses, the row stays
        phone.step("tap manage_del");
        // The refused delete leaves the list at 20 rows.
        assertEquals(20, rows(phone));
        Phone.backend.user("2").put("is_manage", 1);
        assertTrue(phone.step("tap manage_del").contains("[toast] 已删除"));
        // The allowed delete removes the row at once (20 to 19), and a refresh does not bring it
        // back.
        assertEquals(19, rows(phone));
        String screen = phone.step("pull custom_view");
        assertFalse(screen, screen.contains("content: post " + id + "\n"));
        // Deleting marks the post with is_recommend -1 instead of removing its record.
        assertEquals(-1, Backend.find(Phone.backend.section("feed_posts"), "id", id).getInt("is_recommend"));
    }

    @Test
    public void commentsLoadInTheSheetAndANewOneIsPosted() throws Exception {
        Phone phone = login("13800000001");
        String id = newPost("");
        // Adds a comment by uid 2 on the new post, linked through tid.
        Phone.backend.section("feed_comments").put(new JSONObject().put("id", "c" + id).put("tid", id).put("uid", "2")
                .put("content", "first comment").put("tdate", "2026-12-17 08:00"));
        phone.step("tab 1");
        phone.step("pull custom_view up"); // the sheet still asks for the first page of comments
        String screen = phone.step("tap btn_go_comment");
        assertTrue(screen, screen.contains("[dialog]") && screen.contains("tv_content: first comment"));
        // The input opens from the sheet; send posts the text, and the sheet then lists both
        // comments.
        phone.step("tap dialog_bottomsheet_tv_comment");
        phone.step("type et_input_message nice post");
        screen = phone.step("tap tv_send");
        assertTrue(screen, screen.contains("tv_content: nice post") && screen.contains("tv_content: first comment"));
        // Asking for one comment from offset 0 returns the newest, which proves the new comment
        // was stored; totalCount counts both.
        JSONObject answer = call("Article/getcomment", "1", new JSONObject().put("tid", id).put("limit", 1).put("offset", 0));
        assertEquals(2, answer.getInt("totalCount"));
        assertEquals("nice post", answer.getJSONArray("list").getJSONObject(0).getString("content"));
    }

    @Test
    public void twoFeedsAnsweredTogetherBothShowTheirPosts() throws Exception {
        Phone phone = login("13800000001");
        phone.step("tab 1");
        // Both instances are added in one transaction and each starts its first load. Waiting for
        // the OkHttp dispatcher to drain and then settling lets both answers be applied before
        // counting.
        ArticleListFragment a = ArticleListFragment.newInstance(1), b = ArticleListFragment.newInstance(1);
        ((FragmentActivity) phone.top()).getSupportFragmentManager().beginTransaction()
                .add(R.id.home_content, a).add(R.id.home_content, b).commitNow();
        while (HttpRequest.getOkHttpClient().dispatcher().runningCallsCount() > 0) Thread.sleep(20); // both answers in
        phone.settle();
        assertEquals(20, a.dataList.size());
        assertEquals(20, b.dataList.size());
    }

    @Test
    public void redPacketIsClaimedOnce() throws Exception {
        Phone phone = login("13800000001");
        JSONArray packets = Phone.backend.section("feed_hb");
        // A public packet worth 1.50, shared among 10, with no one yet in claimed.
        String id = String.valueOf(Backend.nextId(packets, "id"));
        packets.put(new JSONObject().put("id", id).put("type", "public").put("title", "packet " + id).put("money", "1.50")
                .put("content", "for everyone").put("num", 10).put("claimed", new JSONArray()));
        JSONObject user = Phone.backend.user("1");
        // hb_money may be absent, so the baseline defaults to 0.
        double before = user.optDouble("hb_money", 0);
        assertTrue(phone.step("tab 1").contains("hb_title: packet " + id));
        // pop_hb opens the packet and pop_hb_btn claims it, which opens PopHbWindow.
        phone.step("tap pop_hb");
        String screen = phone.step("tap pop_hb_btn");
        assertTrue(phone.top() instanceof PopHbWindow);
        assertTrue(screen, screen.contains("money: 1.50") && screen.contains("pop_hb_btn: 快去发红包吧"));
        // The claim adds 1.5 to the user's record; the comparison allows 0.001 for double
        // arithmetic.
        assertEquals(before + 1.5, user.getDouble("hb_money"), 0.001);

        // A second claim sent straight to user_getHb returns an error field and leaves the balance
        // unchanged.
        JSONObject again = call("user_getHb", "1", new JSONObject().put("tid", 0));
        assertTrue(again.toString(), again.has("e"));
        assertEquals(before + 1.5, user.getDouble("hb_money"), 0.001);
    }

    @Test
    public void serverTogglesLikesAndLetsOnlyModeratorsManage() throws Exception {
        // Only a boot is needed, because these calls reach the server directly without logging in.
        Phone.boot();
        String id = newPost("");
        JSONObject tid = new JSONObject().put("tid", id);
        // loveit toggles per user: uid 1 likes, uid 2 likes (count 2), then uid 1 again undoes its
        // like (count 1).
        assertEquals("点赞成功", call("Article/loveit", "1", tid).getString("str"));
        assertEquals(2, call("Article/loveit", "2", tid).getInt("num_love"));
        JSONObject undo = call("Article/loveit", "1", tid);
        assertEquals("已取消点赞", undo.getString("str"));
        assertEquals(1, undo.getInt("num_love"));

        JSONObject del = new JSONObject().put("id", id).put("type", "del");
        // manageit from uid 1, who is not a moderator, fails and leaves is_recommend at 0; from
        // uid 2 it succeeds.
        assertEquals("fail", call("Article/manageit", "1", del).getString("result"));
        assertEquals(0, Backend.find(Phone.backend.section("feed_posts"), "id", id).getInt("is_recommend"));
        assertEquals("success", call("Article/manageit", "2", del).getString("result"));
        // After the delete, a reply to the post is refused with success "no".
        assertEquals("no", call("Article/replyit", "1", new JSONObject().put("tid", id).put("msg", "late")).getString("success"));
    }
}
