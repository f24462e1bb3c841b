// Stand-in for the app's backend: in-memory data, seed loading and the views shared by the handlers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the backend's records in in-memory maps keyed by id, filled at construction from seed.json
 * on the class path, with every "{base}" in its text replaced by the given base before parsing.
 * Construction also renders a 16x16 single-colour PNG for each listed image key and each bank, and
 * turns each seeded user into a user record plus an optional saved address. Handlers share ids
 * from id() (seconds, a counter wrapped to 16 bits, then 48 random bits, all in hex) and sessions
 * that are dropped only when read after their exp second. Balances change only through credit(),
 * which refuses any result below zero, and ratings are kept as per-star counts in $rc, from which
 * rate() recomputes the mean and shares. Failures are ApiError values carrying either the 400-409
 * codes or the 1001-1006 codes declared at the top.
 */
final class Store {
    static final long USER_TTL = 7 * 86400L, GUEST_TTL = 30 * 86400L;
    static final int BAD = 400, AUTH = 401, FORBIDDEN = 403, MISSING = 404, STATE = 409,
            SMS_WRONG = 1001, PASS_WRONG = 1002, PASS_UNSET = 1003, NO_BALANCE = 1004, UNPAID = 1005, SLOT_TAKEN = 1006;

    final String base;
    final JsonObject seed, config;
    final Map<String, JsonObject> sessions = new HashMap<>(), sms = new HashMap<>(), verifs = new HashMap<>(), uptokens = new HashMap<>(),
            users = new LinkedHashMap<>(), guests = new LinkedHashMap<>(), addresses = new LinkedHashMap<>(), services = new LinkedHashMap<>(),
            orders = new LinkedHashMap<>(), tasks = new LinkedHashMap<>(), payouts = new HashMap<>(), payments = new HashMap<>(),
            charges = new HashMap<>(), tpls = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(), comments = new LinkedHashMap<>(),
            certs = new LinkedHashMap<>(), cards = new LinkedHashMap<>(), bcids = new HashMap<>(), txns = new LinkedHashMap<>();
    final Map<String, LinkedHashSet<String>> collSvc = new HashMap<>(), collUsr = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Set<String> privateImages = new HashSet<>();
    final List<JsonObject> reports = new ArrayList<>(), complaints = new ArrayList<>(), actions = new ArrayList<>();
    final SecureRandom rnd = new SecureRandom();
    private int seq;

    Store(String base) {
        this.base = base;
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            seed = J.G.fromJson(new String(buf.toByteArray(), StandardCharsets.UTF_8).replace("{base}", base), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config = J.obj(seed, "config");
        config.addProperty("updatedAt", now());
        for (String key : J.strs(J.arr(seed, "images"))) images.put(key, png(key));
        for (JsonObject bank : J.objs(J.arr(seed, "banks"))) images.put("banks/" + J.s(bank, "bank") + ".png", png(J.s(bank, "bank")));
        for (JsonObject su : J.objs(J.arr(seed, "users"))) {
            JsonObject u = newUser(J.s(su, "mobile"), J.s(su, "uid"));
            u.add("profile", J.obj(su, "profile").deepCopy());
            u.addProperty("enrolled", J.i(su, "enrolled"));
            if (su.has("realname")) {
                J.put(u, "realname", J.s(su, "realname"));
                J.put(u, "cardno", J.s(su, "cardno"));
                J.put(u, "$idf", "seed");
                J.put(u, "$idb", "seed");
            }
            JsonObject a = J.obj(su, "address");
            if (a != null) {
                JsonObject addr = a.deepCopy();
                addr.add("geo", J.o("coordinates", addr.get("geo")));
                saveAddress(J.s(u, "uid"), addr);
            }
        }
    }

    // ---- ids, time ----
    String id() {
        return String.format("%08x%04x%012x", now() / 1000, ++seq & 0xffff, rnd.nextLong() & 0xffffffffffffL);
    }

    String token() {
        return String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static long sec() {
        return now() / 1000;
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static ApiError err(int code, String msg) {
        return new ApiError(code, msg);
    }

    static JsonObject found(Map<String, JsonObject> m, String id, String what) {
        JsonObject o = id == null ? null : m.get(id);
        if (o == null) throw err(MISSING, what + "不存在");
        return o;
    }

    // ---- sessions ----
    String newSession(String uid, String gid, long ttl) {
        String t = token();
        sessions.put(t, J.o("token", t, "uid", uid, "gid", gid, "exp", sec() + ttl));
        return t;
    }

    JsonObject session(String token) {
        JsonObject s = token == null ? null : sessions.get(token);
        if (s != null && J.l(s, "exp") < sec()) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    // ---- users ----
    JsonObject newUser(String mobile, String uid) {
        if (uid == null) uid = id();
        JsonObject u = J.o("uid", uid, "mobile", mobile, "createdAt", now(), "updatedAt", now(), "profile", new JsonObject(),
                "enrolled", 0, "visit", 0, "$bal", 0, "$rc", J.a(java.util.Arrays.asList(0, 0, 0, 0, 0, 0)), "rating", 0, "ratings", noRatings(), "commentCt", 0);
        users.put(uid, u);
        return u;
    }

    JsonObject byMobile(String mobile) {
        for (JsonObject u : users.values()) if (mobile.equals(J.s(u, "mobile"))) return u;
        return null;
    }

    JsonObject user(String uid) {
        return found(users, uid, "用户");
    }

    JsonObject profile(JsonObject u) {
        JsonObject p = J.pub(J.obj(u, "profile"));
        p.addProperty("uid", J.s(u, "uid"));
        p.addProperty("phone", J.s(u, "mobile"));
        return p;
    }

    String nick(JsonObject u) {
        return J.s(J.obj(u, "profile"), "nickname", "用户" + J.s(u, "mobile").substring(7));
    }

    JsonObject account(JsonObject u) {
        int en = J.i(u, "enrolled");
        return J.o("uid", J.s(u, "uid"), "mobile", J.s(u, "mobile"), "status", 1, "roles", en == 1 ? new int[]{1, 2} : new int[]{1},
                "createdAt", J.s(u, "createdAt"), "updatedAt", J.s(u, "updatedAt"), "visit", J.i(u, "visit"), "acct", "", "exp", "", "edu", "",
                "sets", J.o("_phone", 1, "_addr", 1, "imn", J.s(u, "uid"), "lg", "zh"), "profile", profile(u));
    }

    /** The short user info that tasks and orders carry (pinfo/ainfo). */
    JsonObject brief(String uid) {
        JsonObject u = users.get(uid);
        if (u == null) return null;
        JsonObject p = J.obj(u, "profile");
        return J.o("nickname", nick(u), "avatar", J.s(p, "avatar"), "gender", J.i(p, "gender"), "phone", J.s(u, "mobile"),
                "company", J.s(p, "company"), "region", J.obj(p, "region"));
    }

    /** 0 none, 1 number only, 2 number and one photo, 5 number and both photos. */
    int idVerified(JsonObject u) {
        if (J.s(u, "cardno") == null) return 0;
        int photos = (u.has("$idf") ? 1 : 0) + (u.has("$idb") ? 1 : 0);
        return photos == 2 ? 5 : 1 + photos;
    }

    /** The verification codes the screens read: "ID" real name with both photos, "CO" an approved certificate. */
    JsonArray verifIcons(JsonObject u) {
        List<String> l = new ArrayList<>();
        if (idVerified(u) == 5) l.add("ID");
        for (JsonObject c : certs.values())
            if (J.s(u, "uid").equals(J.s(c, "uid")) && J.i(c, "status") == 2) {
                l.add("CO");
                break;
            }
        return J.a(l);
    }

    static JsonObject noRatings() {
        return J.o("1", 0, "2", 0, "3", 0, "4", 0, "5", 0);
    }

    /** Adds one rating of 1..5 to a user or service: commentCt, rating (mean) and ratings (share per star). */
    void rate(JsonObject target, int stars) {
        JsonArray rc = J.arr(target, "$rc");
        rc.set(stars, J.G.toJsonTree(rc.get(stars).getAsInt() + 1));
        int n = 0, sum = 0;
        for (int i = 1; i <= 5; i++) {
            n += rc.get(i).getAsInt();
            sum += i * rc.get(i).getAsInt();
        }
        JsonObject shares = new JsonObject();
        for (int i = 1; i <= 5; i++) shares.addProperty("" + i, Math.round(rc.get(i).getAsInt() * 100f / n) / 100f);
        target.addProperty("commentCt", n);
        target.addProperty("rating", Math.round(sum * 10f / n) / 10f);
        target.add("ratings", shares);
    }

    /** Newest first: comments on a service (sid) or received by a supplier (suid). */
    List<JsonObject> commentsOf(String key, String id) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : comments.values()) if (id.equals(J.s(c, key))) l.add(commentView(c));
        l.sort((a, b) -> Long.compare(J.l(b, "createdAt"), J.l(a, "createdAt")));
        return l;
    }

    JsonObject commentView(JsonObject c) {
        JsonObject u = users.get(J.s(c, "uid"));
        boolean anon = J.i(c, "_anon") == 1 || u == null;
        return J.o("uinfo", J.o("name", anon ? "匿名用户" : nick(u), "avatar", anon ? null : J.s(J.obj(u, "profile"), "avatar")),
                "rating", J.d(c, "rating"), "content", J.s(c, "content"), "subject", J.s(c, "subject"), "createdAt", J.l(c, "createdAt"));
    }

    // ---- money ----
    long balance(String uid) {
        return J.l(user(uid), "$bal");
    }

    void credit(String uid, long delta) {
        JsonObject u = user(uid);
        if (J.l(u, "$bal") + delta < 0) throw err(NO_BALANCE, "余额不足");
        u.addProperty("$bal", J.l(u, "$bal") + delta);
    }

    /** One row of the wallet's transaction list; type 1 top-up, 2 withdrawal, 3 refund, 4 online payment, 5 transfer, 6 deduction. */
    JsonObject txn(String uid, int type, boolean income, long amount, String mode, String title, String img, String payer, String payee, long fee) {
        String id = id();
        JsonObject t = J.o("id", id, "no", "T" + id.substring(0, 16).toUpperCase(), "uid", uid, "type", type, "income", income ? 1 : 0,
                "status", 2, "amount", amount, "handlingFee", fee, "discountFee", 0, "mode", mode, "title", title, "img", img,
                "payerId", payer, "payeeId", payee, "createdAt", now(), "updatedAt", now());
        txns.put(id, t);
        return t;
    }

    void checkPass(JsonObject u, String pass) {
        String stored = J.s(u, "$pass");
        if (stored == null) throw err(PASS_UNSET, "请先设置支付密码");
        if (pass == null || !stored.equals(pass)) throw err(PASS_WRONG, "支付密码错误");
    }

    // ---- addresses, regions, distance ----
    JsonObject saveAddress(String owner, JsonObject body) {
        JsonObject a = J.pick(body, "province", "city", "district", "street", "details", "building", "tag", "name", "gender", "phone", "geo");
        String aid = id();
        a.addProperty("aid", aid);
        a.addProperty("uid", owner);
        a.addProperty("ccode", ccodeOf(J.s(a, "city")));
        a.addProperty("updatedAt", now());
        addresses.put(aid, a);
        return a;
    }

    String ccodeOf(String city) {
        if (city == null) return null;
        for (JsonObject r : J.objs(J.arr(config, "regions")))
            for (JsonObject c : J.objs(J.arr(r, "cities"))) {
                String n = J.s(c, "name");
                if (n.equals(city) || n.startsWith(city) || city.startsWith(n)) return J.s(c, "ccode");
            }
        return null;
    }

    boolean regionExists(String pcode, String ccode) {
        for (JsonObject r : J.objs(J.arr(config, "regions")))
            if (J.s(r, "pcode").equals(pcode)) {
                if (ccode == null) return true;
                for (JsonObject c : J.objs(J.arr(r, "cities"))) if (J.s(c, "ccode").equals(ccode)) return true;
            }
        return false;
    }

    /** [lng, lat] from {coordinates:[..]}, a bare [..] or "lng,lat"; null when absent. */
    static double[] geo(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) return geo(e.getAsJsonObject().get("coordinates"));
        if (e.isJsonArray() && e.getAsJsonArray().size() == 2)
            return new double[]{e.getAsJsonArray().get(0).getAsDouble(), e.getAsJsonArray().get(1).getAsDouble()};
        if (e.isJsonPrimitive()) {
            String[] p = e.getAsString().split(",");
            try {
                return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
            } catch (NumberFormatException x) {
                return null;
            }
        }
        return null;
    }

    static double km(double[] a, double[] b) {
        double r = Math.PI / 180, dLat = (b[1] - a[1]) * r, dLng = (b[0] - a[0]) * r;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(a[1] * r) * Math.cos(b[1] * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Whether a place (geo, ccode) lies in a service's area: 1 all China, 2 its city, 3/4/5 within 10/5/3 km. */
    boolean inArea(JsonObject svc, double[] g, String ccode) {
        int area = J.i(svc, "area");
        if (area == 1) return true;
        if (area == 2) return ccode != null && ccode.equals(J.s(svc, "ccode"));
        double[] sg = geo(svc.get("$geo"));
        return sg != null && g != null && km(sg, g) <= (area == 3 ? 10 : area == 4 ? 5 : 3);
    }

    // ---- images ----
    static byte[] png(String key) {
        BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) im.setRGB(x, y, key.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static Set<String> set(Map<String, LinkedHashSet<String>> m, String k) {
        LinkedHashSet<String> s = m.get(k);
        if (s == null) m.put(k, s = new LinkedHashSet<>());
        return s;
    }
}
