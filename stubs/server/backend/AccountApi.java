// Backend stand-in: account endpoints (SMS codes, register, log in, reset/edit password, log out, device login, picture upload).
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

class AccountApi {
    static void register(Backend b) {
        b.route("Member/getcode", r -> sendCode(b, r.str("mobile")));
        b.route("Member/getMobileCode", r -> r.user == null ? Backend.no("请先登录") : sendCode(b, r.user.optString("mobile")));
        b.route("Member/reg", r -> {
            String mobile = r.str("mobile");
            JSONObject inviter = r.str("ycode").isEmpty() ? null : Backend.find(b.users, "mcode", r.str("ycode"));
            if (!mobile.matches("1\\d{10}")) return Backend.no("手机号格式不正确");
            if (byMobile(b, mobile) != null) return Backend.no("该手机号已注册");
            if (inviter == null) return Backend.no("邀请码不存在");
            if (!b.useCode(mobile, r.str("code"))) return Backend.no("验证码错误");
            JSONObject user = newUser(b, r.u.optString("uuid"));
            user.put("mobile", mobile).put("password", r.str("password")).put("pid", inviter.optString("uid"))
                    .put("nickname", "用户" + mobile.substring(7)).put("reg_time", LocalDate.now().toString());
            return login(b, user, r);
        });
        b.route("Member/gologin", r -> {
            JSONObject user = byMobile(b, r.str("mobile"));
            if (user == null) return Backend.no("该手机号未注册");
            boolean pass = r.str("login_type").equals("pass");
            if (pass ? !user.optString("password").equals(r.str("code")) : !b.useCode(r.str("mobile"), r.str("code")))
                return Backend.no(pass ? "密码错误" : "验证码错误");
            return login(b, user, r);
        });
        b.route("Member/resetPass", r -> {
            boolean edit = r.str("is_login").equals("editpass"); // MypassEdit: the logged-in user's own mobile
            JSONObject user = edit ? r.user : byMobile(b, r.str("mobile"));
            if (user == null) return Backend.no(edit ? "请先登录" : "该手机号未注册");
            if (!b.useCode(user.optString("mobile"), r.str("code"))) return Backend.no("验证码错误");
            user.put("password", r.str("password"));
            return edit ? Backend.ok("密码修改成功") : login(b, user, r);
        });
        b.route("Member/logout", r -> {
            b.sessions.remove(r.str("skey"));
            if (r.user != null) b.sessions.values().removeIf(r.user.optString("uid")::equals);
            return Backend.ok("已退出登录");
        });
        b.route("Member/uploadImg", r -> { // ClientFile: the picture the mini-program asked for
            if (r.user == null) return Backend.no("请先登录");
            if (!r.files.containsKey("upload_logo")) return Backend.no("请选择图片");
            return Backend.ok("上传成功").put("url", b.fileUrl(r.files.get("upload_logo")));
        });
        b.route("member_login", r -> { // V1 device login: the device's last user, else a new guest user for it
            String uuid = r.u.optString("uuid", r.str("uuid"));
            if (uuid.isEmpty()) return Backend.err("E0001");
            JSONObject user = Backend.find(b.users, "uuid", uuid);
            if (user == null) user = newUser(b, uuid).put("is_guest", 1).put("from_channel", r.str("from_channel"));
            boolean guest = user.optInt("is_guest") == 1;
            return Backend.v1("member_login", new JSONObject().put("status", guest ? "new" : "old")
                    .put("uid", user.optString("uid")).put("nickname", user.optString("nickname"))
                    .put("avator", user.optString("avator")).put("is_vip", user.optInt("is_vip"))
                    .put("sso_id", user.optString("sso_id")).put("need_login", guest ? "yes" : "no"));
        });
    }

    static JSONObject sendCode(Backend b, String mobile) throws JSONException {
        if (!mobile.matches("1\\d{10}")) return Backend.no("手机号格式不正确");
        b.sendCode(mobile);
        return Backend.ok("验证码已发送");
    }

    static JSONObject byMobile(Backend b, String mobile) {
        return mobile.matches("1\\d{10}") ? Backend.find(b.users, "mobile", mobile) : null;
    }

    static JSONObject newUser(Backend b, String uuid) throws JSONException {
        int uid = Backend.nextId(b.users, "uid");
        JSONObject user = new JSONObject().put("uid", String.valueOf(uid)).put("sso_id", String.valueOf(100000 + uid))
                .put("nickname", "游客" + uid).put("avator", "").put("is_vip", 0).put("is_auditing", 0).put("is_manage", 0)
                .put("mcode", "WZB" + (1000 + b.random.nextInt(9000)) + uid).put("pass_im", Long.toHexString(b.random.nextLong()))
                .put("uuid", uuid);
        b.users.put(user);
        return user;
    }

    /** Opens a session on the calling device and answers the fields Login reads. */
    static JSONObject login(Backend b, JSONObject user, Backend.Request r) throws JSONException {
        JSONObject answer = Backend.ok("登录成功").put("skey", b.newSession(user)).put("is_auditing", user.optInt("is_auditing"));
        for (String key : new String[]{"uid", "nickname", "sso_id", "mobile", "pass_im", "mcode"}) answer.put(key, user.optString(key));
        String uuid = r.u.optString("uuid");
        if (!uuid.isEmpty()) { // the device now belongs to this user
            for (JSONObject o; (o = Backend.find(b.users, "uuid", uuid)) != null; ) o.remove("uuid");
            user.put("uuid", uuid);
        }
        return answer;
    }
}
