// Stand-in server (stubs/server): the app's API and WeChat's OAuth endpoints over state kept in memory,
// seeded from data.json; users exist once they sign up or log in by WeChat.
package smartcanserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import smartcanserver.StandInServer.Request;
import smartcanserver.StandInServer.Response;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class Api {
    private static final String PHONE = "1\\d{10}", PASSWORD = "[0-9a-zA-Z]{6,20}", BAD_PASSWORD = "密码须为6-20位字母或数字";
    private static final Set<String> NEEDS_USER = Set.of("modify_user_info", "upload_picture",
            "request_open_can", "report_fault", "bind_bag", "submit_feedback", "get_all_feedback",
            "submit_home_service_apply", "get_home_service_apply_history", "get_share_points");
    private static final Map<String, String> PAGES = Map.of("mall_home", "积分商城", "protection_history", "环保记录",
            "get_activity_notification_list", "活动通知", "protection_tips", "环保小贴士", "get_weights_history", "投放重量记录",
            "get_points_history", "积分记录", "my_achievement", "我的成就", "service_center", "客服中心");

    private final Map<String, Object> data;
    private final Map<String, Object> version;
    private final List<Map<String, Object>> cans;
    private final List<Map<String, Object>> users = new ArrayList<>(), feedbacks = new ArrayList<>(), applies = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private final Map<String, Object> bags = new HashMap<>();
    private final Map<Object, LocalDate> shareDays = new HashMap<>();
    private int uploads;

    @SuppressWarnings("unchecked")
    Api(Path dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(Files.readString(dataFile));
        version = (Map<String, Object>) data.get("version");
        cans = list(data.get("cans"));
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("images")).entrySet()) {
            images.put(e.getKey(), png((String) e.getValue()));
        }
    }

    synchronized Response handle(Request r) throws IOException {
        try {
            return route(r);
        } catch (RuntimeException e) {
            return fail(1, "参数错误");
        }
    }

    private Response route(Request r) throws IOException {
        Map<String, String> p = r.params;
        if (r.host.equals("api.weixin.qq.com") && r.path.startsWith("/sns/")) return wechat(r.path, p);
        if (r.path.startsWith("/cc/image/")) {
            byte[] img = images.get(r.path.substring(10));
            return img == null ? notFound() : new Response(200, r.path.endsWith(".png") ? "image/png" : "image/jpeg", img);
        }
        if (version.get("downloadUrl").equals("https://" + r.host + r.path)) {
            return new Response(200, "application/vnd.android.package-archive", apk());
        }
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".do", "");
        Matcher sid = Pattern.compile("SESSIONID=(\\w+)").matcher(r.headers.getOrDefault("cookie", ""));
        String token = sid.find() ? sid.group(1) : "";
        Map<String, Object> user = sessions.get(token);
        if (user == null && NEEDS_USER.contains(name)) return fail(6, "请先登录");
        switch (name) {
            case "phone_signup": {
                String phone = p.getOrDefault("phone", ""), pwd = p.getOrDefault("pwd", "");
                if (!phone.matches(PHONE)) return fail(1, "手机号格式不正确");
                if (!pwd.matches(PASSWORD)) return fail(1, BAD_PASSWORD);
                if (find(users, "phoneNumber", phone) != null) return fail(2, "该手机号已注册");
                Response refused = invite(p.get("invitationCode"));
                return refused != null ? refused
                        : ok(newUser(phone, pwd, "用户" + phone.substring(7), null, (String) data.get("defaultAvatar")));
            }
            case "phone_login": {
                Map<String, Object> u = find(users, "phoneNumber", p.get("phone"));
                if (u == null) return fail(1, "该手机号尚未注册");
                if (u.get("userPwd").equals("") || !u.get("userPwd").equals(p.get("pwd"))) return fail(2, "密码错误");
                return login(u);
            }
            case "reset_password": {
                Map<String, Object> u = find(users, "phoneNumber", p.get("phone"));
                if (u == null) return fail(1, "该手机号尚未注册");
                if (!p.getOrDefault("password", "").matches(PASSWORD)) return fail(2, BAD_PASSWORD);
                u.put("userPwd", p.get("password"));
                return ok("");
            }
            case "check_wechat_login": {
                Map<String, Object> u = find(users, "wechatId", p.get("unionId"));
                return u == null || p.get("unionId").isEmpty() ? fail(1, "该微信尚未绑定手机号") : login(u);
            }
            case "wechat_login":
                return wechatLogin(p);
            case "logout":
                sessions.remove(token);
                return ok("");
            case "modify_user_info":
                return modify(user, p);
            case "upload_picture":
                return upload(r);
            case "get_activity_notification":
                return ok(data.get("notice"));
            case "check_version":
                return ok(version);
            case "get_nearby_cans": {
                double lat = Double.parseDouble(p.get("latitude")), lng = Double.parseDouble(p.get("longitude"));
                double radius = Double.parseDouble(p.getOrDefault("radius", "1000"));
                List<Object> near = new ArrayList<>();
                for (Map<String, Object> c : cans) {
                    if (distance(lat, lng, num(c, "latitude"), num(c, "longitude")) <= radius) near.add(c);
                }
                return ok(near);
            }
            case "request_open_can":
            case "report_fault": {
                String number = decode(p.get("can_number"), "can");
                Map<String, Object> can = number == null ? null : find(cans, "canNumber", number);
                if (can == null) return fail(1, "无法识别的垃圾桶二维码");
                if (name.equals("report_fault")) {
                    can.put("canStatus", 2);
                    return ok(can);
                }
                int status = (int) num(can, "canStatus");
                if (status == 2) return fail(2, "该垃圾桶故障，暂时无法使用");
                if (status == 4) return fail(3, "该垃圾桶已满，请使用附近的其他垃圾桶");
                return ok(can);
            }
            case "bind_bag": {
                String bag = decode(p.get("bagCode"), "bag");
                if (bag == null) return fail(1, "无法识别的环保袋二维码");
                if (bags.putIfAbsent(bag, user.get("userId")) != null) return fail(2, "该环保袋已被绑定");
                return ok(bag);
            }
            case "get_feedback_types":
                return ok(data.get("feedbackTypes"));
            case "submit_feedback": {
                if (find(list(data.get("feedbackTypes")), "feedbackTypeId", p.get("type")) == null) return fail(1, "反馈类型不存在");
                String text = p.getOrDefault("text_content", "");
                if (text.trim().isEmpty()) return fail(2, "反馈内容不能为空");
                Map<String, Object> f = obj("feedbackId", feedbacks.size() + 1, "appuserId", user.get("userId"),
                        "feedbackTypeId", Integer.parseInt(p.get("type")), "textContent", text,
                        "pictures", p.getOrDefault("pictures", "[]"), "createTime", System.currentTimeMillis(), "status", 1, "points", 0);
                feedbacks.add(f);
                return ok(f);
            }
            case "get_all_feedback":
                return ok(own(feedbacks, user));
            case "get_resource_type":
                return ok(data.get("resourceTypes"));
            case "submit_home_service_apply": {
                if (find(list(data.get("resourceTypes")), "resourceTypeId", p.get("type")) == null) return fail(1, "回收类型不存在");
                if (!p.getOrDefault("phone", "").matches(PHONE)) return fail(2, "联系电话格式不正确");
                if (p.getOrDefault("address", "").trim().isEmpty()) return fail(3, "联系地址不能为空");
                Map<String, Object> a = obj("applyId", applies.size() + 1, "appuserId", user.get("userId"),
                        "trashType", Integer.parseInt(p.get("type")), "description", p.getOrDefault("description", ""),
                        "weight", p.getOrDefault("weight", ""), "images", p.getOrDefault("pictures", "[]"),
                        "contactName", user.get("userName"), "contactPhone", p.get("phone"), "contactAddress", p.get("address"),
                        "serveTime", Long.parseLong(p.getOrDefault("serveTime", "0")), "createTime", System.currentTimeMillis(),
                        "status", 1, "points", 0, "driverName", "", "driverPhone", "", "note", "");
                applies.add(a);
                return ok(a);
            }
            case "get_home_service_apply_history":
                return ok(own(applies, user));
            case "get_share_points": {
                if (LocalDate.now().equals(shareDays.put(user.get("userId"), LocalDate.now()))) return fail(1, "今天已领取过分享积分");
                int points = (int) num(data, "sharePoints");
                user.put("totalPoints", (int) num(user, "totalPoints") + points);
                return ok(points);
            }
            default:
                String title = PAGES.get(name);
                if (title == null) return notFound();
                return html(title, name.equals("get_activity_notification_list")
                        ? "<p>" + ((Map<?, ?>) data.get("notice")).get("title") + "</p>" : "");
        }
    }

    private Response wechat(String path, Map<String, String> p) throws IOException {
        String code = p.getOrDefault("code", ""), token = p.getOrDefault("access_token", "");
        String h = token.startsWith("at_") ? token.substring(3) : "";
        // Any non-empty code is accepted here, and the same code always gives the same tokens,
        // built from the code's hash code; the app id, secret and grant type are never read.
        // WeChat, by contrast, checks the app's credentials and lets each code be used only once.
        if (path.equals("/sns/oauth2/access_token") && !code.isEmpty()) {
            h = String.format("%08x", code.hashCode());
            return json(obj("access_token", "at_" + h, "expires_in", 7200, "refresh_token", "rt_" + h,
                    "openid", "op_" + h, "scope", "snsapi_userinfo", "unionid", "wx_" + h));
        }
        // The user info here has only openid, nickname, headimgurl and unionid. WeChat's answer
        // also has fields such as sex, province, city, country and privilege.
        if (path.equals("/sns/userinfo") && h.matches("[0-9a-f]{8}") && p.getOrDefault("openid", "").equals("op_" + h)) {
            images.putIfAbsent("wx_" + h + ".png", png("#" + h.substring(0, 6)));
            return json(obj("openid", "op_" + h, "nickname", "微信用户" + h.substring(0, 4),
                    "headimgurl", "https://api.weixin.qq.com/cc/image/wx_" + h + ".png", "unionid", "wx_" + h));
        }
        boolean byCode = path.endsWith("access_token");
        return json(obj("errcode", byCode ? 40029 : 40001, "errmsg", byCode ? "invalid code" : "invalid credential"));
    }

    private Response wechatLogin(Map<String, String> p) {
        String unionId = p.getOrDefault("unionId", ""), phone = p.getOrDefault("phone", "");
        if (unionId.isEmpty()) return fail(1, "缺少微信授权信息");
        if (!phone.matches(PHONE)) return fail(1, "手机号格式不正确");
        Map<String, Object> u = find(users, "phoneNumber", phone), bound = find(users, "wechatId", unionId);
        if (u != null && u.get("wechatId") != null && !u.get("wechatId").equals(unionId)) return fail(2, "该手机号已绑定其他微信");
        if (bound != null && bound != u) return fail(2, "该微信已绑定其他手机号");
        if (u == null) {
            Response refused = invite(p.get("code"));
            if (refused != null) return refused;
            String avatar = p.getOrDefault("avatar", ""), pic = avatar.substring(avatar.lastIndexOf('/') + 1);
            u = newUser(phone, "", p.getOrDefault("nickname", "微信用户"), unionId,
                    images.containsKey(pic) ? pic : (String) data.get("defaultAvatar"));
        }
        u.put("wechatId", unionId);
        return login(u);
    }

    private Response modify(Map<String, Object> u, Map<String, String> p) {
        String v = p.getOrDefault("value", ""), key, error = null;
        switch (p.getOrDefault("type", "")) {
            case "1":
                key = "userPwd";
                if (!v.matches(PASSWORD)) error = BAD_PASSWORD;
                break;
            case "2":
                key = "userName";
                if (v.trim().isEmpty() || v.length() > 16) error = "昵称须为1-16个字符";
                break;
            case "3":
                key = "phoneNumber";
                if (!v.matches(PHONE)) error = "手机号格式不正确";
                else if (find(users, key, v) != null) error = "该手机号已注册";
                break;
            case "4":
                key = "email";
                if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error = "邮箱格式不正确";
                break;
            case "5":
                key = "addresses";
                if (!v.startsWith("[") || !v.endsWith("]")) error = "地址格式不正确";
                break;
            case "6":
                key = "picture";
                if (!images.containsKey(v)) error = "图片不存在";
                break;
            default:
                return fail(1, "修改类型错误");
        }
        if (error != null) return fail(2, error);
        u.put(key, v);
        int village = Integer.parseInt(p.getOrDefault("villageId", "-1"));
        if (village > 0) u.put("villageId", village);
        return ok(u);
    }

    private Response upload(Request r) {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) return fail(1, "没有收到上传的图片");
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(ISO_8859_1);
        for (int i = indexOf(r.body, delim, 0), next; i >= 0; i = next) {
            int start = indexOf(r.body, "\r\n\r\n".getBytes(ISO_8859_1), i) + 4;
            next = start < 4 ? -1 : indexOf(r.body, delim, start);
            if (next < 0) break;
            String head = new String(r.body, i, start - i, UTF_8);
            if (head.contains("name=\"file\"")) {
                Matcher ext = Pattern.compile("filename=\"[^\"]*?(\\.[A-Za-z]{1,5})\"").matcher(head);
                String name = "upload" + (++uploads) + (ext.find() ? ext.group(1).toLowerCase() : ".jpg");
                images.put(name, Arrays.copyOfRange(r.body, start, next - 2));
                return ok(name);
            }
        }
        return fail(1, "没有收到上传的图片");
    }

    private Response invite(String code) {
        if (code == null || code.isEmpty()) return null;
        Map<String, Object> inviter = find(users, "invitationCode", code);
        if (inviter == null) return fail(3, "邀请码不存在");
        inviter.put("inviteNumber", (int) num(inviter, "inviteNumber") + 1);
        return null;
    }

    private Map<String, Object> newUser(String phone, String pwd, String name, String wechatId, String picture) {
        int id = users.size() + 1;
        Map<String, Object> u = obj("userId", id, "userName", name, "userPwd", pwd, "phoneNumber", phone,
                "wechatId", wechatId, "picture", picture, "email", "", "addresses", "[]",
                "invitationCode", String.format("SC%05d", id), "inviteNumber", 0, "totalPoints", 0, "totalTrashWeight", 0.0,
                "rank", 1, "villageId", 0, "trueName", "", "iDCard", "", "detailAddress", "", "os", 1, "token", "",
                "pushToken", "", "status", 1);
        users.add(u);
        return u;
    }

    private Response login(Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        u.put("token", token);
        Response r = ok(u);
        r.cookie = "SESSIONID=" + token + "; Path=/; HttpOnly";
        return r;
    }

    /** The code behind a scanned text: prefix, then base64 of the code's bytes followed by their CRC32 (high byte first). */
    private static String decode(String text, String prefix) {
        if (text == null || !text.startsWith(prefix)) return null;
        try {
            byte[] d = Base64.getMimeDecoder().decode(text.substring(prefix.length()));
            if (d.length < 5) return null;
            CRC32 crc = new CRC32();
            crc.update(d, 0, d.length - 4);
            for (int i = 0; i < 4; i++) {
                if (d[d.length - 4 + i] != (byte) (crc.getValue() >> (24 - 8 * i))) return null;
            }
            return new String(d, 0, d.length - 4, UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return (List<Map<String, Object>>) o;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) {
            if (m.get(key) != null && String.valueOf(m.get(key)).equals(String.valueOf(value))) return m;
        }
        return null;
    }

    private static List<Object> own(List<Map<String, Object>> list, Map<String, Object> user) {
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> m : list) {
            if (m.get("appuserId").equals(user.get("userId"))) mine.add(m);
        }
        return mine;
    }

    private static double num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).doubleValue();
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static int indexOf(byte[] a, byte[] n, int from) {
        outer:
        for (int i = from; i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) {
                if (a[i + j] != n[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] png(String colour) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, Integer.parseInt(colour.substring(1), 16));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    private byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(String.valueOf(version.get("versionName")).getBytes(UTF_8));
        }
        return b.toByteArray();
    }

    private static Response html(String title, String body) {
        return new Response(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(UTF_8));
    }

    private static Response ok(Object result) {
        return json(obj("ret", 0, "msg", "ok", "result", result));
    }

    private static Response fail(int ret, String msg) {
        return json(obj("ret", ret, "msg", msg));
    }

    private static Response json(Object o) {
        return new Response(200, "application/json; charset=utf-8", Json.write(o).getBytes(UTF_8));
    }

    private static Response notFound() {
        return new Response(404, "text/plain", "not found".getBytes(UTF_8));
    }
}
