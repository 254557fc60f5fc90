// Backend stand-in: tasks (list, clicks, ad red packets), diamonds (exchange, to cash) and withdrawals (tiers, submit, history).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

class TaskApi {
    static void register(Backend b) throws JSONException {
        JSONObject conf = b.data.getJSONObject("task_config"), start = b.data.getJSONObject("task_start_balances");
        for (Iterator<String> k = start.keys(); k.hasNext(); ) { // the seed users' starting balances
            String uid = k.next();
            JSONObject user = b.user(uid), balances = start.getJSONObject(uid);
            for (Iterator<String> f = balances.keys(); user != null && f.hasNext(); ) { String key = f.next(); user.put(key, balances.get(key)); }
        }
        JSONArray tasks = b.section("task_list"), clicks = b.section("task_clicks"), videos = b.section("task_videos"),
                tiers = b.section("tixian_tiers"), records = b.section("tixian_records");

        b.route("Task/getinfo", r -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject t = new JSONObject(tasks.getJSONObject(i).toString());
                list.put(t.put("status", r.user == null || count(clicks, r.user, "tid", t.optString("id")) < t.optInt("need") ? "go" : "finish"));
            }
            String refused = r.user == null ? "请先登录" : count(clicks, r.user, "tid", null) >= conf.optInt("daily_max") ? "今日任务次数已用完，明日再来" : "";
            return Backend.ok("").put("list", Backend.page(list, r.num("limit", 20), r.num("offset", 0)))
                    .put("can_task", refused.isEmpty() ? "yes" : "no").put("can_task_msg", refused)
                    .put("use_ad", conf.optString("use_ad")).put("use_cp", conf.optString("use_cp"));
        });
        b.route("Task/setTaskClick", r -> {
            JSONObject task = Backend.find(tasks, "id", r.str("tid"));
            if (r.user == null) return Backend.no("请先登录");
            if (task == null) return Backend.no("任务不存在");
            if (count(clicks, r.user, "tid", null) >= conf.optInt("daily_max")) return Backend.no("今日任务次数已用完，明日再来");
            int done = count(clicks, r.user, "tid", task.optString("id")), need = task.optInt("need");
            if (done >= need) return Backend.no("该任务今日已完成");
            clicks.put(new JSONObject().put("uid", r.user.optString("uid")).put("tid", task.optString("id")).put("date", today()));
            r.user.put("task_ad_pending", true); // the ad this click starts may pay one red packet
            if (done + 1 < need) return Backend.ok("任务进度" + (done + 1) + "/" + need);
            String purse = task.optString("rule").equals("shifang") ? "gongxian" : "jifen";
            r.user.put(purse, r.user.optInt(purse) + task.optInt("prize"));
            return Backend.ok("任务完成，获得" + task.optInt("prize") + (purse.equals("jifen") ? "荣耀值" : "贡献值"));
        });
        b.route("Task/gethb", r -> {
            if (r.user == null) return Backend.no("请先登录");
            double hb = 0;
            int jifen = 0;
            if (r.str("is_ad_start").equals("yes") && r.user.optBoolean("task_ad_pending")) { // red packet for the ad watched
                r.user.put("task_ad_pending", false);
                if ((count(videos, r.user, "tid", null) + 1) % conf.optInt("hb_every") == 0) hb = conf.optDouble("hb_money");
                else jifen = conf.optInt("video_jifen");
                videos.put(new JSONObject().put("uid", r.user.optString("uid")).put("date", today()).put("hb_money", hb).put("jifen", jifen));
                r.user.put("hb_money", money(r.user.optDouble("hb_money") + hb)).put("jifen", r.user.optInt("jifen") + jifen);
            }
            int finished = 0;
            for (int i = 0; i < tasks.length(); i++) {
                if (count(clicks, r.user, "tid", tasks.getJSONObject(i).optString("id")) >= tasks.getJSONObject(i).optInt("need")) finished++;
            }
            return Backend.ok("").put("num_video", count(videos, r.user, "tid", null)).put("num_jifen", r.user.optInt("jifen"))
                    .put("num_diamond", r.user.optInt("diamond")).put("num_task_box", finished).put("hb_money", hb).put("jifen", jifen);
        });
        b.route("Task/getnum", r -> {
            if (r.user == null) return Backend.no("请先登录");
            int team = 0;
            for (int i = 0; i < b.users.length(); i++) {
                if (b.users.getJSONObject(i).optString("pid").equals(r.user.optString("uid"))) team += b.users.getJSONObject(i).optInt("gongxian");
            }
            int own = r.user.optInt("gongxian");
            return Backend.ok("").put("num_video", count(videos, r.user, "tid", null)).put("num_gongxian", own).put("num_zt_gongxian", team)
                    .put("num_diamond", r.user.optInt("diamond")).put("num_all_gongxian", own + team);
        });

        b.route("Diamond/getnum", r -> r.user == null ? Backend.no("请先登录") : Backend.ok("")
                .put("num_diamond", r.user.optInt("diamond")).put("num_liangzi", r.user.optInt("liangzi"))
                .put("num_gongxian", r.user.optInt("gongxian")).put("vip_content", "每" + conf.optInt("diamond_rate")
                        + "能量兑换1粮子，每" + conf.optInt("diamond_cash_rate") + "能量兑换1元红包"));
        b.route("Diamond/duihuan", r -> {
            int rate = conf.optInt("diamond_rate"), amount = r.num("dui_diamond", 0);
            String refused = spend(r, conf, amount);
            if (refused != null) return Backend.no(refused);
            if (amount % rate != 0) return Backend.no("兑换数量须为" + rate + "的整数倍");
            r.user.put("diamond", r.user.optInt("diamond") - amount).put("liangzi", r.user.optInt("liangzi") + amount / rate);
            return Backend.ok("兑换成功，获得" + amount / rate + "粮子");
        });
        b.route("Diamond/tixian", r -> {
            int amount = r.num("dui_diamond", 0);
            String refused = spend(r, conf, amount);
            if (refused != null) return Backend.no(refused);
            double cash = money((double) amount / conf.optInt("diamond_cash_rate"));
            r.user.put("diamond", r.user.optInt("diamond") - amount).put("hb_money", money(r.user.optDouble("hb_money") + cash));
            return Backend.ok("已转入红包余额" + cash + "元");
        });

        b.route("User/gettixianlist", r -> {
            if (r.user == null) return Backend.no("请先登录");
            JSONArray list = new JSONArray();
            for (int i = 0; i < tiers.length(); i++) {
                JSONObject t = new JSONObject(tiers.getJSONObject(i).toString());
                int left = Math.max(t.optInt("num_day") - count(records, r.user, "tier", t.optString("id")), 0);
                list.put(t.put("num_today", left).put("is_can", left > 0 ? 1 : 0));
            }
            return Backend.ok("").put("list", Backend.page(list, r.num("limit", 20), r.num("offset", 0)))
                    .put("hb_money", money(r.user.optDouble("hb_money"))).put("num_fund", money(r.user.optDouble("fund")))
                    .put("need_wechat", r.user.optString("wx_openid").isEmpty() ? "yes" : "no");
        });
        b.route("User/submittixian", r -> {
            if (r.user == null) return Backend.no("请先登录");
            JSONObject tier = Backend.find(tiers, "id", r.str("select_money"));
            String purse = r.str("money_type").equals("fund") ? "fund" : "hb_money";
            if (tier == null) return Backend.no("请选择提现金额");
            if (count(records, r.user, "tier", tier.optString("id")) >= tier.optInt("num_day")) return Backend.no("该档位今日提现次数已用完");
            double amount = tier.optDouble("money"), balance = r.user.optDouble(purse);
            if (balance < amount) return Backend.no("余额不足，当前余额" + money(balance) + "元，不能提现" + tier.opt("money") + "元");
            r.user.put(purse, money(balance - amount));
            records.put(new JSONObject().put("id", String.valueOf(Backend.nextId(records, "id"))).put("uid", r.user.optString("uid"))
                    .put("tier", tier.optString("id")).put("money", tier.opt("money")).put("money_type", purse).put("status", 1)
                    .put("reason", purse.equals("fund") ? "基金提现" : "红包提现").put("date", today())
                    .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return Backend.ok("提现申请已提交，等待审核").put("hb_money", money(r.user.optDouble("hb_money")));
        });
        b.route("User/gettixianhistory", r -> {
            JSONArray mine = new JSONArray();
            for (int i = records.length() - 1; r.user != null && i >= 0; i--) { // newest first
                if (records.getJSONObject(i).optString("uid").equals(r.user.optString("uid"))) mine.put(records.getJSONObject(i));
            }
            return Backend.ok("").put("list", Backend.page(mine, r.num("limit", 20), r.num("offset", 0)));
        });
    }

    /** Why the user can't spend this many diamonds, or null. */
    private static String spend(Backend.Request r, JSONObject conf, int amount) {
        if (r.user == null) return "请先登录";
        if (amount < conf.optInt("diamond_min")) return "最低兑换" + conf.optInt("diamond_min");
        return amount > r.user.optInt("diamond") ? "您能量不足" : null;
    }

    /** Today's rows of the user whose key holds value (all of them when value is null). */
    private static int count(JSONArray rows, JSONObject user, String key, String value) {
        int n = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.optJSONObject(i);
            if (o.optString("uid").equals(user.optString("uid")) && o.optString("date").equals(today())
                    && (value == null || o.optString(key).equals(value))) n++;
        }
        return n;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static double money(double yuan) {
        return Math.round(yuan * 100) / 100.0;
    }
}
