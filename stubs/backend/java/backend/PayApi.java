// Stand-in for the app's backend: payments (balance and Ping++ charges with their webhook), wallet, pay password, transactions, withdrawals, bank cards and identity.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static backend.Backend.PUB;
import static backend.Backend.USER;
import static backend.Store.BAD;
import static backend.Store.FORBIDDEN;
import static backend.Store.STATE;
import static backend.Store.err;

final class PayApi {
    private final Store st;
    private final OrderApi orders;
    private final AccountApi accounts;

    PayApi(Backend b) {
        st = b.st;
        orders = b.orderApi;
        accounts = b.accounts;
        b.on("POST", "payments/orders/{oid}", USER, r -> {
            JsonObject p = Store.found(st.payouts, r.p.get("oid"), "支付单");
            if (!r.uid().equals(J.s(p, "payer"))) throw err(FORBIDDEN, "无权支付该订单");
            if (J.i(p, "status") != 1 || !orders.payable(p)) throw err(STATE, "该订单已支付或已关闭");
            String mode = r.need("mode");
            if (mode.equals("bal")) {
                st.checkPass(st.user(r.uid()), r.s("pass"));
                st.credit(r.uid(), -J.l(p, "amount"));
                orders.paid(p, "bal");
                return null;
            }
            return J.o("charge", charge(mode, J.o("kind", "payout", "ref", J.s(p, "id"), "payer", r.uid(), "to", J.s(p, "payee"),
                    "amount", J.l(p, "amount"), "title", J.s(p, "title"))));
        });
        b.on("POST", "payments/transfers", USER, r -> {
            JsonObject to = st.user(r.need("to"));
            long amount = r.n("amount", 0);
            if (amount <= 0) throw err(BAD, "请输入正确的金额");
            if (J.s(to, "uid").equals(r.uid())) throw err(BAD, "不能转账给自己");
            String mode = r.need("mode");
            if (mode.equals("bal")) {
                st.checkPass(st.user(r.uid()), r.s("pass"));
                st.credit(r.uid(), -amount);
                transfer(r.uid(), J.s(to, "uid"), amount, "bal");
                return null;
            }
            return J.o("charge", charge(mode, J.o("kind", "transfer", "payer", r.uid(), "to", J.s(to, "uid"), "amount", amount,
                    "title", "转账给" + st.nick(to))));
        });
        b.on("GET", "payments/check/{id}", USER, r -> {
            JsonObject pay = Store.found(st.payments, r.p.get("id"), "支付");
            if (!r.uid().equals(J.s(pay, "payer"))) throw err(FORBIDDEN, "无权查看该支付");
            if (J.i(pay, "status") != 2) throw err(Store.UNPAID, "支付尚未完成");
            return J.o("amount", "" + J.l(pay, "amount"));
        });
        b.on("POST", "webhooks/pingpp", PUB, r -> {
            JsonObject obj = J.obj(J.obj(r.body, "data"), "object");
            JsonObject ch = Store.found(st.charges, J.s(obj, "id"), "charge");
            if (!"charge.succeeded".equals(r.s("type")) || !"true".equals(J.s(obj, "paid")) || ch.get("paid").getAsBoolean()) return null;
            ch.addProperty("paid", true);
            ch.addProperty("time_paid", Store.sec());
            JsonObject pay = st.payments.get(J.s(J.obj(ch, "metadata"), "id"));
            pay.addProperty("status", 2);
            String mode = J.s(ch, "channel");
            if ("transfer".equals(J.s(pay, "kind"))) {
                transfer(J.s(pay, "payer"), J.s(pay, "to"), J.l(pay, "amount"), mode);
                return null;
            }
            JsonObject p = st.payouts.get(J.s(pay, "ref"));
            if (J.i(p, "status") == 1) orders.paid(p, mode);
            return null;
        });
        // wallet and pay password
        b.on("GET", "account/wallet", USER, r -> {
            String uid = r.uid();
            int trans = 0, banks = 0, wdd = 0, cpn = 0, cpnNe = 0;
            for (JsonObject t : st.txns.values())
                if (uid.equals(J.s(t, "uid"))) {
                    if (J.l(t, "createdAt") >= Store.now() - 30 * 86_400_000L) trans++;
                    if (J.i(t, "type") == 2 && J.l(t, "createdAt") >= monthStart()) wdd++;
                }
            for (JsonObject c : st.cards.values()) if (uid.equals(J.s(c, "uid"))) banks++;
            String soon = Store.day(Store.now() + 3 * 86_400_000L);
            for (JsonObject c : st.coupons.values())
                if (uid.equals(J.s(c, "uid")) && J.i(c, "status") == 1 && !ServiceApi.expired(c)) {
                    cpn++;
                    if (J.s(c, "exp").compareTo(soon) <= 0) cpnNe++;
                }
            JsonObject u = st.user(uid);
            return J.o("uid", uid, "balance", J.l(u, "$bal"), "blockedBalance", 0, "useOnlyBalance", 0, "passset", u.has("$pass") ? 1 : 0,
                    "transCt", trans, "banksCt", banks, "wddCt", Math.max(0, J.i(J.obj(st.config, "withdrawal"), "f_ct") - wdd),
                    "cpnCt", cpn, "cpnNeCt", cpnNe);
        });
        b.on("POST", "account/password", USER, r -> {
            String pass = r.need("pass");
            accounts.useVerif(r.need("verif"), r.uid());
            st.user(r.uid()).addProperty("$pass", pass);
            return null;
        });
        b.on("POST", "account/password/verifications", USER, r -> {
            st.checkPass(st.user(r.uid()), r.need("pass"));
            return J.o("verif", accounts.verif(r.uid()));
        });
        b.on("GET", "transactions", USER, r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : st.txns.values())
                if (r.uid().equals(J.s(t, "uid"))) l.add(0, J.pick(t, "id", "title", "img", "amount", "income", "status", "type", "createdAt"));
            return J.o("updatedAt", "" + Store.now(), "list", J.a(J.page(l, r)));
        });
        b.on("GET", "transactions/{id}", USER, r -> {
            JsonObject t = Store.found(st.txns, r.p.get("id"), "交易");
            if (!r.uid().equals(J.s(t, "uid"))) throw err(FORBIDDEN, "无权查看该交易");
            JsonObject v = J.pick(t, "id", "no", "mode", "income", "status", "type", "amount", "handlingFee", "discountFee", "payerId", "payeeId",
                    "createdAt", "updatedAt", "title");
            String other = r.uid().equals(J.s(t, "payerId")) ? J.s(t, "payeeId") : J.s(t, "payerId");
            JsonObject b2 = other == null || other.equals(r.uid()) ? null : st.brief(other);
            if (b2 != null) v.add("user", J.pick(b2, "nickname", "phone", "gender", "avatar"));
            return v;
        });
        b.on("POST", "payments/withdrawals", USER, r -> {
            JsonObject u = st.user(r.uid()), w = J.obj(st.config, "withdrawal");
            JsonObject card = Store.found(st.cards, r.need("bankid"), "银行卡");
            if (!r.uid().equals(J.s(card, "uid"))) throw err(FORBIDDEN, "无权使用该银行卡");
            if (J.i(card, "support") != 1) throw err(STATE, "该银行卡不支持提现");
            long amount = r.n("amount", 0);
            if (amount < J.l(w, "min") || amount > J.l(w, "max")) throw err(BAD, "提现金额需在" + J.l(w, "min") / 100 + "到" + J.l(w, "max") / 100 + "元之间");
            st.checkPass(u, r.s("pass"));
            int done = 0;
            for (JsonObject t : st.txns.values())
                if (r.uid().equals(J.s(t, "uid")) && J.i(t, "type") == 2 && J.l(t, "createdAt") >= monthStart()) done++;
            long fee = 0;
            if (done >= J.l(w, "f_ct") || amount > J.l(w, "f_lim"))
                fee = Math.min(J.l(w, "hf_max"), Math.max(J.l(w, "hf_min"), (long) Math.ceil(amount * J.d(w, "rates"))));
            st.credit(r.uid(), -amount);
            st.txn(r.uid(), 2, false, amount, "bal", "提现到" + J.s(card, "bankname") + "(" + J.s(card, "cardno_end") + ")",
                    J.s(card, "logo"), r.uid(), null, fee);
            return null;
        });
        // bank cards and identity
        b.on("GET", "validation/bankcard", USER, r -> {
            String no = r.need("cardno").replace(" ", "");
            if (!no.matches("\\d{12,19}") || !luhn(no)) throw err(BAD, "银行卡号无效，请核对后重新输入");
            JsonObject bank = bank(no);
            String bcid = st.token();
            st.bcids.put(bcid, J.o("uid", r.uid(), "cardno", no, "bank", bank));
            JsonObject data = J.o("bankname", J.s(bank, "bankname"), "type", J.s(bank, "type"), "request", J.i(bank, "support") == 1 ? "true" : "false", "bcid", bcid);
            if ("true".equals(r.q("wdcheck"))) {
                if ("cc".equals(J.s(bank, "type"))) throw new ApiError(81, "信用卡不能用于提现，仍可绑定", data);
                if (J.i(bank, "support") != 1) throw new ApiError(82, "该银行暂不支持快捷提现，仍可绑定", data);
            }
            return data;
        });
        b.on("POST", "identification/bankcard", USER, r -> {
            JsonObject pending = st.bcids.get(r.need("bcid"));
            if (pending == null || !r.uid().equals(J.s(pending, "uid"))) throw err(STATE, "请重新输入银行卡号");
            AccountApi.mobile(r.need("mobile"));
            JsonObject u = st.user(r.uid()), bank = J.obj(pending, "bank");
            boolean known = J.s(u, "cardno") != null && (r.s("idcard") == null || r.s("idcard").trim().isEmpty());
            String name = known ? J.s(u, "realname") : r.need("realname"), id = known ? J.s(u, "cardno") : idcard(r.need("idcard"));
            if (J.s(u, "cardno") != null && (!id.equals(J.s(u, "cardno")) || !name.equals(J.s(u, "realname"))))
                throw err(FORBIDDEN, "持卡人信息与实名信息不一致");
            if ("cc".equals(J.s(bank, "type")) && (r.s("validity") == null || !r.s("validity").matches("\\d{1,2}/\\d{2}")))
                throw err(BAD, "请填写信用卡有效期");
            String no = J.s(pending, "cardno");
            int count = 0;
            for (JsonObject c : st.cards.values())
                if (r.uid().equals(J.s(c, "uid"))) {
                    count++;
                    if (no.equals(J.s(c, "$cardno"))) throw err(STATE, "该银行卡已绑定");
                }
            u.addProperty("realname", name);
            u.addProperty("cardno", id);
            st.bcids.remove(r.s("bcid"));
            String cid = st.id();
            st.cards.put(cid, J.o("id", cid, "uid", r.uid(), "$cardno", no, "cardno_end", no.substring(no.length() - 4), "bankname", J.s(bank, "bankname"),
                    "bank", J.s(bank, "bank"), "brand", brand(no), "type", J.s(bank, "type"), "pinyin", J.s(bank, "pinyin"),
                    "logo", "banks/" + J.s(bank, "bank") + ".png", "support", "dc".equals(J.s(bank, "type")) ? J.i(bank, "support") : 0,
                    "status", count == 0 ? 1 : 2, "createdAt", Store.now()));
            return null;
        });
        b.on("GET", "bankcards", USER, r -> {
            boolean wd = "withdraw".equals(r.q("type"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : st.cards.values())
                if (r.uid().equals(J.s(c, "uid"))) {
                    JsonObject v = wd ? J.pick(c, "id", "bank", "type", "bankname", "status", "cardno_end", "support", "logo")
                            : J.pick(c, "id", "bankname", "brand", "cardno_end", "status", "pinyin", "type", "logo", "bank");
                    if (J.i(c, "status") == 1) l.add(0, v);
                    else l.add(v);
                }
            return J.list(l);
        });
        b.on("GET", "identification/id", USER, r -> {
            JsonObject u = st.user(r.uid());
            String no = J.s(u, "cardno");
            return J.o("verified", no != null ? 1 : 0, "review", st.idVerified(u) == 3 ? 1 : 0, "realname", J.s(u, "realname"),
                    "cardno", no == null ? null : "no".equals(r.q("attr")) ? no : no.substring(0, 4) + "**********" + no.substring(14));
        });
        b.on("POST", "identification/idcard", USER, r -> {
            String name = r.need("realname"), id = idcard(r.need("cardno"));
            if (name.length() < 2 || name.length() > 20) throw err(BAD, "请填写真实姓名");
            JsonObject u = st.user(r.uid());
            u.addProperty("realname", name);
            u.addProperty("cardno", id);
            return null;
        });
    }

    /** A Ping++-shaped charge for a payout or a transfer; it stays unpaid until the webhook reports it paid. */
    private JsonObject charge(String mode, JsonObject pay) {
        if (!mode.equals("pingpp:wx") && !mode.equals("pingpp:alipay")) throw err(BAD, "不支持的支付方式");
        String channel = mode.substring(7), pid = st.id(), chid = "ch_" + st.token().substring(0, 24);
        long amount = J.l(pay, "amount"), now = Store.sec();
        pay.addProperty("id", pid);
        pay.addProperty("status", 1);
        pay.addProperty("chargeId", chid);
        st.payments.put(pid, pay);
        JsonObject cred = J.o("object", "credential");
        // The WeChat credential is built locally. appId and partnerId are fixed values, prepayId
        // comes from the payment id, and nonceStr and sign are random tokens, so no WeChat Pay SDK
        // will accept it. Ping++ instead returns a credential that WeChat issued and signed for
        // the charge.
        if (channel.equals("wx")) cred.add("wx", J.o("appId", "wx_local", "partnerId", "local", "prepayId", "wx" + pid, "nonceStr", st.token(),
                "timeStamp", now, "packageValue", "Sign=WXPay", "sign", st.token()));
        else cred.add("alipay", J.o("orderInfo", "out_trade_no=\"" + pid + "\"&total_fee=\"" + amount / 100.0 + "\"&subject=\"" + J.s(pay, "title") + "\""));
        // client_ip is always loopback and livemode is always false in this stub. Ping++ records
        // the client_ip sent with the charge request and sets livemode by the API key used.
        JsonObject ch = J.o("id", chid, "object", "charge", "created", now, "livemode", false, "paid", false, "refunded", false, "app", "app_local",
                "channel", channel, "order_no", pid, "client_ip", "127.0.0.1", "amount", amount, "amount_settle", amount, "currency", "cny",
                "subject", J.s(pay, "title"), "body", J.s(pay, "title"), "time_expire", now + 3600, "amount_refunded", 0,
                "refunds", J.o("object", "list", "url", "/v1/charges/" + chid + "/refunds", "has_more", false, "data", new ArrayList<Object>()),
                "metadata", J.o("id", pid, "type", "transfer".equals(J.s(pay, "kind")) ? 2 : 1), "credential", cred, "extra", new JsonObject());
        st.charges.put(chid, ch);
        return ch;
    }

    private void transfer(String from, String to, long amount, String mode) {
        st.credit(to, amount);
        JsonObject fu = st.user(from), tu = st.user(to);
        st.txn(from, 5, false, amount, mode, "转账给" + st.nick(tu), J.s(J.obj(tu, "profile"), "avatar"), from, to, 0);
        st.txn(to, 5, true, amount, mode, "收到" + st.nick(fu) + "的转账", J.s(J.obj(fu, "profile"), "avatar"), from, to, 0);
    }

    private static long monthStart() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ServiceApi.midnight(Store.now()));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    static boolean luhn(String no) {
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** An 18-character resident ID whose last character matches its ISO 7064 check. */
    static String idcard(String id) {
        id = id.trim().toUpperCase();
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        if (!id.matches("\\d{17}[\\dX]")) throw err(BAD, "身份证号码有误，请核对后重新输入");
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) throw err(BAD, "身份证号码有误，请核对后重新输入");
        return id;
    }

    private JsonObject bank(String no) {
        for (JsonObject b : J.objs(J.arr(st.seed, "banks"))) if (no.startsWith(J.s(b, "bin"))) return b;
        return J.o("bank", "UNION", "bankname", "银联卡", "type", "dc", "pinyin", "yinlian", "support", 0);
    }

    static String brand(String no) {
        if (no.startsWith("4")) return "visa";
        if (no.matches("5[1-5].*")) return "mc";
        if (no.startsWith("35")) return "jcb";
        if (no.startsWith("34") || no.startsWith("37")) return "amex";
        return "up";
    }
}
