// Backend stand-in: the Today tab's endpoints (menu grid, latest posts by category, update check, city from a position).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TodayApi {
    static void register(Backend b) {
        b.route("Index/getIndexInfo", r -> {
            JSONArray list = new JSONArray();
            JSONArray menu = b.section("today_menu");
            for (int i = 0; i < menu.length(); i++) {
                JSONObject item = new JSONObject(menu.get(i).toString());
                item.put("image", link(b, item.optString("image"))).put("href", link(b, item.optString("href")));
                list.put(item);
            }
            return Backend.ok("").put("list", list);
        });
        b.route("WorkInfo/getlist", r -> { // one category (cid) or all, pinned first, then the latest update, limit/offset paging
            int cid = r.num("cid", 0);
            List<JSONObject> posts = new ArrayList<>();
            JSONArray all = b.section("today_posts");
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (cid <= 0 || p.optInt("cid") == cid) posts.add(p);
            }
            posts.sort((x, y) -> x.optInt("is_top") != y.optInt("is_top") ? y.optInt("is_top") - x.optInt("is_top")
                    : y.optString("update_time").compareTo(x.optString("update_time")));
            JSONArray list = new JSONArray();
            JSONArray page = Backend.page(new JSONArray(posts), r.num("limit", 20), r.num("offset", 0));
            for (int i = 0; i < page.length(); i++) {
                JSONObject p = new JSONObject(page.get(i).toString());
                JSONObject cate = Backend.find(b.section("today_cates"), "cid", p.optString("cid"));
                List<String> images = new ArrayList<>();
                for (String image : p.optString("image_list").split("\\|")) if (!image.isEmpty()) images.add(link(b, image));
                p.put("cate", cate.optString("name")).put("page", cate.optString("page"))
                        .put("image_list", String.join("|", images)).put("image", images.isEmpty() ? "" : images.get(0));
                list.put(p);
            }
            return Backend.ok("").put("list", list);
        });
        b.route("Index/update", r -> { // a newer APK first; else whether the mini-program package is newer than the device's
            JSONObject u = b.data.getJSONObject("today_update");
            JSONObject answer = Backend.ok("").put("pop_img", link(b, u.optString("pop_img")));
            if (u.optInt("version_code") > r.num("version_code", 0)) {
                return answer.put("status", "yes").put("link", link(b, u.optString("apk"))).put("version_code", u.optInt("version_code"))
                        .put("version_name", u.optString("version_name")).put("content", u.optString("content"));
            }
            boolean newer = u.optInt("wgt_version") > r.num("wgt_version", 0);
            return answer.put("status", "no").put("need_download_wgt", newer ? "yes" : "no").put("wgtUrl", link(b, u.optString("wgt")))
                    .put("wgtName", u.optString("wgt_name")).put("wgt_version", u.optString("wgt_version"));
        });
        b.route("Index/updatePos", r -> { // the nearest seed city; kept on the calling user
            double lng = Double.parseDouble(r.str("lng")), lat = Double.parseDouble(r.str("lat"));
            JSONObject near = null;
            double best = Double.MAX_VALUE;
            JSONArray areas = b.section("today_areas");
            for (int i = 0; i < areas.length(); i++) {
                JSONObject a = areas.getJSONObject(i);
                double d = Math.pow(a.optDouble("lng") - lng, 2) + Math.pow(a.optDouble("lat") - lat, 2);
                if (d < best) {
                    best = d;
                    near = a;
                }
            }
            if (r.user != null) r.user.put("lng", lng).put("lat", lat).put("city", near.optString("city"));
            return Backend.ok("").put("province", near.optString("province")).put("city", near.optString("city"));
        });
    }

    /** A path the stand-in serves (files/...) as a full URL; other values as they are. */
    private static String link(Backend b, String path) {
        return path.startsWith("files/") ? b.url(path) : path;
    }
}
