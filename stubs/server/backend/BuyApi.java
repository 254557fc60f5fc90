// Backend stand-in: purchases (JKB tiers and orders, provider applications with a picture, area-agent orders).
// There is no payment service: every order is stored unpaid (status 0) with its amount, and stays so.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

class BuyApi {
    /** The merchant key the prepay answers are signed with. */
    private static final String PAY_KEY = "wzb-stand-in-merchant-key";

    static void register(Backend b) {
        b.route("Flower/getFlowerList", r -> {
            if (r.user == null) return Backend.no("请先登录");
            JSONObject answer = Backend.ok("").put("list", Backend.page(plans(b, "flower"), r.num("limit", 20), r.num("offset", 0)))
                    .put("vip_content", page(b, "flower"));
            for (String key : new String[]{"gongxian", "flower", "diamond", "money"}) answer.put("num_" + key, r.user.optDouble(key, 0));
            return answer;
        });
        b.route("Flower/getnew", r -> {
            if (r.user == null) return Backend.no("请先登录");
            JSONObject plan = Backend.find(plans(b, "flower"), "id", r.str("select_money"));
            return plan == null ? Backend.no("请选择JKB数量") : order(b, r, plan, new JSONObject());
        });
        b.route("Flower/getstatus", r -> {
            JSONObject order = mine(b, r);
            if (order == null) return Backend.no("订单不存在");
            return order.optInt("status") == 1 ? Backend.ok("支付成功") : Backend.no("订单未支付");
        });
        b.route("Hongliang/getvipinfo", r -> Backend.ok("").put("vip_content", page(b, "hongliang")));
        b.route("Hongliang/getnew", r -> { // multipart: v's fields and the picture as image_1
            if (r.user == null) return Backend.no("请先登录");
            if (r.str("hl_realname").trim().length() < 2) return Backend.no("请输入姓名");
            if (!r.str("hl_mobile").matches("1\\d{10}")) return Backend.no("手机号码格式不正确");
            if (r.str("hl_wechat").trim().length() < 2) return Backend.no("请输入微信号");
            if (r.str("hl_content").trim().length() < 2) return Backend.no("请输入描述");
            JSONObject application = new JSONObject();
            for (String key : new String[]{"hl_realname", "hl_mobile", "hl_wechat", "hl_content"}) application.put(key, r.str(key));
            File picture = r.files.get("image_1");
            if (picture != null) application.put("hl_image", b.fileUrl(picture));
            return order(b, r, plans(b, "hongliang").getJSONObject(0), application);
        });
        b.route("Svip/getvipinfo", r -> {
            StringBuilder text = new StringBuilder(page(b, "svip"));
            JSONArray tiers = plans(b, "svip");
            for (int i = 0; i < tiers.length(); i++)
                text.append('\n').append(tiers.getJSONObject(i).optString("name")).append("：￥").append(tiers.getJSONObject(i).optString("money")).append("元");
            return Backend.ok("").put("vip_content", text.toString());
        });
        b.route("Svip/getnew", r -> {
            if (r.user == null) return Backend.no("请先登录");
            if (r.str("area").trim().length() < 2) return Backend.no("请输入代理区域");
            JSONObject plan = Backend.find(plans(b, "svip"), "id", r.str("select_money"));
            return plan == null ? Backend.no("请选择代理类型") : order(b, r, plan, new JSONObject().put("area", r.str("area").trim()));
        });
        b.route("Svip/getinfo", r -> { // ClientPost, answered flat: the code reads success and is_vip
            JSONObject order = mine(b, r);
            boolean paid = order != null && order.optInt("status") == 1;
            return (paid ? Backend.ok("支付成功") : Backend.no(order == null ? "订单不存在" : "订单未支付")).put("is_vip", paid ? 1 : 0);
        });
        b.route("Svip/getagentinfo", r -> {
            if (r.user == null) return Backend.no("请先登录");
            StringBuilder text = new StringBuilder();
            JSONArray orders = b.section("buy_orders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject o = orders.getJSONObject(i);
                if (!o.optString("kind").equals("svip") || !o.optString("uid").equals(r.user.optString("uid"))) continue;
                text.append(text.length() > 0 ? "\n\n" : "").append("代理区域：").append(o.optString("area"))
                        .append("\n代理类型：").append(o.optString("name")).append("\n金额：￥").append(o.optString("money"))
                        .append("元\n状态：").append(o.optInt("status") == 1 ? "已生效" : "待支付")
                        .append("\n订单号：").append(o.optString("orderid")).append("\n申请时间：").append(o.optString("create_time"));
            }
            return Backend.ok("").put("vip_content", text.length() > 0 ? text.toString() : "您还不是区域代理");
        });
    }

    static JSONArray plans(Backend b, String kind) throws JSONException {
        JSONArray all = b.section("buy_plans"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString("kind").equals(kind)) out.put(all.get(i));
        return out;
    }

    static String page(Backend b, String kind) throws JSONException {
        JSONObject page = Backend.find(b.section("buy_pages"), "kind", kind);
        return page == null ? "" : page.optString("vip_content");
    }

    /** The caller's order named by orderid, or null. */
    static JSONObject mine(Backend b, Backend.Request r) throws JSONException {
        JSONObject order = Backend.find(b.section("buy_orders"), "orderid", r.str("orderid"));
        return order == null || r.user == null || !order.optString("uid").equals(r.user.optString("uid")) ? null : order;
    }

    /** Stores an unpaid order for the plan's amount and answers the prepay fields the chosen channel reads. */
    static JSONObject order(Backend b, Backend.Request r, JSONObject plan, JSONObject order) throws Exception {
        String type = r.str("type");
        if (!type.equals("wechat") && !type.equals("alipay")) return Backend.no("请选择支付方式");
        JSONArray orders = b.section("buy_orders");
        int id = Backend.nextId(orders, "id");
        Date now = new Date();
        String orderid = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%05d", id);
        order.put("id", id).put("orderid", orderid).put("uid", r.user.optString("uid")).put("kind", plan.optString("kind"))
                .put("plan", plan.optString("id")).put("name", plan.optString("name", "JKB")).put("money", plan.optString("money"))
                .put("type", type).put("status", 0)
                .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        if (plan.has("num_flower")) order.put("num_flower", plan.optInt("num_flower") + plan.optInt("num_flower_ex"));
        orders.put(order);
        JSONObject answer = Backend.ok("订单已创建").put("orderid", orderid).put("need_pay", "yes");
        TreeMap<String, String> pay = new TreeMap<>();
        if (type.equals("wechat")) {
            pay.put("partnerid", "1900000109");
            pay.put("prepayid", "wx" + orderid);
            pay.put("noncestr", Long.toHexString(b.random.nextLong()));
            pay.put("timestamp", String.valueOf(now.getTime() / 1000));
            pay.put("package", "Sign=WXPay");
            for (String key : pay.keySet()) answer.put(key, pay.get(key));
            answer.put("sign", sign(pay));
        } else {
            pay.put("out_trade_no", orderid);
            pay.put("total_amount", plan.optString("money"));
            pay.put("subject", plan.optString("name", "JKB"));
            StringBuilder info = new StringBuilder();
            for (String key : pay.keySet()) info.append(key).append('=').append(pay.get(key)).append('&');
            answer.put("sign_info", info.append("sign=").append(sign(pay)).toString());
        }
        return answer;
    }

    /** MD5 over the sorted key=value pairs and the merchant key, upper case (the prepay signature). */
    static String sign(TreeMap<String, String> fields) throws Exception {
        StringBuilder s = new StringBuilder();
        for (String key : fields.keySet()) s.append(key).append('=').append(fields.get(key)).append('&');
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.append("key=").append(PAY_KEY).toString().getBytes(UTF_8));
        return String.format("%032X", new BigInteger(1, md5));
    }
}
