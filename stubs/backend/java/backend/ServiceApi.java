// Stand-in for the app's backend: config, services and time slots, seek and quick order, coupons, comments, hub, business side, reasons and reports.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.ANY;
import static backend.Backend.PUB;
import static backend.Backend.USER;
import static backend.Store.BAD;
import static backend.Store.FORBIDDEN;
import static backend.Store.STATE;
import static backend.Store.err;

final class ServiceApi {
    private static final long HALF = 30 * 60_000L, DAY = 86_400_000L;
    private static final int[] ACTIVE = {2, 3, 7, 8};
    private final Store st;
    private final Backend b;
    private final Map<String, Integer> turns = new HashMap<>();

    ServiceApi(Backend b) {
        this.b = b;
        st = b.st;
        seed();
        b.on("GET", "init", PUB, r -> {
            long uat = J.num(r.q("uat"), 0);
            if (uat >= J.l(st.config, "updatedAt")) return J.o("updatedAt", J.l(st.config, "updatedAt"));
            return st.config;
        });
        // services
        b.on("GET", "services", USER, r -> J.o("list", J.a(views(r.uid(), r, true))));
        b.on("GET", "users/{uid}/services", ANY, r -> J.o("list", J.a(views(J.s(st.user(r.p.get("uid")), "uid"), r, false))));
        b.on("POST", "services", USER, r -> {
            JsonObject u = st.user(r.uid());
            if (J.i(u, "enrolled") != 1) throw err(FORBIDDEN, "请先开通业务");
            String sid = st.id();
            JsonObject s = J.o("sid", sid, "uid", r.uid(), "status", 2, "imgs", new JsonArray(), "skus", new JsonArray(), "createdAt", Store.now(),
                    "$rc", J.a(java.util.Arrays.asList(0, 0, 0, 0, 0, 0)), "rating", 0, "ratings", Store.noRatings(), "commentCt", 0, "dur", 60);
            apply(s, r.body, true);
            st.services.put(sid, s);
            return view(s, r, false);
        });
        b.on("GET", "services/{sid}", ANY, r -> {
            JsonObject s = Store.found(st.services, r.p.get("sid"), "服务");
            boolean own = J.s(s, "uid").equals(r.viewer());
            if (J.i(s, "status") != 2 && !own) throw err(Store.MISSING, "服务已下线");
            if (!"1".equals(r.q("edit"))) s.addProperty("$visit", J.l(s, "$visit") + 1);
            return view(s, r, false);
        });
        b.on("PATCH", "services/{sid}", USER, r -> {
            JsonObject s = own(r);
            apply(s, r.body, false);
            return view(s, r, false);
        });
        b.on("DELETE", "services/{sid}", USER, r -> {
            st.services.remove(J.s(own(r), "sid"));
            return null;
        });
        b.on("GET", "services/{sid}/timeslots", ANY, r -> {
            JsonObject s = Store.found(st.services, r.p.get("sid"), "服务");
            List<JsonObject> days = new ArrayList<>();
            for (int d = 0; d < 7; d++) {
                long start = midnight(Store.now()) + d * DAY;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 48; i++) sb.append(free(s, (start + i * HALF) / 1000, null) ? '1' : '0');
                days.add(J.o("date", Store.day(start), "timeslot", sb.toString()));
            }
            return J.o("list", J.a(days));
        });
        b.on("GET", "services/{sid}/comments", ANY, r -> J.o("list", J.a(J.page(st.commentsOf("sid", r.p.get("sid")), r))));
        b.on("GET", "users/{uid}/comments", ANY, r -> J.o("list", J.a(J.page(st.commentsOf("suid", r.p.get("uid")), r))));
        // seek and quick order
        b.on("GET", "seek", ANY, this::seek);
        b.on("GET", "seek/indexes", ANY, r -> {
            JsonObject idx = J.obj(st.seed, "seekIndex").deepCopy();
            for (JsonObject i : J.objs(J.arr(idx, "indexes"))) i.addProperty("updateAt", J.l(st.config, "updatedAt"));
            return idx;
        });
        b.on("GET", "seek/hints", ANY, r -> {
            String q = r.q("q") == null ? "" : r.q("q").trim();
            Set<String> texts = new LinkedHashSet<>();
            for (JsonObject i : J.objs(J.arr(J.obj(st.seed, "seekIndex"), "indexes")))
                for (JsonObject t : J.objs(J.arr(i, "tags"))) if (!q.isEmpty() && J.s(t, "text").contains(q)) texts.add(J.s(t, "text"));
            for (JsonObject s : st.services.values())
                if (!q.isEmpty() && J.i(s, "status") == 2 && J.s(s, "name").contains(q)) texts.add(J.s(s, "name"));
            List<JsonObject> tags = new ArrayList<>();
            for (String t : texts) if (tags.size() < 10) tags.add(J.o("text", t, "action", J.o("q", t)));
            return J.o("list", J.a(tags));
        });
        b.on("GET", "quicks/{code}", ANY, r -> option(r.p.get("code"), r));
        b.on("GET", "quicks/{code}/suppliers", ANY, r -> J.arr(option(r.p.get("code"), r), "suppliers"));
        // coupons
        b.on("GET", "suppliers/{suid}/coupons", ANY, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : st.tpls.values())
                if (J.s(t, "suid").equals(r.p.get("suid")) && applies(t, r.q("sid"), null) && !expired(t)) l.add(J.pub(t));
            return J.o("list", J.a(l));
        });
        b.on("GET", "coupons", USER, r -> {
            boolean history = "history".equals(r.q("status"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st.coupons.values()) {
                if (!r.uid().equals(J.s(c, "uid"))) continue;
                if (J.i(c, "status") == 1 && expired(c)) c.addProperty("status", 3);
                if (history ? J.i(c, "status") != 1 : J.i(c, "status") == 1 && applies(c, r.q("sid"), r.q("suid"))) l.add(0, J.pub(c));
            }
            return J.o("list", J.a(l));
        });
        b.on("POST", "coupons", USER, r -> {
            JsonObject t = Store.found(st.tpls, r.need("icid"), "优惠券");
            if (expired(t)) throw err(STATE, "优惠券已过期");
            if (J.i(t, "relCt") >= J.i(t, "relLim")) throw err(STATE, "优惠券已领完");
            if (r.uid().equals(J.s(t, "suid"))) throw err(FORBIDDEN, "不能领取自己发放的优惠券");
            for (JsonObject c : st.coupons.values())
                if (r.uid().equals(J.s(c, "uid")) && J.s(t, "id").equals(J.s(c, "icid"))) throw err(STATE, "您已领取过该优惠券");
            t.addProperty("relCt", J.i(t, "relCt") + 1);
            JsonObject c = J.pub(t);
            String id = st.id();
            c.addProperty("id", id);
            c.addProperty("icid", J.s(t, "id"));
            c.addProperty("uid", r.uid());
            c.addProperty("status", 1);
            c.addProperty("createAt", Store.day(Store.now()));
            st.coupons.put(id, c);
            return null;
        });
        // hub
        b.on("GET", "hub", ANY, this::hub);
        b.on("GET", "hub/section/{spu}", ANY, r -> {
            for (JsonObject m : J.objs(J.arr(J.obj(st.seed, "hub"), "modules")))
                if (J.s(m, "spu").equals(r.p.get("spu")) && m.has("source")) {
                    String k = r.owner() + "/" + J.s(m, "spu");
                    int turn = turns.containsKey(k) ? turns.get(k) + 1 : 1;
                    turns.put(k, turn);
                    return content(m, turn);
                }
            throw err(Store.MISSING, "模块不存在");
        });
        // business side
        b.on("GET", "business/index", USER, r -> {
            JsonObject u = st.user(r.uid());
            int ser = views(r.uid(), r, true).size(), ord = 0, cert = 0, filled = 0;
            for (JsonObject o : st.orders.values())
                if (r.uid().equals(J.s(o, "suid")) && in(J.i(o, "status"), 3, 7, 8, 9)) ord++;
            for (JsonObject c : st.certs.values()) if (r.uid().equals(J.s(c, "uid")) && J.i(c, "status") == 2) cert++;
            JsonObject p = J.obj(u, "profile");
            String[] fields = {"nickname", "avatar", "gender", "intro", "company", "title", "birth", "region"};
            for (String f : fields) if (p.has(f)) filled++;
            Map<String, Integer> counts = new HashMap<>();
            counts.put("orders", ord);
            counts.put("services", 0);
            counts.put("certs", 0);
            counts.put("id", st.idVerified(u) == 5 ? 0 : 1);
            List<JsonObject> blocks = new ArrayList<>();
            for (JsonObject bl : J.objs(J.arr(st.seed, "businessBlocks"))) {
                JsonObject c = J.pub(bl);
                c.remove("count");
                c.addProperty("notify", counts.get(J.s(bl, "count")));
                blocks.add(c);
            }
            return J.o("enrolled", J.i(u, "enrolled"), "serCt", ser, "ordCt", ord, "certCt", cert, "infoPct", "" + filled * 100 / fields.length,
                    "idVerified", st.idVerified(u), "blocks", J.a(blocks));
        });
        b.on("POST", "business/enroll", USER, r -> {
            JsonObject u = st.user(r.uid());
            if (J.i(u, "enrolled") == 1) throw err(STATE, "已开通业务");
            u.addProperty("enrolled", 1);
            return null;
        });
        b.on("GET", "business/certificates", USER, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st.certs.values()) if (r.uid().equals(J.s(c, "uid"))) l.add(0, J.pick(c, "id", "typename", "status"));
            return J.list(l);
        });
        b.on("POST", "business/certificates", USER, r -> {
            String id = st.id();
            JsonObject c = J.o("id", id, "uid", r.uid(), "status", 1, "createdAt", Store.now());
            cert(c, r.body, true);
            st.certs.put(id, c);
            return J.o("id", id);
        });
        b.on("GET", "business/certificates/{id}", USER, r -> J.pick(ownCert(r), "id", "type", "typename", "no", "status", "uid", "img", "comment"));
        b.on("PATCH", "business/certificates/{id}", USER, r -> {
            JsonObject c = ownCert(r);
            if (J.i(c, "status") == 2) throw err(STATE, "已认证的资质不能修改");
            cert(c, r.body, false);
            c.addProperty("status", 1);
            c.remove("img");
            return null;
        });
        // reasons, reports, complaints, call log
        b.on("GET", "params/options", ANY, r -> {
            JsonArray l = J.arr(J.obj(st.seed, "reasons"), r.need("type"));
            if (l.size() == 0) throw err(BAD, "未知的选项类型");
            if (J.num(r.q("uat"), 0) >= J.l(st.config, "updatedAt")) return J.o("updatedAt", J.l(st.config, "updatedAt")); // the app's copy is current
            return J.o("updatedAt", J.l(st.config, "updatedAt"), "list", l);
        });
        b.on("POST", "reports", USER, r -> {
            st.reports.add(report(r, "rpt"));
            return null;
        });
        b.on("POST", "complaints", USER, r -> {
            st.complaints.add(report(r, "tak".equals(r.s("type")) ? "t_cpl" : "o_cpl"));
            return null;
        });
        b.on("POST", "actions", ANY, r -> {
            if (r.s("type") == null) throw err(BAD, "缺少参数 type");
            JsonObject a = r.body.deepCopy();
            a.addProperty("by", r.owner());
            a.addProperty("at", Store.now());
            st.actions.add(a);
            JsonObject state = J.obj(r.body, "state");
            JsonObject s = st.services.get(J.s(state, "sid"));
            if ("call".equals(r.s("type")) && J.i(r.body, "done") == 1 && s != null) s.addProperty("$consult", J.l(s, "$consult") + 1);
            return null;
        });
    }

    private void seed() {
        for (JsonObject ss : J.objs(J.arr(st.seed, "services"))) {
            JsonObject s = J.o("sid", J.s(ss, "sid"), "uid", J.s(ss, "uid"), "status", 2, "imgs", new JsonArray(), "skus", new JsonArray(),
                    "createdAt", Store.now(), "$rc", J.a(java.util.Arrays.asList(0, 0, 0, 0, 0, 0)), "rating", 0, "ratings", Store.noRatings(),
                    "commentCt", 0, "dur", J.l(ss, "dur"));
            apply(s, ss, true);
            for (String k : new String[]{"oriPrice", "num", "cc", "warning"}) if (ss.has(k)) s.add(k, ss.get(k).deepCopy());
            st.services.put(J.s(s, "sid"), s);
        }
        for (JsonObject sc : J.objs(J.arr(st.seed, "comments"))) {
            JsonObject s = st.services.get(J.s(sc, "sid"));
            String id = st.id();
            st.comments.put(id, J.o("id", id, "sid", J.s(s, "sid"), "suid", J.s(s, "uid"), "uid", J.s(sc, "uid"), "rating", J.i(sc, "rating"),
                    "content", J.s(sc, "content"), "_anon", J.i(sc, "_anon"), "subject", J.s(s, "name"),
                    "createdAt", Store.now() - J.l(sc, "daysAgo") * DAY));
            st.rate(s, J.i(sc, "rating"));
            st.rate(st.user(J.s(s, "uid")), J.i(sc, "rating"));
        }
        for (JsonObject t : J.objs(J.arr(st.seed, "coupons"))) {
            JsonObject c = J.pub(t);
            c.remove("icid");
            c.remove("days");
            c.addProperty("id", J.s(t, "icid"));
            c.addProperty("eff", Store.day(Store.now()));
            c.addProperty("exp", Store.day(Store.now() + J.l(t, "days") * DAY));
            c.addProperty("createAt", Store.day(Store.now()));
            c.addProperty("updateAt", Store.day(Store.now()));
            c.addProperty("relCt", 0);
            c.addProperty("status", 1);
            c.addProperty("_del", 0);
            st.tpls.put(J.s(t, "icid"), c);
        }
    }

    // ---- services ----
    private JsonObject own(Req r) {
        JsonObject s = Store.found(st.services, r.p.get("sid"), "服务");
        if (!r.uid().equals(J.s(s, "uid"))) throw err(FORBIDDEN, "只能修改自己的服务");
        return s;
    }

    private List<JsonObject> views(String uid, Req r, boolean all) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : st.services.values())
            if (uid.equals(J.s(s, "uid")) && (all || J.i(s, "status") == 2)) l.add(0, view(s, r, true));
        return l;
    }

    /** Applies a POST or PATCH body of services (and the seed's entries) with the checks the screens rely on. */
    private void apply(JsonObject s, JsonObject body, boolean create) {
        for (String k : new String[]{"name", "subtitle", "details", "unit"}) if (body.has(k)) s.addProperty(k, J.s(body, k).trim());
        if (create && (J.s(s, "name") == null || J.s(s, "name").isEmpty())) throw err(BAD, "请填写服务名称");
        if (body.has("price")) {
            if (J.l(body, "price") <= 0) throw err(BAD, "价格必须大于0");
            s.addProperty("price", J.l(body, "price"));
        }
        JsonArray skus = J.arr(s, "skus");
        for (JsonObject k : J.objs(J.arr(body, "skus"))) {
            JsonObject old = null;
            for (JsonObject o : J.objs(skus)) if (o.get("id").getAsString().equals(J.s(k, "id"))) old = o;
            if (old != null && J.i(k, "_del") == 1) skus.remove(old);
            else if (J.i(k, "_del") != 1) {
                if (J.s(k, "name") == null || J.l(k, "price") <= 0) throw err(BAD, "规格需要名称和大于0的价格");
                if (old == null) skus.add(old = J.o("id", st.id()));
                for (String f : new String[]{"name", "price", "unit", "oriPrice"}) if (k.has(f)) old.add(f, k.get(f));
            }
        }
        long min = Long.MAX_VALUE;
        for (JsonObject k : J.objs(skus)) min = Math.min(min, J.l(k, "price"));
        if (skus.size() > 0) s.addProperty("price", min);
        if (!s.has("price")) throw err(BAD, "请填写价格或规格");
        JsonObject time = J.obj(body, "time");
        if (time != null) {
            int from = cell(J.s(time, "from")), to = cell(J.s(time, "to"));
            if (from < 0 || to < 0 || from >= to) throw err(BAD, "服务时间不正确");
            s.add("time", J.pick(time, "from", "to"));
        } else if (create) throw err(BAD, "请选择服务时间");
        if (body.has("area")) {
            int area = J.i(body, "area");
            if (area < 1 || area > 5) throw err(BAD, "服务范围不正确");
            String ccode = J.s(body, "ccode");
            if (area == 2 && (ccode == null || !st.regionExists(ccode.substring(0, 2), ccode))) throw err(BAD, "请选择服务城市");
            s.addProperty("area", area);
            J.put(s, "ccode", area == 2 ? ccode : null);
        } else if (create) throw err(BAD, "请选择服务范围");
        if (body.has("mode")) {
            if (J.arr(body, "mode").size() == 0) throw err(BAD, "请选择服务方式");
            for (JsonElement m : J.arr(body, "mode")) if (m.getAsInt() < 1 || m.getAsInt() > 4) throw err(BAD, "请选择服务方式");
            s.add("mode", J.arr(body, "mode"));
        } else if (create) throw err(BAD, "请选择服务方式");
        for (String k : J.strs(J.arr(body, "rmimgs"))) J.arr(s, "imgs").remove(J.G.toJsonTree(k));
        for (String k : J.strs(J.arr(body, "imgs"))) J.arr(s, "imgs").add(k);
        if (body.has("tags")) s.add("tags", J.arr(body, "tags"));
        s.addProperty("status", J.arr(s, "imgs").size() > 0 ? 2 : 1); // review: online once it has photos, else waiting
        if (!s.has("$geo")) for (JsonObject a : st.addresses.values())
            if (J.s(s, "uid").equals(J.s(a, "uid")) && Store.geo(a.get("geo")) != null) s.add("$geo", J.arr(J.obj(a, "geo"), "coordinates"));
        s.addProperty("updatedAt", Store.now());
    }

    /** ServiceDetail as the detail, list and edit screens read it. */
    JsonObject view(JsonObject s, Req r, boolean brief) {
        JsonObject v = J.pub(s), u = st.user(J.s(s, "uid")), p = J.obj(u, "profile");
        String viewer = r == null ? null : r.viewer();
        v.addProperty("price", "" + J.l(s, "price"));
        if (s.has("oriPrice")) v.addProperty("oriPrice", "" + J.l(s, "oriPrice"));
        JsonArray skus = J.arr(s, "skus");
        if (skus.size() > 0) {
            long max = 0;
            for (JsonObject k : J.objs(skus)) max = Math.max(max, J.l(k, "price"));
            v.add("priceRange", J.o("min", J.l(s, "price"), "max", max));
        } else v.remove("skus"); // no SKUs: the key is left out (the edit screen takes an empty list for SKU rows)
        for (JsonObject c : J.objs(J.arr(v, "cc"))) c.addProperty("num", J.i(c, "def"));
        if (!v.has("num")) v.add("num", J.o("def", 1, "min", 1, "max", 99));
        if (s.has("$geo")) v.add("geo", J.o("coordinates", s.get("$geo")));
        if (s.has("ccode")) v.add("cities", J.a(java.util.Collections.singletonList(J.o("code", J.s(s, "ccode"), "districts", new JsonArray()))));
        JsonObject time = J.obj(s, "time");
        int from = cell(J.s(time, "from")), to = cell(J.s(time, "to"));
        v.addProperty("time_day_start", from / 2 * 100 + from % 2 * 30);
        v.addProperty("time_day_end", to / 2 * 100 + to % 2 * 30);
        times(v, s);
        v.addProperty("tt", 2);
        v.addProperty("neg", 0);
        v.addProperty("dp", J.i(s, "status") == 2 ? 1 : 0);
        v.addProperty("thumb", thumb(s));
        v.add("verifs", st.verifIcons(u));
        v.add("user", J.o("avatar", J.s(p, "avatar"), "nickname", st.nick(u), "company", J.s(p, "company"), "title", J.s(p, "title"), "verifs", st.verifIcons(u)));
        v.add("supplier", J.o("enroll", J.i(u, "enrolled"), "status", 1, "rating", J.d(u, "rating"), "verifs", st.verifIcons(u),
                "name", st.nick(u), "company", J.s(p, "company")));
        v.addProperty("phone", J.s(u, "mobile"));
        v.addProperty("_call", 1);
        v.addProperty("_msg", 1);
        v.addProperty("collected", viewer != null && Store.set(st.collSvc, viewer).contains(J.s(s, "sid")) ? 1 : 0);
        v.addProperty("buyCt", J.l(s, "$buy"));
        v.addProperty("consultCt", J.l(s, "$consult"));
        v.addProperty("collCt", "" + J.l(s, "$coll"));
        v.addProperty("visitCt", "" + J.l(s, "$visit"));
        v.addProperty("updatedAt", "" + J.l(s, "updatedAt"));
        List<JsonObject> offers = new ArrayList<>();
        for (JsonObject t : st.tpls.values())
            if (J.s(t, "suid").equals(J.s(s, "uid")) && applies(t, J.s(s, "sid"), null) && !expired(t))
                offers.add(J.o("ico", J.s(t, "type"), "text", J.s(t, "label")));
        v.add("offers", J.a(offers));
        if (!brief) {
            v.addProperty("weburl", J.s(J.obj(st.config, "uris"), "web") + "item/" + J.s(s, "sid") + ".html");
            List<JsonObject> cs = st.commentsOf("sid", J.s(s, "sid"));
            v.add("comments", J.a(cs.subList(0, Math.min(2, cs.size()))));
            double[] g = r == null ? null : Store.geo(r.q("geo") == null ? null : J.G.toJsonTree(r.q("geo")));
            if (g != null) {
                boolean in = st.inArea(s, g, null) || J.i(s, "area") == 2;
                v.add("avail", J.o("status", in ? 1 : 2, "desc", in ? "您所在位置可提供服务" : "您所在位置可能超出服务范围"));
            } else if (J.i(s, "area") == 1) v.add("avail", J.o("status", 1, "desc", "全国可提供服务"));
            else v.add("avail", J.o("status", 2, "desc", "未获取到您的位置，请确认是否在服务范围内"));
        }
        return v;
    }

    static String thumb(JsonObject s) {
        JsonArray imgs = J.arr(s, "imgs");
        return imgs.size() > 0 ? imgs.get(0).getAsString() : null;
    }

    /** time_min/time_def: the first free start after the next half hour (still free when the order is sent); time_max: the end of the 7-day window (epoch seconds). */
    private void times(JsonObject v, JsonObject s) {
        long start = (Store.now() / HALF + 2) * HALF, end = midnight(Store.now()) + 7 * DAY;
        for (long t = start; t < end; t += HALF)
            if (free(s, t / 1000, null)) {
                v.addProperty("time_min", t / 1000);
                v.addProperty("time_def", t / 1000);
                break;
            }
        v.addProperty("time_max", end / 1000);
    }

    /** Half-hour cell of "HH:mm" (0..48), -1 when malformed. */
    static int cell(String hhmm) {
        if (hhmm == null || !hhmm.matches("\\d{1,2}:\\d{2}")) return -1;
        String[] p = hhmm.split(":");
        int c = Integer.parseInt(p[0]) * 2 + Integer.parseInt(p[1]) / 30;
        return c > 48 ? -1 : c;
    }

    static long midnight(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Whether a start at t (epoch s) is in the future, inside the service hours and clear of the service's booked orders. */
    boolean free(JsonObject s, long t, String exceptOid) {
        long ms = t * 1000;
        if (ms <= Store.now()) return false;
        JsonObject time = J.obj(s, "time");
        int c = (int) ((ms - midnight(ms)) / HALF);
        if (c < cell(J.s(time, "from")) || c >= cell(J.s(time, "to"))) return false;
        long dur = Math.max(30, J.l(s, "dur")) * 60;
        for (JsonObject o : st.orders.values()) {
            if (!in(J.i(o, "status"), ACTIVE) || J.s(o, "oid").equals(exceptOid)) continue;
            for (JsonObject it : J.objs(J.arr(o, "list")))
                if (J.s(s, "sid").equals(J.s(it, "sid")) && J.l(it, "time") < t + dur && t < J.l(it, "time") + dur) return false;
        }
        return true;
    }

    static boolean in(int v, int... set) {
        for (int x : set) if (x == v) return true;
        return false;
    }

    // ---- coupons ----
    static boolean expired(JsonObject c) {
        return J.s(c, "exp").compareTo(Store.day(Store.now())) < 0;
    }

    /** Whether a coupon (or offer) can be used for service sid of supplier suid; null filters match all. */
    boolean applies(JsonObject c, String sid, String suid) {
        if (suid != null && !"PLT".equals(J.s(c, "scope")) && !suid.equals(J.s(c, "suid"))) return false;
        if (sid == null) return true;
        JsonObject s = st.services.get(sid);
        if (s == null || !"PLT".equals(J.s(c, "scope")) && !J.s(s, "uid").equals(J.s(c, "suid"))) return false;
        return J.s(c, "sid") == null || sid.equals(J.s(c, "sid"));
    }

    // ---- seek ----
    private Object seek(Req r) {
        long t0 = System.nanoTime();
        String q = r.q("q") == null ? "" : r.q("q").trim();
        double[] g = Store.geo(r.q("geo") == null ? null : J.G.toJsonTree(r.q("geo")));
        long time = J.num(r.q("time"), 0);
        if (time > 100_000_000_000L) time /= 1000;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject s : st.services.values()) {
            if (J.i(s, "status") != 2) continue;
            int score = q.isEmpty() || J.s(s, "name").contains(q) ? 3 : J.strs(J.arr(s, "tags")).contains(q) ? 2
                    : (J.s(s, "subtitle", "") + J.s(s, "details", "") + J.arr(s, "tags")).contains(q) ? 1 : 0;
            if (score == 0 || g != null && J.i(s, "area") >= 3 && !st.inArea(s, g, null) || time > 0 && !free(s, time, null)) continue;
            JsonObject h = J.o("$score", score, "$s", s);
            hits.add(h);
        }
        hits.sort((a, c) -> {
            int d = J.i(c, "$score") - J.i(a, "$score");
            if (d != 0) return d;
            return Double.compare(J.d(J.obj(c, "$s"), "rating"), J.d(J.obj(a, "$s"), "rating"));
        });
        List<JsonObject> list = new ArrayList<>();
        Set<String> sups = new LinkedHashSet<>();
        for (JsonObject h : J.page(hits, r)) {
            JsonObject s = J.obj(h, "$s"), v = view(s, null, true), u = st.user(J.s(s, "uid"));
            JsonObject item = J.pick(v, "sid", "uid", "name", "subtitle", "rating", "price", "oriPrice", "priceRange", "unit", "thumb", "phone", "verifs",
                    "buyCt", "tt", "dur", "mode", "warning", "time_day_start", "time_day_end", "time_min", "time_max", "time_def", "num", "skus", "cc");
            item.addProperty("price", J.l(s, "price"));
            if (s.has("oriPrice")) item.addProperty("oriPrice", J.l(s, "oriPrice"));
            item.addProperty("best", list.isEmpty() && J.num(r.q("skip"), 0) == 0 && !q.isEmpty() && J.i(h, "$score") == 3 ? 1 : 0);
            double[] sg = Store.geo(s.get("$geo"));
            item.addProperty("dist", g != null && sg != null ? Math.round(Store.km(g, sg) * 10) / 10.0 : 0);
            item.addProperty("sup", J.s(J.obj(u, "profile"), "company", st.nick(u)));
            item.add("user", J.pick(J.obj(v, "user"), "avatar", "nickname"));
            list.add(item);
            sups.add(J.s(s, "uid"));
        }
        List<JsonObject> coupons = new ArrayList<>();
        for (JsonObject t : st.tpls.values())
            if (sups.contains(J.s(t, "suid")) && !expired(t) && J.i(t, "relCt") < J.i(t, "relLim")) coupons.add(J.pub(t));
        JsonObject seek = J.o("count", hits.size(), "cost", String.format("%.3f", (System.nanoTime() - t0) / 1e9), "list", J.a(list),
                "coupons", J.a(coupons), "showAvatar", 1, "lt", 3, "time", J.num(r.q("time"), 0), "intvl", 30);
        times(seek, J.o("time", J.o("from", "00:00", "to", "24:00"), "sid", ""));
        if (time > 0) seek.addProperty("time_def", time);
        if (hits.isEmpty()) {
            seek.addProperty("tips", "没有找到“" + q + "”相关的服务，试试发布任务吧");
            seek.addProperty("illus", J.s(J.obj(st.config, "defaults"), "blank"));
            seek.addProperty("wp", 0.6);
            seek.addProperty("rp", 0.75);
        }
        for (JsonObject qk : J.objs(J.arr(st.seed, "quicks")))
            if (!q.isEmpty() && J.strs(J.arr(qk, "keywords")).contains(q)) {
                JsonArray opts = new JsonArray();
                for (JsonObject o : J.objs(J.arr(qk, "options"))) opts.add(option(J.s(o, "code"), r));
                if (opts.size() > 0) opts.get(0).getAsJsonObject().addProperty("seled", 1);
                seek.add("quicks", J.o("title", J.s(qk, "title"), "code", J.s(qk, "code"), "options", opts));
            }
        seek.addProperty("showQbtn", seek.has("quicks") || hits.isEmpty() ? "1" : "0");
        for (JsonObject pg : J.objs(J.arr(st.seed, "seekPages")))
            if (J.strs(J.arr(pg, "keywords")).contains(q)) J.put(J.put(seek, "type", "web"), "weburl", J.s(pg, "url"));
        return seek;
    }

    /** A quick-order option with its suppliers: online services matching it, available at the asked time. */
    private JsonObject option(String code, Req r) {
        long time = J.num(r.q("time"), 0);
        if (time > 100_000_000_000L) time /= 1000;
        for (JsonObject qk : J.objs(J.arr(st.seed, "quicks")))
            for (JsonObject o : J.objs(J.arr(qk, "options"))) {
                if (!J.s(o, "code").equals(code)) continue;
                JsonObject v = J.pick(o, "text", "unit", "code", "props");
                for (JsonObject p : J.objs(J.arr(v, "props")))
                    if ("TIME".equals(J.s(p, "style"))) p.addProperty("def_time", time > 0 ? time : (Store.now() / HALF + 2) * HALF / 1000);
                v.addProperty("seled", 0);
                JsonArray sups = new JsonArray();
                boolean chosen = false;
                for (JsonObject s : st.services.values()) {
                    if (J.i(s, "status") != 2 || !J.strs(J.arr(s, "tags")).contains(J.s(o, "match"))) continue;
                    JsonObject u = st.user(J.s(s, "uid"));
                    int avl = time == 0 || free(s, time, null) ? 1 : 0;
                    sups.add(J.o("id", J.s(s, "sid"), "uid", J.s(u, "uid"), "name", st.nick(u), "tips", J.s(s, "name") + " · " + J.d(u, "rating") + "分", "avl", avl,
                            "avatar", J.s(J.obj(u, "profile"), "avatar"), "phone", J.s(u, "mobile"), "price", J.l(s, "price"),
                            "seled", avl == 1 && !chosen ? 1 : 0));
                    chosen |= avl == 1;
                }
                v.add("suppliers", sups);
                return v;
            }
        throw err(Store.MISSING, "快单选项不存在");
    }

    // ---- hub ----
    private Object hub(Req r) {
        String me = r.viewer();
        JsonObject hub = J.obj(st.seed, "hub");
        JsonObject h = J.o("banners", J.arr(hub, "banners"), "intvl", 30);
        times(h, J.o("time", J.o("from", "00:00", "to", "24:00"), "sid", ""));
        List<JsonObject> square = new ArrayList<>(), rel = new ArrayList<>(), acc = new ArrayList<>(), ords = new ArrayList<>(), oacc = new ArrayList<>();
        for (JsonObject t : st.tasks.values()) {
            int s = J.i(t, "status");
            if (s == 1 && !J.s(t, "puid").equals(me)) square.add(0, t);
            if (me == null) continue;
            if (me.equals(J.s(t, "puid")) && in(s, 1, 3, 7, 8))
                rel.add(0, J.o("tid", J.s(t, "tid"), "puid", me, "auid", J.s(t, "auid"), "status", s, "desc", J.s(t, "desc"), "ainfo", st.brief(J.s(t, "auid"))));
            if (me.equals(J.s(t, "auid")) && in(s, 3, 7, 8))
                acc.add(0, J.pick(t, "tid", "puid", "auid", "status", "desc", "lt", "neg", "limit"));
        }
        List<String> descs = new ArrayList<>();
        for (JsonObject t : square.subList(0, Math.min(3, square.size()))) descs.add(J.s(t, "desc"));
        h.add("task_square", J.o("count", square.size(), "descs", J.a(descs)));
        if (me != null) for (JsonObject o : st.orders.values()) {
            int s = J.i(o, "status");
            JsonObject lite = J.o("oid", J.s(o, "oid"), "status", s, "subject", J.s(o, "subject"), "sinfo", J.pick(J.obj(o, "sinfo"), "avatar", "name", "title", "company"));
            if (me.equals(J.s(o, "uid")) && in(s, 2, 3, 7, 8, 9, 10)) ords.add(0, lite);
            if (me.equals(J.s(o, "suid")) && in(s, 3, 7, 8, 9)) oacc.add(0, lite);
        }
        h.add("task_releases", J.a(rel));
        h.add("task_accepts", J.a(acc));
        h.add("orders", J.a(ords));
        h.add("orders_accepts", J.a(oacc));
        JsonArray multi = new JsonArray();
        for (JsonObject m : J.objs(J.arr(hub, "modules"))) {
            JsonElement content = m.has("source") ? content(m, 0) : m.get("content");
            if (content.isJsonArray() && content.getAsJsonArray().size() == 0) continue;
            multi.add(J.o("style", J.s(m, "style"), "head", J.obj(m, "head"), "content", J.G.toJson(content))); // Hub.MultiItem.content is a String
        }
        h.add("multi", multi);
        return h;
    }

    /** One page (turn) of a module built from the services: suppliers, evals, services or deals. */
    private JsonArray content(JsonObject m, int turn) {
        String src = J.s(m, "source");
        List<JsonObject> all = new ArrayList<>();
        Map<String, List<JsonObject>> bySup = new HashMap<>();
        for (JsonObject s : st.services.values()) {
            if (J.i(s, "status") != 2) continue;
            String suid = J.s(s, "uid");
            if (!bySup.containsKey(suid)) bySup.put(suid, new ArrayList<JsonObject>());
            bySup.get(suid).add(s);
            JsonObject u = st.user(suid), act = J.o("type", "scheme", "url", "jk://item/" + J.s(s, "sid"), "title", J.s(s, "name"));
            List<JsonObject> cs = st.commentsOf("sid", J.s(s, "sid"));
            if (src.equals("evals") && !cs.isEmpty())
                all.add(J.o("supplier", st.nick(u), "rating", J.d(s, "rating"), "consultCt", J.l(s, "$consult") + J.l(s, "$buy"),
                        "commentCt", J.i(s, "commentCt"), "name", J.s(s, "name"), "avatar", J.s(J.obj(u, "profile"), "avatar"),
                        "price", J.l(s, "price"), "comment", J.s(cs.get(0), "content"), "action", act));
            if (src.equals("services"))
                all.add(J.o("img", thumb(s), "name", J.s(s, "name"), "price", J.l(s, "price"), "oriPrice", J.l(s, "oriPrice"), "action", act));
            if (src.equals("deals") && J.l(s, "oriPrice") > J.l(s, "price"))
                all.add(J.o("name", J.s(s, "name"), "desc", J.s(s, "subtitle"), "price", J.l(s, "price"), "oriPrice", J.l(s, "oriPrice"),
                        "img", thumb(s), "limit", midnight(Store.now()) + (8 - dayOfWeek()) * DAY, "action", act));
        }
        if (src.equals("suppliers")) for (Map.Entry<String, List<JsonObject>> e : bySup.entrySet()) {
            if (e.getValue().size() < 3) continue;
            JsonObject u = st.user(e.getKey());
            JsonArray svcs = new JsonArray();
            long consult = 0;
            for (JsonObject s : e.getValue()) {
                consult += J.l(s, "$consult") + J.l(s, "$buy");
                if (svcs.size() < 3) svcs.add(J.o("name", J.s(s, "name"), "price", J.l(s, "price"),
                        "action", J.o("type", "scheme", "url", "jk://item/" + J.s(s, "sid"))));
            }
            all.add(J.o("name", st.nick(u), "rating", J.d(u, "rating"), "consultCt", consult, "commentCt", J.i(u, "commentCt"),
                    "avatar", J.s(J.obj(u, "profile"), "avatar"), "action", J.o("type", "scheme", "url", "jk://user/" + e.getKey()), "services", svcs));
        }
        all.sort((a, c) -> Double.compare(J.d(c, "rating"), J.d(a, "rating")));
        int size = Math.max(1, J.i(m, "size"));
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(size, all.size()); i++) out.add(all.get((turn * size + i) % all.size()));
        return out;
    }

    private static int dayOfWeek() {
        int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return d == Calendar.SUNDAY ? 7 : d - 1;
    }

    // ---- business certificates, reports ----
    private JsonObject ownCert(Req r) {
        JsonObject c = Store.found(st.certs, r.p.get("id"), "资质");
        if (!r.uid().equals(J.s(c, "uid"))) throw err(FORBIDDEN, "无权查看该资质");
        return c;
    }

    private void cert(JsonObject c, JsonObject body, boolean create) {
        if (body.has("type")) {
            String name = J.i(body, "type") == -1 ? J.s(body, "typename") : reason("qcerts", J.i(body, "type")); // -1: a type the user names
            if (name == null || name.trim().isEmpty()) throw err(BAD, "资质类型不正确");
            c.addProperty("type", J.i(body, "type"));
            c.addProperty("typename", J.s(body, "typename", name));
        } else if (create) throw err(BAD, "请选择资质类型");
        for (String k : new String[]{"no", "comment"}) if (body.has(k)) c.addProperty(k, J.s(body, k));
        if (create && J.s(c, "no") == null) throw err(BAD, "请填写证书编号");
    }

    /** The text of a reason code; -1 is the "other" reason the app adds to the lists of cancels and complaints. */
    String reason(String type, int code) {
        if (code == -1) return "其他";
        for (JsonObject o : J.objs(J.arr(J.obj(st.seed, "reasons"), type))) if (J.i(o, "code") == code) return J.s(o, "text");
        return null;
    }

    private JsonObject report(Req r, String options) {
        String type = r.need("type");
        if (!type.matches("usr|ser|tak|odr")) throw err(BAD, "举报类型不正确");
        int code = (int) r.n("code", 0);
        String text = reason(options, code);
        if (text == null) throw err(BAD, "请选择原因");
        String remarks = r.s("remarks"); // the detail the user wrote; "reason" is the chosen option's text
        if (code == -1 && (remarks == null || remarks.trim().isEmpty())) throw err(BAD, "请填写具体原因");
        JsonObject rep = r.body.deepCopy();
        rep.addProperty("by", r.uid());
        rep.addProperty("at", Store.now());
        return rep;
    }
}
