// Stand-in for the app's backend: orders and tasks with their state machines, payouts' effects and comments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.ANY;
import static backend.Backend.USER;
import static backend.ServiceApi.in;
import static backend.Store.BAD;
import static backend.Store.FORBIDDEN;
import static backend.Store.STATE;
import static backend.Store.err;

final class OrderApi {
    static final long PAY_WINDOW = 30 * 60_000L, ACCEPT_WINDOW = 24 * 3_600_000L, CONFIRM_WINDOW = 72 * 3_600_000L;
    private final Store st;
    private final ServiceApi services;

    OrderApi(Backend b) {
        st = b.st;
        services = b.serviceApi;
        b.ticks.add(this::tick);
        for (JsonObject t : J.objs(J.arr(st.seed, "tasks"))) {
            JsonObject body = t.deepCopy();
            body.addProperty("limit", Store.sec() + J.l(t, "hours") * 3600);
            createTask(J.s(t, "puid"), body);
        }
        // orders
        b.on("POST", "orders", USER, this::createOrder);
        b.on("GET", "orders/{oid}", USER, r -> view(party(r)));
        b.on("PATCH", "orders/{oid}", USER, this::patchOrder);
        b.on("GET", "orders", USER, r -> orderList(r, "uid", new int[]{2, 3, 7, 8, 9}));
        b.on("GET", "business/orders", USER, r -> orderList(r, "suid", new int[]{3, 7, 8, 9}));
        b.on("POST", "comments", USER, r -> {
            JsonObject o = Store.found(st.orders, r.need("oid"), "订单");
            if (!r.uid().equals(J.s(o, "uid"))) throw err(FORBIDDEN, "只能评价自己的订单");
            if (J.i(o, "status") != 10) throw err(STATE, "订单当前不能评价");
            int rating = (int) r.n("rating", 0);
            if (rating < 1 || rating > 5) throw err(BAD, "请选择评分");
            JsonObject item = J.objs(J.arr(o, "list")).get(0), s = st.services.get(J.s(item, "sid"));
            String id = st.id();
            st.comments.put(id, J.o("id", id, "oid", J.s(o, "oid"), "sid", J.s(item, "sid"), "suid", J.s(o, "suid"), "uid", r.uid(),
                    "rating", rating, "content", r.s("content"), "_anon", (int) r.n("_anon", 0), "subject", J.s(item, "name"), "createdAt", Store.now()));
            if (s != null) st.rate(s, rating);
            st.rate(st.user(J.s(o, "suid")), rating);
            o.addProperty("status", 11);
            return null;
        });
        // tasks
        b.on("POST", "tasks", USER, r -> view(createTask(r.uid(), r.body), r.uid()));
        b.on("GET", "tasks/{tid}", ANY, r -> view(Store.found(st.tasks, r.p.get("tid"), "任务"), r.viewer()));
        b.on("PATCH", "tasks/{tid}", USER, this::patchTask);
        b.on("GET", "tasks", USER, r -> {
            boolean history = "history".equals(r.q("status"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : st.tasks.values())
                if ((r.uid().equals(J.s(t, "puid")) || r.uid().equals(J.s(t, "auid"))) && in(J.i(t, "status"), 1, 3, 7, 8) != history)
                    l.add(0, view(t, r.uid()));
            return J.list(J.page(l, r));
        });
        b.on("GET", "tasks/square", ANY, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : st.tasks.values())
                if (J.i(t, "status") == 1 && !J.s(t, "puid").equals(r.viewer())) l.add(0, view(t, r.viewer()));
            return J.o("list", J.a(J.page(l, r)));
        });
        b.on("GET", "tasks/acceptions", USER, r -> taskList(r, "auid"));
        b.on("GET", "tasks/releases", USER, r -> taskList(r, "puid"));
    }

    // ---- orders ----
    private Object createOrder(Req r) {
        String uid = r.uid();
        JsonObject addr = Store.found(st.addresses, r.need("aid"), "地址");
        if (!uid.equals(J.s(addr, "uid"))) throw err(FORBIDDEN, "无权使用该地址");
        List<JsonObject> items = J.objs(J.arr(r.body, "list"));
        if (items.isEmpty()) throw err(BAD, "请选择服务");
        String suid = null, subject = null;
        long amount = 0;
        JsonArray lines = new JsonArray();
        for (JsonObject it : items) {
            JsonObject s = Store.found(st.services, J.s(it, "sid"), "服务");
            if (J.i(s, "status") != 2) throw err(STATE, "服务已下线");
            if (uid.equals(J.s(s, "uid"))) throw err(FORBIDDEN, "不能购买自己的服务");
            if (suid != null && !suid.equals(J.s(s, "uid"))) throw err(BAD, "一个订单只能包含同一服务者的服务");
            suid = J.s(s, "uid");
            if (!st.inArea(s, Store.geo(addr.get("geo")), J.s(addr, "ccode"))) throw err(STATE, "该地址超出服务范围");
            JsonObject num = J.obj(s, "num");
            long n = J.l(it, "num");
            if (n < Math.max(1, J.l(num, "min")) || J.l(num, "max") > 0 && n > J.l(num, "max")) throw err(BAD, "购买数量不正确");
            long price = J.l(s, "price");
            String skuName = null;
            if (J.arr(s, "skus").size() > 0) {
                JsonObject sku = null;
                for (JsonObject k : J.objs(J.arr(s, "skus"))) if (J.s(k, "id").equals(J.s(it, "skuId"))) sku = k;
                if (sku == null) throw err(BAD, "请选择服务类型");
                price = J.l(sku, "price");
                skuName = J.s(sku, "name");
            }
            double factor = 1;
            JsonArray cc = new JsonArray();
            for (JsonObject pc : J.objs(J.arr(it, "cc"))) {
                JsonObject def = null;
                for (JsonObject c : J.objs(J.arr(s, "cc"))) if (J.s(c, "id").equals(J.s(pc, "id"))) def = c;
                long cn = J.l(pc, "num");
                if (def == null || cn < J.l(def, "min") || cn > J.l(def, "max")) throw err(BAD, "附加选项不正确");
                factor *= 1 + J.d(def, "f") * cn;
                JsonObject line = def.deepCopy();
                line.addProperty("num", cn);
                cc.add(line);
            }
            long time = J.l(it, "time");
            if (time > 100_000_000_000L) time /= 1000;
            if (!services.free(s, time, null)) throw err(Store.SLOT_TAKEN, "该时段已被预约满，请重新选择时间");
            amount += Math.round(price * factor * n);
            subject = subject == null ? J.s(s, "name") + (skuName == null ? "" : "-" + skuName) : subject;
            lines.add(J.o("sid", J.s(s, "sid"), "name", J.s(s, "name"), "skuId", J.s(it, "skuId"), "skuName", skuName, "price", price, "num", n,
                    "lt", J.i(it, "lt"), "time", time, "remarks", r.s("remarks"), "cc", cc));
        }
        long fee = 0;
        JsonArray discount = new JsonArray();
        for (JsonObject d : J.objs(J.arr(r.body, "discount"))) {
            JsonObject c = Store.found(st.coupons, J.s(d, "id"), "优惠券");
            if (!uid.equals(J.s(c, "uid")) || J.i(c, "status") != 1 || ServiceApi.expired(c)) throw err(STATE, "优惠券不可用");
            if (!services.applies(c, J.s(lines.get(0).getAsJsonObject(), "sid"), suid)) throw err(STATE, "优惠券不适用于该服务");
            if (amount < J.d(c, "cond") || fee > 0) throw err(STATE, "未满足优惠券使用条件");
            fee = "jian".equals(J.s(c, "type")) ? Math.min(amount, J.l(c, "amount")) : amount - Math.round(amount * J.d(c, "dr"));
            c.addProperty("status", 2);
            discount.add(J.o("type", "cpn", "id", J.s(c, "id"), "label", J.s(c, "label"), "fee", fee));
        }
        JsonObject u = st.user(uid), sup = st.user(suid), sp = J.obj(sup, "profile");
        String oid = st.id(), poid = st.id();
        JsonObject o = J.o("oid", oid, "no", Store.day(Store.now()).replace("-", "") + oid.substring(16), "uid", uid, "suid", suid, "status", 2,
                "subject", subject, "amount", amount, "amountFinal", amount - fee, "remarks", r.s("remarks"), "createdAt", Store.now(), "paidAt", 0,
                "payExp", "" + (Store.now() + PAY_WINDOW), "acptExp", 0, "cfmExp", 0, "address", J.pub(addr), "list", lines, "discount", discount,
                "sinfo", J.o("name", st.nick(sup), "phone", J.s(sup, "mobile"), "avatar", J.s(sp, "avatar"), "company", J.s(sp, "company"), "title", J.s(sp, "title")),
                "uinfo", J.o("name", J.s(addr, "name", st.nick(u)), "phone", J.s(addr, "phone", J.s(u, "mobile"))), "$payout", poid);
        st.orders.put(oid, o);
        JsonObject p = J.o("id", poid, "kind", "order", "ref", oid, "payer", uid, "payee", suid, "amount", amount - fee, "status", 1, "title", "订单支付-" + subject);
        st.payouts.put(poid, p);
        if (amount - fee == 0) paid(p, "cpn");
        return view(o);
    }

    private JsonObject party(Req r) {
        JsonObject o = Store.found(st.orders, r.p.get("oid"), "订单");
        if (!r.uid().equals(J.s(o, "uid")) && !r.uid().equals(J.s(o, "suid"))) throw err(FORBIDDEN, "无权查看该订单");
        return o;
    }

    JsonObject view(JsonObject o) {
        JsonObject v = J.pub(o), p = st.payouts.get(J.s(o, "$payout"));
        v.add("payouts", J.o("oid", J.s(p, "id"), "amount", "" + J.l(p, "amount"), "status", J.i(p, "status")));
        return v;
    }

    private Object orderList(Req r, String role, int[] pending) {
        boolean history = "history".equals(r.q("status"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : st.orders.values()) {
            if (!r.uid().equals(J.s(o, role))) continue;
            int s = J.i(o, "status");
            if (role.equals("suid") && s == 2 || in(s, pending) == history) continue;
            l.add(0, J.o("oid", J.s(o, "oid"), "amount", J.l(o, "amountFinal"), "subject", J.s(o, "subject"), "status", s,
                    "time", J.l(J.objs(J.arr(o, "list")).get(0), "time"), "createdAt", J.l(o, "createdAt")));
        }
        return J.o("list", J.a(J.page(l, r)));
    }

    private Object patchOrder(Req r) {
        JsonObject o = party(r);
        String action = r.need("action"), me = r.uid();
        boolean buyer = me.equals(J.s(o, "uid"));
        int s = J.i(o, "status");
        switch (action) {
            case "accept":
                step(o, !buyer, s == 3, 7);
                o.addProperty("acceptedAt", Store.now());
                break;
            case "start":
                step(o, !buyer, s == 7, 8);
                o.addProperty("startedAt", Store.now());
                break;
            case "complete":
                step(o, !buyer, s == 8, 9);
                o.addProperty("cfmExp", Store.now() + CONFIRM_WINDOW);
                break;
            case "confirm":
                if (!buyer) throw err(FORBIDDEN, "只有下单用户可以确认完成");
                if (s != 9) throw err(STATE, "订单当前不能确认完成");
                st.checkPass(st.user(me), r.s("pass"));
                settle(o);
                break;
            case "cancel":
                String type = buyer ? "o_cnl_u" : "o_cnl_s";
                if (buyer ? s != 2 : s != 3) throw err(STATE, "订单当前不能取消");
                String text = services.reason(type, (int) r.n("code", 0));
                if (text == null) throw err(BAD, "请选择取消原因");
                close(o, 12);
                o.addProperty("cancelReason", r.s("reason") != null && !r.s("reason").trim().isEmpty() ? r.s("reason") : text);
                break;
            default:
                throw err(BAD, "不支持的操作: " + action);
        }
        return view(o);
    }

    private static void step(JsonObject o, boolean allowed, boolean inState, int to) {
        if (!allowed) throw err(FORBIDDEN, "无权进行此操作");
        if (!inState) throw err(STATE, "状态已变化，请刷新后再试");
        o.addProperty("status", to);
    }

    /** Buyer's confirmation (or its timeout): the supplier is paid what the buyer paid. */
    private void settle(JsonObject o) {
        o.addProperty("status", 10);
        long amount = J.l(o, "amountFinal");
        if (amount > 0) {
            st.credit(J.s(o, "suid"), amount);
            st.txn(J.s(o, "suid"), 4, true, amount, "bal", "订单收入-" + J.s(o, "subject"), J.s(J.obj(st.user(J.s(o, "uid")), "profile"), "avatar"),
                    J.s(o, "uid"), J.s(o, "suid"), 0);
        }
        for (JsonObject it : J.objs(J.arr(o, "list"))) {
            JsonObject s = st.services.get(J.s(it, "sid"));
            if (s != null) s.addProperty("$buy", J.l(s, "$buy") + J.l(it, "num"));
        }
    }

    /** Closes an order (4 unpaid timeout, 5 not accepted in time, 12 cancelled): coupons come back, paid money is refunded. */
    private void close(JsonObject o, int status) {
        JsonObject p = st.payouts.get(J.s(o, "$payout"));
        if (J.i(p, "status") == 2) refund(p);
        else p.addProperty("status", 3);
        for (JsonObject d : J.objs(J.arr(o, "discount"))) {
            JsonObject c = st.coupons.get(J.s(d, "id"));
            if (c != null) c.addProperty("status", 1);
        }
        o.addProperty("status", status);
    }

    private void refund(JsonObject p) {
        long amount = J.l(p, "amount");
        p.addProperty("status", 4);
        if (amount == 0) return;
        st.credit(J.s(p, "payer"), amount);
        st.txn(J.s(p, "payer"), 3, true, amount, "bal", "退款-" + J.s(p, "title"), null, J.s(p, "payee"), J.s(p, "payer"), 0);
    }

    /** A payout was paid (balance, Ping++ or fully by coupon): the order or task moves on. */
    void paid(JsonObject p, String mode) {
        p.addProperty("status", 2);
        p.addProperty("paidAt", Store.now());
        long amount = J.l(p, "amount");
        if (amount > 0) st.txn(J.s(p, "payer"), 4, false, amount, mode, J.s(p, "title"), null, J.s(p, "payer"), J.s(p, "payee"), 0);
        if ("order".equals(J.s(p, "kind"))) {
            JsonObject o = st.orders.get(J.s(p, "ref"));
            if (J.i(o, "status") != 2) {
                refund(p);
                return;
            }
            o.addProperty("status", 3);
            o.addProperty("paidAt", Store.now());
            o.addProperty("acptExp", Store.now() + ACCEPT_WINDOW);
        } else {
            JsonObject t = st.tasks.get(J.s(p, "ref"));
            t.addProperty("status", 9);
            t.addProperty("updatedAt", Store.now());
            st.credit(J.s(p, "payee"), amount);
            st.txn(J.s(p, "payee"), 4, true, amount, "bal", "任务收入-" + J.s(t, "desc"), J.s(J.obj(st.user(J.s(p, "payer")), "profile"), "avatar"),
                    J.s(p, "payer"), J.s(p, "payee"), 0);
        }
    }

    /** Whether the payout's order or task still waits for this payment. */
    boolean payable(JsonObject p) {
        if ("order".equals(J.s(p, "kind"))) return J.i(st.orders.get(J.s(p, "ref")), "status") == 2;
        return J.i(st.tasks.get(J.s(p, "ref")), "status") == 8;
    }

    /** Time-outs: unpaid orders close, unaccepted paid ones are refunded, unconfirmed ones settle; open tasks past their limit expire. */
    private void tick() {
        long now = Store.now();
        for (JsonObject o : st.orders.values()) {
            int s = J.i(o, "status");
            if (s == 2 && J.l(o, "payExp") < now) close(o, 4);
            else if (s == 3 && J.l(o, "acptExp") < now) close(o, 5);
            else if (s == 9 && J.l(o, "cfmExp") < now) settle(o);
        }
        for (JsonObject t : st.tasks.values())
            if (J.i(t, "status") == 1 && J.l(t, "lt") != 1 && J.l(t, "limit") > 0 && J.l(t, "limit") < now / 1000) t.addProperty("status", 4);
    }

    // ---- tasks ----
    private JsonObject createTask(String puid, JsonObject body) {
        String desc = J.s(body, "desc");
        if (desc == null || desc.trim().isEmpty()) throw err(BAD, "请填写任务描述");
        int lt = J.i(body, "lt"), neg = J.i(body, "neg");
        long fee = J.l(body, "fee"), limit = J.l(body, "limit");
        if (lt < 1 || lt > 3) throw err(BAD, "请选择时间");
        if (lt != 1 && limit <= Store.sec()) throw err(BAD, "截止时间必须晚于现在");
        if (fee < 0 || fee == 0 && neg != 1) throw err(BAD, "请填写服务费用");
        double[] g = Store.geo(body.get("geo"));
        JsonObject address = J.obj(body, "address");
        String tid = st.id();
        JsonObject t = J.o("tid", tid, "puid", puid, "desc", desc.trim(), "fee", fee, "neg", neg, "lt", lt, "limit", limit, "status", 1,
                "ccode", st.ccodeOf(J.s(address, "city")), "address", address, "remarks", J.s(body, "remarks"), "imgs", new JsonArray(), "review", 0,
                "geo", g == null ? null : J.o("coordinates", J.a(java.util.Arrays.asList(g[0], g[1]))), "createdAt", Store.now(), "updatedAt", Store.now());
        st.tasks.put(tid, t);
        return t;
    }

    JsonObject view(JsonObject t, String viewer) {
        JsonObject v = J.pub(t);
        v.addProperty("type", J.s(t, "puid").equals(viewer) ? "p" : "a");
        v.add("pinfo", st.brief(J.s(t, "puid")));
        v.add("ainfo", st.brief(J.s(t, "auid")));
        v.addProperty("phone", J.s(st.user(J.s(t, "puid")), "mobile"));
        JsonObject p = st.payouts.get(J.s(t, "$payout"));
        if (p != null) v.add("payouts", J.o("oid", J.s(p, "id"), "amount", J.l(p, "amount"), "status", J.i(p, "status")));
        return v;
    }

    private Object patchTask(Req r) {
        JsonObject t = Store.found(st.tasks, r.p.get("tid"), "任务");
        String action = r.need("action"), me = r.uid();
        boolean pub = me.equals(J.s(t, "puid")), acc = me.equals(J.s(t, "auid"));
        int s = J.i(t, "status");
        switch (action) {
            case "accept":
                if (pub) throw err(FORBIDDEN, "不能领取自己发布的任务");
                if (s != 1) throw err(STATE, "任务已被领取或已结束");
                t.addProperty("auid", me);
                t.addProperty("acceptedAt", "" + Store.now());
                t.addProperty("status", 3);
                break;
            case "start":
                step(t, acc, s == 3, 7);
                t.addProperty("startedAt", "" + Store.now());
                break;
            case "complete":
                long amount = J.l(t, "fee") > 0 ? J.l(t, "fee") : r.n("amount", 0);
                if (acc && s == 7 && amount <= 0) throw err(BAD, "请填写服务费用");
                step(t, acc, s == 7, 8);
                t.addProperty("completedAt", "" + Store.now());
                String poid = st.id();
                st.payouts.put(poid, J.o("id", poid, "kind", "task", "ref", J.s(t, "tid"), "payer", J.s(t, "puid"), "payee", me, "amount", amount,
                        "status", 1, "title", "任务支付-" + J.s(t, "desc")));
                t.addProperty("$payout", poid);
                break;
            case "recall":
                JsonObject why = reason(r, "t_rcl");
                step(t, pub, s == 1, 2);
                t.add("cancel", why);
                break;
            case "cancel":
                if (!pub && !acc) throw err(FORBIDDEN, "无权进行此操作");
                JsonObject because = reason(r, pub ? "t_cnl_p" : "t_cnl_a");
                step(t, true, s == 3, pub ? 5 : 6);
                t.add("cancel", because);
                break;
            default:
                throw err(BAD, "不支持的操作: " + action);
        }
        t.addProperty("updatedAt", Store.now());
        return null;
    }

    private JsonObject reason(Req r, String type) {
        int code = (int) r.n("code", 0);
        String text = services.reason(type, code);
        if (text == null) throw err(BAD, "请选择原因");
        return J.o("code", code, "reason", r.s("reason") != null && !r.s("reason").trim().isEmpty() ? r.s("reason") : text);
    }

    private Object taskList(Req r, String role) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : st.tasks.values()) if (r.uid().equals(J.s(t, role))) l.add(0, view(t, r.uid()));
        return J.list(l);
    }
}
