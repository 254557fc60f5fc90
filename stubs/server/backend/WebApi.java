// Backend stand-in: web pages the app's WebViews load (task, message, game) and the game's orders
// (Order/getnew, stored by OrderApi); orders stay unpaid: there is no payment service.
package backend;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

import static java.nio.charset.StandardCharsets.UTF_8;

class WebApi {
    static void register(Backend b) {
        b.route("Web/task", r -> page("任务", "<p id=\"user\"></p>\n<a href=\"" + b.url("Gapi/Web/message") + "\">消息</a>\n"
                + "<a href=\"https://www.install-host.example/install\">下载</a>\n<a href=\"tel:4000000000\">客服电话</a>\n"
                + "<input type=\"file\" id=\"pick\">"));
        b.route("Web/message", r -> page("消息", "<p id=\"user\"></p>\n<a href=\"" + b.url("Gapi/Web/task") + "\">任务</a>\n"
                + "<input type=\"file\" id=\"pick\">"));
        b.route("Web/game", r -> page("游戏", "<p id=\"user\"></p>\n"
                + "<button onclick=\"Android.orderPay('wechat','6.00')\">微信支付 6.00</button>"));
        b.route("Order/getnew", r -> {
            if (r.user == null) return Backend.no("请先登录");
            double amount;
            try { amount = Double.parseDouble(r.str("price")); } catch (NumberFormatException e) { amount = 0; }
            if (amount <= 0) return Backend.no("金额不正确");
            String payType = r.str("type").equals("alipay") ? "alipay" : "wechat";
            String oid = OrderApi.newOrder(b, r, r.str("type")).put("amount", amount).getString("orderid");
            JSONObject answer = Backend.ok("订单已创建").put("need_pay", "yes").put("orderid", oid).put("pay_type", payType);
            String nonce = Long.toHexString(b.random.nextLong()), time = String.valueOf(System.currentTimeMillis() / 1000);
            if (payType.equals("alipay")) return answer.put("sign_info", "out_trade_no=" + oid + "&total_amount=" + amount);
            return answer.put("partnerid", "1900000109").put("prepayid", "wx" + time + oid).put("noncestr", nonce)
                    .put("timestamp", time).put("sign", md5(oid + nonce + time).toUpperCase());
        });
    }

    /** A page whose script reads the app's bridge ("Android": getUuid, getSkey) and shows who is signed in. */
    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n<h1>" + title
                + "</h1>\n" + body + "\n<script>var u = document.getElementById('user'); if (u && window.Android)"
                + " u.textContent = Android.getSkey() ? '已登录 ' + Android.getUuid() : '未登录';</script>\n</body></html>";
    }

    static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
    }
}
