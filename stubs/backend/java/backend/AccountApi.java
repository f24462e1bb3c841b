// Stand-in for the app's backend: SMS codes, sign-in, guests, accounts, users, addresses, collections and uploads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.ANY;
import static backend.Backend.PUB;
import static backend.Backend.USER;
import static backend.Store.BAD;
import static backend.Store.FORBIDDEN;
import static backend.Store.err;

final class AccountApi {
    private final Store st;

    AccountApi(Backend b) {
        st = b.st;
        b.on("GET", "sms/code", PUB, this::smsCode);
        b.on("POST", "sms/verifications", USER, r -> {
            JsonObject u = st.user(r.uid());
            if (!r.need("mobile").equals(J.s(u, "mobile"))) throw err(FORBIDDEN, "手机号与当前账号不一致");
            checkSms(r.need("mobile"), r.need("smscode"));
            return J.o("verif", verif(J.s(u, "uid")));
        });
        b.on("POST", "sign", PUB, this::sign);
        b.on("PATCH", "sign", USER, r -> {
            st.sessions.remove(J.s(r.ses, "token"));
            return login(st.user(r.uid()), false);
        });
        b.on("GET", "signout", ANY, r -> {
            st.sessions.remove(J.s(r.ses, "token"));
            return null;
        });
        b.on("POST", "guests", PUB, r -> {
            String gid = st.id();
            JsonObject device = J.obj(r.body, "device");
            String inst = r.s("installationId") != null ? r.s("installationId") : J.s(device, "installationId");
            st.guests.put(gid, J.o("gid", gid, "device", device, "installationId", inst, "createdAt", Store.now()));
            String token = st.newSession(null, gid, Store.GUEST_TTL);
            return J.o("token", token, "gid", gid, "exp", "" + J.l(st.sessions.get(token), "exp"));
        });
        b.on("PATCH", "installations", ANY, r -> {
            String id = r.need("installationId");
            String uid = r.viewer();
            J.put(uid != null ? st.user(uid) : st.guests.get(J.s(r.ses, "gid")), "installationId", id);
            return null;
        });
        b.on("GET", "account", USER, r -> st.account(st.user(r.uid())));
        b.on("PATCH", "account/profile", USER, this::profile);
        b.on("GET", "users/{uid}", ANY, r -> userView(st.user(r.p.get("uid")), r.viewer()));
        b.on("GET", "uptoken", USER, r -> {
            // Unlike a real Qiniu upload token, whose middle part is a URL-safe Base64 HMAC-SHA1
            // of the encoded put policy under the secret key, this middle part is st.token() and
            // is not derived from the policy, so a check of the signature against the policy would
            // fail.
            long exp = Store.sec() + 3600;
            // Qiniu's shape, which its SDK checks before it sends: access key, signature, url-safe base64 of the put policy
            String t = "local:" + st.token() + ":" + java.util.Base64.getUrlEncoder().encodeToString(
                    J.G.toJson(J.o("scope", "jike", "deadline", exp)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            st.uptokens.put(t, J.o("uid", r.uid(), "privacy", "1".equals(r.q("privacy")) ? 1 : 0, "exp", exp));
            return J.o("uptoken", t, "exp", exp);
        });
        // addresses: guests keep their own too
        b.on("GET", "account/addresses", ANY, this::addresses);
        b.on("POST", "account/addresses", ANY, r -> st.saveAddress(r.owner(), checkAddress(r.body, true)));
        b.on("PATCH", "account/addresses/{aid}", ANY, r -> {
            JsonObject a = ownAddress(r);
            JsonObject ch = checkAddress(r.body, false);
            for (Map.Entry<String, JsonElement> e : ch.entrySet()) a.add(e.getKey(), e.getValue());
            a.addProperty("ccode", st.ccodeOf(J.s(a, "city")));
            a.addProperty("updatedAt", Store.now());
            return a;
        });
        b.on("DELETE", "account/addresses/{aid}", ANY, r -> {
            st.addresses.remove(J.s(ownAddress(r), "aid"));
            return null;
        });
        // collections
        b.on("GET", "collections/services", USER, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String sid : Store.set(st.collSvc, r.uid())) {
                JsonObject s = st.services.get(sid);
                if (s == null) continue; // deleted by its supplier: nothing left to show
                l.add(0, J.o("sid", sid, "uid", J.s(s, "uid"), "name", J.s(s, "name"), "thumb", ServiceApi.thumb(s), "unit", J.s(s, "unit"), "price", J.l(s, "price"),
                        "dp", J.i(s, "status") == 2 ? 1 : 0, "mode", J.arr(s, "mode"), "time", J.obj(s, "time"), "_inv", J.i(s, "status") == 2 ? 0 : 1));
            }
            return J.o("list", J.a(J.page(l, r)));
        });
        b.on("POST", "collections/services", USER, r -> {
            JsonObject s = Store.found(st.services, r.need("sid"), "服务");
            if (Store.set(st.collSvc, r.uid()).add(J.s(s, "sid"))) s.addProperty("$coll", J.l(s, "$coll") + 1);
            return null;
        });
        b.on("DELETE", "collections/services/{sid}", USER, r -> {
            JsonObject s = st.services.get(r.p.get("sid"));
            if (Store.set(st.collSvc, r.uid()).remove(r.p.get("sid")) && s != null) s.addProperty("$coll", J.l(s, "$coll") - 1);
            return null;
        });
        b.on("GET", "collections/users", USER, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String suid : Store.set(st.collUsr, r.uid())) {
                JsonObject u = st.users.get(suid);
                if (u == null) {
                    l.add(0, J.o("uid", suid, "_inv", 1));
                    continue;
                }
                JsonObject p = J.obj(u, "profile");
                List<String> thumbs = new ArrayList<>();
                for (JsonObject s : st.services.values())
                    if (suid.equals(J.s(s, "uid")) && J.arr(s, "imgs").size() > 0) thumbs.add(J.arr(s, "imgs").get(0).getAsString());
                l.add(0, J.o("uid", suid, "nickname", st.nick(u), "avatar", J.s(p, "avatar"), "title", J.s(p, "title"), "company", J.s(p, "company"),
                        "rating", J.d(u, "rating"), "phone", J.s(u, "mobile"), "_call", 1, "_msg", 1, "_inv", J.i(u, "enrolled") == 1 ? 0 : 1,
                        "services", J.G.toJson(thumbs)));
            }
            return J.o("list", J.a(J.page(l, r)));
        });
        b.on("POST", "collections/users", USER, r -> {
            String suid = J.s(st.user(r.need("suid")), "uid");
            if (suid.equals(r.uid())) throw err(BAD, "不能收藏自己");
            Store.set(st.collUsr, r.uid()).add(suid);
            return null;
        });
        b.on("DELETE", "collections/users/{uid}", USER, r -> {
            Store.set(st.collUsr, r.uid()).remove(r.p.get("uid"));
            return null;
        });
    }

    // ---- SMS ----
    private Object smsCode(Req r) {
        String mobile = mobile(r.need("mobile")), type = r.need("type");
        if (!type.matches("sign|setpp|addr")) throw err(BAD, "验证码类型错误");
        String code = String.format("%06d", st.rnd.nextInt(1000000));
        st.sms.put(mobile, J.o("code", code, "type", type, "exp", Store.now() + 10 * 60_000L, "used", false));
        System.out.println("[sms stand-in] to " + mobile + " (" + type + "): " + code);
        return J.o("_new", st.byMobile(mobile) == null ? 1 : 0);
    }

    static String mobile(String m) {
        if (!m.matches("^1\\d{10}$")) throw err(BAD, "手机号格式不正确");
        return m;
    }

    void checkSms(String mobile, String code) {
        JsonObject s = st.sms.get(mobile);
        if (s == null || s.get("used").getAsBoolean() || J.l(s, "exp") < Store.now() || !J.s(s, "code").equals(code))
            throw err(Store.SMS_WRONG, "验证码错误或已过期");
        s.addProperty("used", true);
    }

    String verif(String uid) {
        String v = st.token();
        st.verifs.put(v, J.o("uid", uid, "exp", Store.now() + 10 * 60_000L));
        return v;
    }

    /** Consumes a one-time verif issued to uid. */
    void useVerif(String v, String uid) {
        JsonObject o = v == null ? null : st.verifs.remove(v);
        if (o == null || !uid.equals(J.s(o, "uid")) || J.l(o, "exp") < Store.now()) throw err(FORBIDDEN, "验证已失效，请重新验证");
    }

    // ---- sign-in ----
    private Object sign(Req r) {
        String mobile = mobile(r.need("mobile"));
        checkSms(mobile, r.need("smscode"));
        JsonObject u = st.byMobile(mobile);
        boolean created = u == null;
        if (created) u = st.newUser(mobile, null);
        String gid = r.ses == null ? null : J.s(r.ses, "gid");
        if (gid != null && J.i(J.obj(r.body, "extras"), "addr") == 1) // the guest's addresses move to the account
            for (JsonObject a : st.addresses.values()) if (gid.equals(J.s(a, "uid"))) a.addProperty("uid", J.s(u, "uid"));
        if (r.ses != null) st.sessions.remove(J.s(r.ses, "token"));
        return login(u, created);
    }

    private JsonObject login(JsonObject u, boolean created) {
        String token = st.newSession(J.s(u, "uid"), null, Store.USER_TTL);
        u.addProperty("visit", J.i(u, "visit") + 1);
        return J.o("token", token, "uid", J.s(u, "uid"), "exp", "" + J.l(st.sessions.get(token), "exp"), "_new", created ? "1" : "0",
                "_filled", J.s(J.obj(u, "profile"), "nickname") != null ? "1" : "0");
    }

    private Object profile(Req r) {
        JsonObject u = st.user(r.uid()), p = J.obj(u, "profile");
        for (String k : new String[]{"nickname", "avatar", "intro", "company", "title", "cover"}) {
            String v = J.s(r.body, k);
            if (v == null) continue;
            if (k.equals("nickname") && (v.trim().isEmpty() || v.length() > 20)) throw err(BAD, "昵称须为1到20个字");
            p.addProperty(k, v.trim());
        }
        if (r.body.has("gender")) {
            int g = J.i(r.body, "gender");
            if (g != 1 && g != 2) throw err(BAD, "性别参数错误");
            p.addProperty("gender", g);
        }
        String birth = J.s(r.body, "birth");
        if (birth != null) {
            if (!birth.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw err(BAD, "生日格式错误");
            p.addProperty("birth", birth);
        }
        JsonObject region = J.obj(r.body, "region");
        if (region != null && J.s(region, "pcode") != null) { // the edit screen sends an empty region when none is picked
            if (!st.regionExists(J.s(region, "pcode"), J.s(region, "ccode"))) throw err(BAD, "地区不存在");
            p.add("region", J.pick(region, "pcode", "ccode"));
        }
        u.addProperty("updatedAt", Store.now());
        return st.account(u);
    }

    JsonObject userView(JsonObject u, String viewer) {
        String uid = J.s(u, "uid");
        List<JsonObject> cs = st.commentsOf("suid", uid);
        return J.o("uid", uid, "profile", st.profile(u), "phone", J.s(u, "mobile"), "_call", 1, "_msg", 1,
                "collected", viewer != null && Store.set(st.collUsr, viewer).contains(uid) ? 1 : 0, "verifs", st.verifIcons(u),
                "rating", J.d(u, "rating"), "ratings", J.obj(u, "ratings"), "commentCt", J.i(u, "commentCt"),
                "comments", J.a(cs.subList(0, Math.min(2, cs.size()))), "acct", "", "exp", "", "edu", "");
    }

    // ---- addresses ----
    private Object addresses(Req r) {
        String owner = r.owner(), sid = r.q("sid");
        JsonObject svc = sid == null ? null : Store.found(st.services, sid, "服务");
        List<JsonObject> l = new ArrayList<>();
        long uat = 0;
        for (JsonObject a : st.addresses.values()) {
            if (!owner.equals(J.s(a, "uid"))) continue;
            if (svc != null && !st.inArea(svc, Store.geo(a.get("geo")), J.s(a, "ccode"))) continue;
            l.add(0, a);
            uat = Math.max(uat, J.l(a, "updatedAt"));
        }
        return J.o("updatedAt", uat, "list", J.a(l));
    }

    private JsonObject checkAddress(JsonObject body, boolean create) {
        JsonObject a = J.pick(body, "province", "city", "district", "street", "details", "building", "tag", "name", "gender", "phone", "geo");
        if (create) for (String k : new String[]{"province", "city", "details", "name", "phone"})
            if (J.s(a, k) == null || J.s(a, k).trim().isEmpty()) throw err(BAD, "请填写完整的地址信息 (" + k + ")");
        if (a.has("phone") && !J.s(a, "phone").matches("^1\\d{10}$")) throw err(BAD, "联系电话格式不正确");
        if (a.has("geo") && Store.geo(a.get("geo")) == null) throw err(BAD, "坐标格式错误");
        if (a.has("geo")) a.add("geo", J.o("coordinates", J.a(java.util.Arrays.asList(Store.geo(a.get("geo"))[0], Store.geo(a.get("geo"))[1]))));
        return a;
    }

    private JsonObject ownAddress(Req r) {
        JsonObject a = Store.found(st.addresses, r.p.get("aid"), "地址");
        if (!r.owner().equals(J.s(a, "uid"))) throw err(FORBIDDEN, "无权操作该地址");
        return a;
    }

    // ---- uploads: the key names what the image belongs to ----
    void attach(String uid, String key, String xType, String xId) {
        String[] seg = key.split("/");
        String kind = xType != null ? xType : seg[0];
        String[] f = seg[seg.length - 1].split("\\.");
        JsonObject u = st.users.get(uid);
        if (u == null) return;
        if (kind.equals("avatar") || kind.equals("avatars")) J.obj(u, "profile").addProperty("avatar", key);
        else if (kind.startsWith("idcard")) u.addProperty(kind.equals("idcard_b") || key.contains(".back.") ? "$idb" : "$idf", key);
        else if (kind.startsWith("service")) {
            JsonObject s = st.services.get(xId != null ? xId : f.length > 1 ? f[1] : "");
            if (s != null && uid.equals(J.s(s, "uid"))) {
                J.arr(s, "imgs").add(key);
                s.addProperty("status", 2);
            }
        } else if (kind.startsWith("task")) {
            JsonObject t = st.tasks.get(xId != null ? xId : f.length > 1 ? f[1] : "");
            if (t != null && uid.equals(J.s(t, "puid"))) {
                JsonArray imgs = J.arr(t, "imgs");
                imgs.add(key);
                t.add("imgs", imgs);
            }
        } else if (kind.startsWith("cert")) {
            JsonObject c = st.certs.get(xId != null ? xId : f[0]);
            if (c != null && uid.equals(J.s(c, "uid"))) {
                c.addProperty("img", key);
                c.addProperty("status", J.s(c, "no", "").trim().isEmpty() ? 3 : 2); // review: approved with a number, else rejected
            }
        }
    }
}
