// Backend stand-in: the feed (posts, likes, moderation, comments) and red packets.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class FeedApi {
    static void register(Backend b) throws JSONException {
        JSONArray posts = b.section("feed_posts"), comments = b.section("feed_comments"), packets = b.section("feed_hb");
        // Newest first, recommended posts (is_recommend 1 or 2) ahead; -1 is deleted. A post with status 0 waits for
        // review: only a moderator's manage list and the author's own list (ismy) show it, after the others (so
        // switching to the manage list after the first page shifts no page).
        b.route("Article/getlist", r -> {
            String uid = r.user == null ? "" : r.user.optString("uid"), author = r.str("user_sso_id");
            boolean manager = r.user != null && r.user.optInt("is_manage") == 1;
            boolean all = manager && r.str("mtype").equals("manage"), mine = r.str("ismy").equals("yes");
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < posts.length(); i++) {
                JSONObject p = posts.getJSONObject(i);
                JSONObject u = b.user(p.optString("uid"));
                if (p.optInt("is_recommend") < 0 || (p.optInt("status") != 1 && !all && !mine)) continue;
                if (mine && !p.optString("uid").equals(uid)) continue;
                if (!author.isEmpty() && (u == null || !(author.equals(u.optString("sso_id")) || author.equals(u.optString("uid"))))) continue;
                found.add(p);
            }
            found.sort((x, y) -> x.optInt("status") != y.optInt("status") ? y.optInt("status") - x.optInt("status")
                    : x.optInt("is_recommend") > 0 != y.optInt("is_recommend") > 0 ? (x.optInt("is_recommend") > 0 ? -1 : 1)
                    : y.optInt("id") - x.optInt("id"));
            JSONArray list = new JSONArray(), page = Backend.page(new JSONArray(found), r.num("limit", 20), r.num("offset", 0));
            for (int k = 0; k < page.length(); k++) {
                JSONObject p = page.getJSONObject(k), u = b.user(p.optString("uid"));
                StringBuilder images = new StringBuilder();
                for (String img : p.optString("images").split("\\|")) {
                    if (!img.isEmpty()) images.append(images.length() > 0 ? "|" : "").append(b.url(img));
                }
                boolean commented = false;
                for (int i = 0; i < comments.length() && !commented; i++) {
                    JSONObject c = comments.getJSONObject(i);
                    commented = c.optString("tid").equals(p.optString("id")) && c.optString("uid").equals(uid);
                }
                list.put(new JSONObject().put("id", p.optString("id")).put("content", p.optString("content"))
                        .put("tdate", p.optString("tdate")).put("images", images.toString())
                        .put("nickname", u == null ? "" : u.optString("nickname")).put("avator", avator(b, u))
                        .put("num_love", p.optInt("num_love")).put("num_comment", p.optInt("num_comment"))
                        .put("is_love", has(p.getJSONArray("lovers"), uid) ? "yes" : "no")
                        .put("is_comment", commented ? "yes" : "no").put("is_recommend", p.optInt("is_recommend")));
            }
            JSONObject answer = Backend.ok(""), head = mine ? r.user : author.isEmpty() ? null : Backend.find(b.users, "sso_id", author);
            if (head != null) { // MyFabu and UserDetail show the author's header
                answer.put("user_img", avator(b, head)).put("nickname", head.optString("nickname")).put("age", head.optString("age"))
                        .put("nomsg", found.isEmpty() ? "还没有发布动态" : "");
            }
            return answer.put("list", list).put("is_manage", manager ? "yes" : "no");
        });
        b.route("Article/loveit", r -> {
            JSONObject p = post(posts, r.str("tid"));
            if (r.user == null) return Backend.no("请先登录");
            if (p == null) return Backend.no("动态不存在");
            JSONArray lovers = p.getJSONArray("lovers");
            boolean loved = has(lovers, r.user.optString("uid"));
            if (loved) lovers.remove(indexOf(lovers, r.user.optString("uid")));
            else lovers.put(r.user.optString("uid"));
            p.put("num_love", p.optInt("num_love") + (loved ? -1 : 1));
            return Backend.ok(loved ? "已取消点赞" : "点赞成功").put("num_love", p.optInt("num_love"));
        });
        b.route("Article/manageit", r -> {
            JSONObject p = post(posts, r.str("id"));
            if (r.user == null || r.user.optInt("is_manage") != 1) return answer("fail", "只有管理员可以操作");
            if (p == null) return answer("fail", "动态不存在");
            boolean del = r.str("type").equals("del");
            p.put("is_recommend", del ? -1 : r.num("is_recommend", 0));
            return answer("success", del ? "已删除" : "已推荐");
        });
        b.route("Article/getcomment", r -> {
            JSONArray found = new JSONArray();
            for (int i = comments.length() - 1; i >= 0; i--) {
                JSONObject c = comments.getJSONObject(i);
                if (c.optString("tid").equals(r.str("tid"))) found.put(c);
            }
            JSONArray list = new JSONArray(), page = Backend.page(found, r.num("limit", 20), r.num("offset", 0));
            for (int k = 0; k < page.length(); k++) {
                JSONObject c = page.getJSONObject(k), u = b.user(c.optString("uid"));
                list.put(new JSONObject().put("id", c.optString("id")).put("content", c.optString("content"))
                        .put("tdate", c.optString("tdate")).put("nickname", u == null ? "" : u.optString("nickname"))
                        .put("avator", avator(b, u)));
            }
            return Backend.ok("").put("list", list).put("totalCount", found.length());
        });
        b.route("Article/replyit", r -> {
            JSONObject p = post(posts, r.str("tid"));
            if (r.user == null) return Backend.no("请先登录");
            if (p == null || p.optInt("is_recommend") < 0) return Backend.no("动态不存在");
            if (r.str("msg").trim().isEmpty()) return Backend.no("请输入评论内容");
            comments.put(new JSONObject().put("id", String.valueOf(Backend.nextId(comments, "id"))).put("tid", p.optString("id"))
                    .put("uid", r.user.optString("uid")).put("content", r.str("msg").trim()).put("tdate", now()));
            p.put("num_comment", p.optInt("num_comment") + 1);
            return Backend.ok("评论成功");
        });
        b.route("Hb/getnew", r -> {
            JSONObject h = packet(packets, "0", r.str("type").isEmpty() ? "public" : r.str("type"));
            if (h == null) return Backend.no("暂无红包");
            return Backend.ok("").put("id", h.optString("id")).put("title", h.optString("title"))
                    .put("money", h.optString("money")).put("content", h.optString("content"));
        });
        // V1: tid 0 claims the newest public packet; one claim per user, the money goes to the user's hb_money.
        b.route("user_getHb", r -> {
            JSONObject h = packet(packets, r.str("tid"), "public");
            if (r.user == null) return Backend.err("E0004");
            if (h == null) return Backend.err("红包不存在");
            JSONArray claimed = h.getJSONArray("claimed");
            if (has(claimed, r.user.optString("uid"))) return Backend.err("您已领取过这个红包");
            if (claimed.length() >= h.optInt("num")) return Backend.err("红包已被抢完");
            claimed.put(r.user.optString("uid"));
            double balance = r.user.optDouble("hb_money", 0) + h.optDouble("money");
            r.user.put("hb_money", Math.round(balance * 100) / 100.0);
            return Backend.v1("user_getHb", new JSONObject().put("title", h.optString("title"))
                    .put("money", h.optString("money")).put("desc", h.optString("content"))
                    .put("hb_money", String.format(Locale.ROOT, "%.2f", r.user.optDouble("hb_money"))));
        });
    }

    static JSONObject answer(String result, String msg) throws JSONException {
        return new JSONObject().put("result", result).put("msg", msg);
    }

    static JSONObject post(JSONArray posts, String id) {
        return Backend.find(posts, "id", id);
    }

    /** The packet with that id, or for id 0 (or none) the newest one of the type. */
    static JSONObject packet(JSONArray packets, String id, String type) {
        if (!id.isEmpty() && !id.equals("0")) return Backend.find(packets, "id", id);
        for (int i = packets.length() - 1; i >= 0; i--) {
            JSONObject h = packets.optJSONObject(i);
            if (h.optString("type").equals(type)) return h;
        }
        return null;
    }

    static String avator(Backend b, JSONObject user) {
        String a = user == null ? "" : user.optString("avator");
        return a.isEmpty() || a.startsWith("http") ? a : b.url(a);
    }

    static boolean has(JSONArray a, String value) {
        return indexOf(a, value) >= 0;
    }

    static int indexOf(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(value)) return i;
        return -1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
