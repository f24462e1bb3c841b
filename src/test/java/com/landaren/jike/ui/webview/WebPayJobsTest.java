/*
 * Robolectric tests feed JS pay calls from a web page into WebViewActivity, then check the app's
 * answer to the page and what the AppHost backend recorded. openPage builds the activity on the
 * pay page. pay forges the bridge message, signed with an MD5 over nonce, timestamp, session token
 * and type, and answered polls the WebView's last loaded URL for the callback's status. balance
 * and order read backend rows directly, and createOrder posts an address and an order over REST.
 * pay reads the current token, so each test signs in or starts the app first, then calls openPage
 * before any pay.
 */
package com.landaren.jike.ui.webview;

import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.ui.pay.PaidPingpp;
import com.landaren.jike.Users;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.pay.PayKit;
import com.landaren.jike.ui.pay.setpassword.SetPasswordActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JS `pay` from a web page: the page's bridge message is what its iframe sends (yy://return/_fetchQueue/...). */
@RunWith(RobolectricTestRunner.class)
public class WebPayJobsTest {
    /**
     * Payee of the transfers; its balance is read before and after to check what it was credited.
     */
    private static final String REPAIRER = "5a0000000000000000000002";
    /**
     * Both fields are set by openPage and used by pay and answered, so openPage must run before
     * either.
     */
    private ActivityController<WebViewActivity> page;
    private WebView web;

    private void openPage() {
        page = Robolectric.buildActivity(WebViewActivity.class, PayKit.screen(WebViewActivity.class)
                .putExtra("web_url", AppConfig.getInstance().getWebUrlHead() + "pay").putExtra("title", "活动")).setup();
        web = (WebView) page.get().findViewById(R.id.webview);
    }

    /** The page calls pay(type, data) with a signature made from the session token, or a wrong one. */
    private void pay(String cb, String type, JSONObject data, boolean signed) throws Exception {
        // Keys go in alphabetical order; for cb_1 and type transfer the signed text is
        // nonce=ncb_1&timestamp=1&token=<token>&type=transfer. %032x restores leading zeros that
        // BigInteger drops from the digest.
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("nonce=n" + cb + "&timestamp=1&token=" + AppConfig.getInstance().getToken() + "&type=" + type).getBytes("UTF-8"))));
        // An unsigned call prefixes a 0, giving a 33-character sign that cannot equal the
        // 32-character one.
        JSONObject d = new JSONObject().put("type", type).put("nonce", "n" + cb).put("timestamp", "1").put("sign", signed ? sign : "0" + sign).put("data", data);
        // The payload travels as a string inside a one-element queue array, then is URL-encoded
        // into the fetchQueue URL the WebViewClient intercepts.
        String queue = new JSONArray().put(new JSONObject().put("handlerName", "pay").put("data", d.toString()).put("callbackId", cb)).toString();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8"));
    }

    /** Whether the app answered the page's callback with this status. */
    private boolean answered(String cb, String status) {
        // responseData is itself a JSON string, so its inner quotes show up with two backslashes
        // before each quote in the loaded URL. The match stops right after the status value's
        // prefix.
        return AppHost.runUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .contains("\"responseId\":\"" + cb + "\",\"responseData\":\"{\\\\\"status\\\\\":\\\\\"" + status), 10000);
    }

    private static long balance(String uid) {
        // An unknown uid fails the test instead of reading as 0.
        for (JsonObject u : AppHost.backend().rows("users")) if (uid.equals(u.get("uid").getAsString())) return u.get("$bal").getAsLong();
        throw new AssertionError(uid);
    }

    private static JsonObject order(String oid) {
        // get() throws when no order row has this oid.
        return AppHost.backend().rows("orders").stream().filter(o -> oid.equals(o.get("oid").getAsString())).findFirst().get();
    }

    /** The buyer orders two hours of cleaning (90.00) for a day ahead; returns the order as the backend answers it. */
    private static JsonObject createOrder(int daysAhead) {
        String token = AppConfig.getInstance().getToken();
        JsonObject addr = new JsonObject();
        for (String[] kv : new String[][]{{"province", "浙江省"}, {"city", "杭州市"}, {"details", "文三路1号"}, {"name", "买家"}, {"phone", "13900000000"}})
            addr.addProperty(kv[0], kv[1]);
        String aid = PayKit.rest(token, "POST", "account/addresses", addr).getAsJsonObject().get("aid").getAsString();
        Calendar at = Calendar.getInstance();
        // The order time is daysAhead days from now at 13:30 local time, sent in whole seconds.
        at.add(Calendar.DAY_OF_MONTH, daysAhead);
        at.set(Calendar.HOUR_OF_DAY, 13);
        at.set(Calendar.MINUTE, 30);
        JsonObject item = new JsonObject(), body = new JsonObject();
        item.addProperty("sid", "5b0000000000000000000101");
        item.addProperty("num", 2);
        item.addProperty("time", at.getTimeInMillis() / 1000);
        JsonArray list = new JsonArray();
        list.add(item);
        body.addProperty("aid", aid);
        body.add("list", list);
        return PayKit.rest(token, "POST", "orders", body).getAsJsonObject();
    }

    /**
     * With the PaidPingpp shadow installed, a WeChat payment counts as paid only while its static
     * flag is set.
     */
    @Test
    @Config(shadows = PaidPingpp.class)
    public void jsTransferPaysByBalanceOrWeChatAndAnswersThePage() throws Exception {
        String uid = PayKit.signIn("13700000501", "网甲", 10000);
        long before = balance(REPAIRER);
        openPage();
        JSONObject data = new JSONObject().put("payee", "李师傅维修").put("to", REPAIRER).put("amount", "800");
        // The wrong signature gets the answer failed.
        pay("cb_0", "transfer", data, false);
        assertTrue(answered("cb_0", "failed"));
        // Signed, but no pay password exists yet: the balance option opens SetPasswordActivity,
        // and cancelling the sheet answers canceled.
        pay("cb_n", "transfer", data, true);
        assertTrue(PayKit.dialogShows("当前可用余额 100.00", 10000));
        PayKit.dialog().findViewById(R.id.account_pay).performClick();
        PayKit.next(SetPasswordActivity.class);
        PayKit.dialog().findViewById(R.id.cancel).performClick();
        assertTrue(answered("cb_n", "canceled"));
        PayKit.setPayPassword("13700000501", "112233");

        pay("cb_1", "transfer", data, true);
        assertTrue(PayKit.dialogShows("转账给李师傅维修", 5000));
        View sheet = PayKit.dialog();
        assertTrue(PayKit.shows(sheet, "当前可用余额 100.00", 10000));
        // 800 cents is shown as ￥8.00; transfers disable alipay, while the order test below
        // expects it enabled.
        assertTrue(AppHost.texts(sheet).contains("￥8.00"));
        assertFalse(sheet.findViewById(R.id.alipay).isEnabled());
        sheet.findViewById(R.id.account_pay).performClick();
        assertTrue(PayKit.dialogShows("输入支付密码", 5000));
        PayKit.type(PayKit.dialog(), "112233");
        assertTrue(answered("cb_1", "succeeded"));
        // Payer 10000 − 800 = 9200; payee gains 800.
        assertEquals(9200, balance(uid));
        assertEquals(before + 800, balance(REPAIRER));

        // put changes the same data object, so amount is now 20000 (￥200.00) against 9200 (92.00),
        // and the page must show 余额不足.
        pay("cb_2", "transfer", data.put("amount", "20000"), true);
        assertTrue(PayKit.dialogShows("￥200.00", 5000) && PayKit.dialogShows("当前可用余额 92.00", 10000)); // the balance comes by its own request
        PayKit.dialog().findViewById(R.id.account_pay).performClick();
        assertTrue(PayKit.shows(page.get(), "余额不足", 5000));

        // The flag is static, so finally resets it even when an assertion fails, keeping other
        // tests from seeing payments as paid.
        PaidPingpp.paid = true;
        try {
            pay("cb_3", "transfer", data.put("amount", "300"), true);
            assertTrue(PayKit.dialogShows("￥3.00", 5000));
            PayKit.dialog().findViewById(R.id.wechat_pay).performClick();
            PayKit.payByPing(page, true);
        } finally {
            PaidPingpp.paid = false;
        }
        assertTrue(answered("cb_3", "succeeded"));
        // The WeChat transfer of 300 brings the payee to before + 800 + 300, and the payer's
        // balance stays 9200 because this payment did not use it.
        assertEquals(before + 1100, balance(REPAIRER));
        assertEquals(9200, balance(uid));
    }

    @Test
    public void jsOrderLoadsTheOrderThenPaysItFromTheSheet() throws Exception {
        String uid = PayKit.signIn("13700000502", "网乙", 20000);
        PayKit.setPayPassword("13700000502", "445566");
        // createOrder prices two hours at 90.00, that is 9000 cents.
        String oid = createOrder(5).get("oid").getAsString();
        openPage();
        pay("cb_1", "order", new JSONObject().put("oid", oid), true);
        assertTrue(PayKit.dialogShows("订单付款", 10000));
        View sheet = PayKit.dialog();
        assertTrue(AppHost.texts(sheet).contains("￥90.00"));
        assertTrue(sheet.findViewById(R.id.alipay).isEnabled());
        sheet.findViewById(R.id.account_pay).performClick();
        assertTrue(PayKit.dialogShows("输入支付密码", 5000));
        PayKit.type(PayKit.dialog(), "445566");
        assertTrue(answered("cb_1", "succeeded"));
        assertEquals(3, order(oid).get("status").getAsInt());
        // The order's status moves to 3 and 20000 − 9000 = 11000 remains.
        assertEquals(11000, balance(uid));

        // Paying the same order again must show 订单异常 on the page.
        pay("cb_2", "order", new JSONObject().put("oid", oid), true);
        assertTrue(PayKit.shows(page.get(), "订单异常", 10000));
    }

    @Test
    public void jsConfirmTakesThePasswordAndConfirmsTheOrder() throws Exception {
        PayKit.signIn("13700000503", "网丙", 20000);
        PayKit.setPayPassword("13700000503", "778899");
        JsonObject created = createOrder(6);
        String oid = created.get("oid").getAsString();
        JsonObject bal = new JsonObject();
        bal.addProperty("mode", "bal");
        bal.addProperty("pass", PayKit.hashed("778899"));
        // The order is paid by balance straight over REST with the hashed password, and the path
        // uses the oid under payouts, not the order's own oid.
        PayKit.rest(AppConfig.getInstance().getToken(), "POST", "payments/orders/" + created.getAsJsonObject("payouts").get("oid").getAsString(), bal);
        String supplier = PayKit.token("13800000001");
        long supplierBefore = balance("5a0000000000000000000001");
        // The supplier moves the order through accept, start and complete in that order before the
        // page asks to confirm it.
        for (String action : new String[]{"accept", "start", "complete"}) {
            JsonObject patch = new JsonObject();
            patch.addProperty("action", action);
            PayKit.rest(supplier, "PATCH", "orders/" + oid, patch);
        }
        openPage();
        pay("cb_1", "confirm", new JSONObject().put("oid", oid), true);
        assertTrue(PayKit.dialogShows("输入支付密码", 5000));
        PayKit.dialog().findViewById(R.id.cancel).performClick();
        assertTrue(answered("cb_1", "canceled"));

        pay("cb_2", "confirm", new JSONObject().put("oid", oid), true);
        PayKit.type(PayKit.dialog(), "000000");
        // A wrong password shows 支付密码错误 and leaves status at 9; the right one moves it to 10 and
        // credits the supplier the full 9000.
        assertTrue(PayKit.shows(page.get(), "支付密码错误", 10000));
        assertEquals(9, order(oid).get("status").getAsInt());
        pay("cb_3", "confirm", new JSONObject().put("oid", oid), true);
        PayKit.type(PayKit.dialog(), "778899");
        assertTrue(answered("cb_3", "succeeded"));
        assertEquals(10, order(oid).get("status").getAsInt());
        assertEquals(supplierBefore + 9000, balance("5a0000000000000000000001"));
    }

    @Test
    public void jsPayFromAGuestOpensLogin() throws Exception {
        // Here the app is started without signing in, so even a signed pay call must lead to
        // LoginActivity.
        Users.startApp();
        openPage();
        pay("cb_1", "transfer", new JSONObject().put("payee", "李师傅维修").put("to", REPAIRER).put("amount", "100"), true);
        PayKit.next(LoginActivity.class);
    }
}
