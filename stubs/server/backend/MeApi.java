// Backend stand-in: the Me tab's endpoints (profile, counters and menus, package update check, profile edits, friends,
// the user's own lists and posts, the team of invitees).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MeApi {
    /** Profile fields a user may change through Member/updateData. */
    static final List<String> EDITABLE = List.of("nickname", "realname", "avator", "age", "shenggao", "aihao", "user_heart", "online_content");
    /** What UserDetail shows of another user (its "info" extra). */
    static final String[] PROFILE = {"nickname", "avator", "age", "level", "user_heart", "shenggao", "aihao", "online_content"};

    static void register(Backend b) throws JSONException {
        JSONObject fields = b.data.optJSONObject("me_user_fields"); // this area's fields of the seed users
        for (Iterator<String> k = fields == null ? null : fields.keys(); k != null && k.hasNext(); ) {
            String uid = k.next();
            JSONObject user = b.user(uid), more = fields.getJSONObject(uid);
            for (Iterator<String> f = user == null ? null : more.keys(); f != null && f.hasNext(); ) {
                String key = f.next();
                if (!user.has(key)) user.put(key, more.get(key));
            }
        }
        b.route("User/getinfo", r -> r.user == null ? Backend.no("请先登录") : info(b, r.user));
        b.route("Index/updateWgt", r -> {
            JSONObject seed = b.data.getJSONObject("me_update");
            return Backend.ok("").put("status", r.num("version_code", 0) < seed.getInt("version_code") ? "yes" : "no")
                    .put("link", b.url(seed.getString("link"))).put("version_code", seed.getInt("version_code"))
                    .put("version_name", seed.getString("version_name")).put("content", seed.getString("content"))
                    .put("need_download_wgt", r.num("wgt_version", 0) < seed.getInt("wgt_version") ? "yes" : "no")
                    .put("wgtUrl", b.url(seed.getString("wgtUrl"))).put("wgtName", seed.getString("wgtName"))
                    .put("wgt_version", String.valueOf(seed.getInt("wgt_version")));
        });
        b.route("Member/updateData", r -> {
            if (r.user == null) return Backend.no("请先登录");
            if (!EDITABLE.contains(r.str("f_name"))) return Backend.no("该项不能修改");
            r.user.put(r.str("f_name"), r.str("f_value"));
            return Backend.ok("信息已更新");
        });
        b.route("Member/addFriend", r -> {
            JSONObject to = Backend.find(b.users, "sso_id", r.str("sso_id_to"));
            if (r.user == null) return Backend.no("请先登录");
            if (to == null) return Backend.no("用户不存在");
            if (to == r.user) return Backend.no("不能添加自己为好友");
            JSONArray friends = b.section("me_friends");
            for (int i = 0; i < friends.length(); i++) {
                JSONObject f = friends.getJSONObject(i);
                if (f.optString("uid").equals(r.user.optString("uid")) && f.optString("fid").equals(to.optString("uid")))
                    return Backend.no("你们已经是好友了");
            }
            friends.put(new JSONObject().put("uid", r.user.optString("uid")).put("fid", to.optString("uid")));
            return Backend.ok("已添加" + to.optString("nickname") + "为好友");
        });
        // The user's own rows, newest first as stored; V2 under "list" (DongList), V1 bare arrays (MyGoods, MyMoneyActivity)
        b.route("user/getdonglist", r -> r.user == null ? Backend.no("请先登录")
                : Backend.ok("").put("list", page(own(b, "me_dong", r.user, r.str("type")), r)));
        b.route("user/getgoodslist", r -> r.user == null ? Backend.err("E0001") : page(own(b, "me_goods", r.user, null), r));
        b.route("user/getmoneylist", r -> r.user == null ? Backend.err("E0001") : page(own(b, "me_money", r.user, null), r));
        b.route("User/getTuanList", r -> {
            if (r.user == null) return Backend.no("请先登录");
            List<JSONObject> level1 = invitees(b, List.of(r.user)), level2 = invitees(b, level1), all = new ArrayList<>(level1);
            all.addAll(level2);
            JSONArray rows = new JSONArray();
            for (JSONObject u : r.str("stype").equals("sso2") ? level2 : level1)
                rows.put(new JSONObject().put("nickname", u.optString("nickname")).put("avator", u.optString("avator"))
                        .put("reg_time", u.optString("reg_time")).put("status", u.optInt("is_vip") == 1 ? "已激活" : "未激活"));
            return Backend.ok("").put("num_tuan", all.size()).put("num_active", all.stream().filter(u -> u.optInt("is_vip") == 1).count())
                    .put("list", page(rows, r));
        });
    }

    /** The Me tab: the user's record (no secrets), its derived fields, counters and menus. */
    static JSONObject info(Backend b, JSONObject user) throws JSONException {
        JSONObject a = Backend.ok("");
        for (Iterator<String> k = user.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!key.equals("password") && !key.equals("pass_im")) a.put(key, user.get(key));
        }
        String reg = user.optString("reg_time");
        List<JSONObject> level1 = invitees(b, List.of(user));
        a.put("userid", user.optString("sso_id")).put("my_level", user.optInt("my_level"))
                .put("num_reg_date", reg.isEmpty() ? 0 : ChronoUnit.DAYS.between(LocalDate.parse(reg), LocalDate.now()) + 1)
                .put("num_tuan", level1.size() + invitees(b, level1).size())
                .put("my_banner_1", user.optInt("is_auditing") == 0 ? "view" : "hide");
        JSONArray counters = new JSONArray(), seedCounters = b.section("me_counters");
        for (int i = 0; i < seedCounters.length(); i++) {
            JSONObject c = seedCounters.getJSONObject(i);
            counters.put(new JSONObject().put("name", c.getString("name")).put("num", a.optString(c.getString("key"), "0"))
                    .put("path", c.getString("path")));
        }
        a.put("list0", counters);
        JSONObject menus = b.data.getJSONObject("me_menus");
        JSONObject inviter = b.user(user.optString("pid"));
        for (Iterator<String> k = menus.keys(); k.hasNext(); ) {
            String list = k.next();
            JSONArray items = new JSONArray(), seed = menus.getJSONArray(list);
            for (int i = 0; i < seed.length(); i++) {
                JSONObject item = new JSONObject(seed.getJSONObject(i).toString()).put("icon", b.url(seed.getJSONObject(i).getString("icon")));
                for (String url : new String[]{"url", "share_url"}) // WebappGame's page and share link on this host
                    if (item.has(url)) item.put(url, b.url(item.getString(url)));
                if (item.has("var")) item.put(item.getString("var"), user.optString(item.getString("var"))); // MyinfoSetVar's current value
                if (item.optString("of").equals("inviter")) { // UserDetail of the user's inviter, none without one
                    if (inviter == null) continue;
                    for (String key : PROFILE) item.put(key, inviter.optString(key));
                    item.put("id", inviter.optString("sso_id"));
                }
                items.put(item);
            }
            a.put(list, items);
        }
        return a;
    }

    /** Rows of a section that belong to the user (and, when kind is given, of that kind). */
    static JSONArray own(Backend b, String section, JSONObject user, String kind) throws JSONException {
        JSONArray all = b.section(section), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.optString("uid").equals(user.optString("uid")) && (kind == null || row.optString("kind").equals(kind))) mine.put(row);
        }
        return mine;
    }

    /** Users invited (pid) by any of the given users. */
    static List<JSONObject> invitees(Backend b, List<JSONObject> inviters) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < b.users.length(); i++) {
            JSONObject u = b.users.optJSONObject(i);
            for (JSONObject inviter : inviters) if (u.optString("pid").equals(inviter.optString("uid"))) found.add(u);
        }
        return found;
    }

    static JSONArray page(JSONArray rows, Backend.Request r) {
        return Backend.page(rows, r.num("limit", 20), r.num("offset", 0));
    }
}
