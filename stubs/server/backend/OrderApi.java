// Backend stand-in: orders (UniOneFactory's Order/alipay; Order/getstatus for every stored order). No payment service
// exists here, so orders stay unpaid.
package backend;

import org.json.JSONObject;

class OrderApi {
    static void register(Backend b) {
        b.route("Order/alipay", r -> {
            if (r.user == null) return Backend.no("请先登录");
            JSONObject order = newOrder(b, r, "alipay").put("pay_data", r.str("pay_data"));
            return Backend.ok("下单成功").put("need_pay", "yes").put("pay_type", "alipay")
                    .put("orderid", order.getString("orderid")).put("sign_info", "out_trade_no=" + order.getString("orderid"));
        });
        b.route("Order/getstatus", r -> {
            JSONObject order = Backend.find(b.section("orders"), "orderid", r.str("orderid"));
            if (order == null) return Backend.no("订单不存在");
            JSONObject answer = order.getString("status").equals("paid") ? Backend.ok("支付成功") : Backend.no("未支付");
            return answer.put("orderid", order.getString("orderid")).put("status", order.getString("status"));
        });
    }

    /** Stores a new unpaid order of the calling user. */
    static JSONObject newOrder(Backend b, Backend.Request r, String payType) throws Exception {
        int id = Backend.nextId(b.section("orders"), "id");
        JSONObject order = new JSONObject().put("id", id).put("orderid", String.format("%d%05d", System.currentTimeMillis(), id))
                .put("uid", r.user.optString("uid")).put("pay_type", payType).put("status", "unpaid");
        b.section("orders").put(order);
        return order;
    }
}
