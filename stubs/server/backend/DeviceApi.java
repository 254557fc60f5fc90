// Backend stand-in: the V1 endpoints of ApiManager's helpers (device info, home content, plan status, notify switches).
package backend;

import org.json.JSONObject;

class DeviceApi {
    static void register(Backend b) {
        b.route("member_updateInfo", r -> {
            JSONObject device = Backend.find(b.section("devices"), "uuid", r.str("uuid"));
            if (device == null) b.section("devices").put(device = new JSONObject().put("uuid", r.str("uuid")));
            for (String key : new String[]{"android_id", "oaid", "imei", "token"}) {
                if (r.v.has(key)) device.put(key, r.str(key));
            }
            return Backend.v1("member_updateInfo", new JSONObject().put("status", "ok"));
        });
        b.route("home_getIndexContent", r -> Backend.v1("home_getIndexContent", b.data.getJSONObject("home_index")));
        b.route("plan_update", r -> {
            JSONObject plan = Backend.find(b.section("plans"), "eid", r.str("eid"));
            if (plan == null) return Backend.err("E0404");
            plan.put("status", r.str("status"));
            return Backend.v1("plan_update", plan);
        });
        b.route("user_updatenotify", r -> {
            if (r.user == null) return Backend.err("E0004");
            r.user.put("notify_" + r.str("name"), r.str("yesno"));
            return Backend.v1("user_updatenotify", new JSONObject().put("name", r.str("name")).put("yesno", r.str("yesno")));
        });
    }
}
