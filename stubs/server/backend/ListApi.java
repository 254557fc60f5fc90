// Backend stand-in: the list tabs' endpoints (work, workers, goods, shops, the user's orders, messages), paged by limit/offset.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ListApi {
    static void register(Backend b) {
        b.route("Work/getlist", r -> answer(b, r, newest(b.section("lists_work"), "update_time"), "pages/work/detail"));
        b.route("Worker/getlist", r -> answer(b, r, newest(b.section("lists_worker"), "update_time"), "pages/worker/detail"));
        b.route("Psell/getlist", r -> answer(b, r, b.section("lists_goods"), "pages/goods/detail"));
        b.route("Shop/getlist", r -> answer(b, r, where(b.section("lists_shops"), "cid", r.str("cid")), null)
                .put("cate_list", b.section("lists_shop_cates")));
        b.route("Jk/orderlist", r -> { // the caller's orders in one status (1, 2, 3, 9, 4), newest first
            if (r.user == null) return Backend.no("请先登录");
            JSONArray mine = where(b.section("lists_orders"), "uid", r.user.optString("uid"));
            return answer(b, r, newest(where(mine, "status", r.str("status")), "id"), null);
        });
        b.route("Game/messagelist", r -> { // messages to everyone (uid 0) and to the caller; cid 0 = all kinds
            String uid = r.user == null ? "0" : r.user.optString("uid");
            JSONArray mine = new JSONArray();
            JSONArray all = newest(b.section("lists_messages"), "id");
            for (int i = 0; i < all.length(); i++) {
                String to = all.optJSONObject(i).optString("uid");
                if (to.equals("0") || to.equals(uid)) mine.put(all.opt(i));
            }
            JSONArray kind = r.str("cid").isEmpty() || r.str("cid").equals("0") ? mine : where(mine, "cid", r.str("cid"));
            JSONObject out = answer(b, r, kind, null);
            for (int i = 0; i < out.getJSONArray("list").length(); i++) { // a message opens its own page
                JSONObject m = out.getJSONArray("list").getJSONObject(i);
                m.put("page", "pages/message/detail?id=" + m.optInt("id"));
            }
            // notify / notify2: the newest system (cid 1) and interaction (cid 2) message
            JSONArray system = where(mine, "cid", "1"), social = where(mine, "cid", "2");
            return out.put("notify", system.length() > 0 ? row(b, system.optJSONObject(0), null) : new JSONObject())
                    .put("notify2", social.length() > 0 ? row(b, social.optJSONObject(0), null) : new JSONObject());
        });
    }

    /** One page (limit/offset, default 20 from 0) of rows as the adapters read them, with the total count. */
    static JSONObject answer(Backend b, Backend.Request r, JSONArray rows, String page) throws JSONException {
        JSONArray part = Backend.page(rows, r.num("limit", 20), r.num("offset", 0)), list = new JSONArray();
        for (int i = 0; i < part.length(); i++) list.put(row(b, part.optJSONObject(i), page));
        return Backend.ok("").put("list", list).put("count", rows.length());
    }

    /** A copy of a seed row: its image as a URL on this server and, when given, the uni page a tap opens. */
    static JSONObject row(Backend b, JSONObject seed, String page) throws JSONException {
        JSONObject o = new JSONObject(seed.toString());
        if (o.has("image") && !o.optString("image").startsWith("http")) o.put("image", b.url(o.optString("image")));
        if (page != null) o.put("page", page);
        return o;
    }

    static JSONArray where(JSONArray a, String key, String value) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optString(key).equals(value)) out.put(a.opt(i));
        }
        return out;
    }

    /** The rows sorted by key, largest first (numbers as numbers, else as text). */
    static JSONArray newest(JSONArray a, String key) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) rows.add(a.optJSONObject(i));
        rows.sort(Comparator.comparing((JSONObject o) -> o.opt(key) instanceof Number
                ? String.format("%012d", o.optLong(key)) : o.optString(key)).reversed());
        return new JSONArray(rows);
    }
}
