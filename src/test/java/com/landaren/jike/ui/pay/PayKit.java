package com.landaren.jike.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.ui.pay.setpassword.SetPasswordActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test helpers for the money screens: sign-in with a topped-up balance, typing into PasswordView, dialogs, screens. */
public final class PayKit {
    public static final String PKG = "com.landaren.jike";

    private PayKit() {
    }

    public static Intent screen(Class<?> type) {
        return new Intent().setClassName(PKG, type.getName());
    }

    /** Signs in through the app, then the operator tops the balance up by the given cents (0: none). */
    public static String signIn(String phone, String nick, long cents) {
        String uid = Users.signIn(phone, nick);
        if (cents > 0) AppHost.backend().topUp(uid, cents);
        return uid;
    }

    /** Types digits into the PasswordView under root, one key at a time. */
    public static void type(View root, String digits) {
        EditText edit = (EditText) root.findViewById(R.id.sdk2_pwd_edit_simple);
        assertNotNull("no password field", edit);
        for (char c : digits.toCharArray()) edit.setText(String.valueOf(c));
        AppHost.runUntil(() -> false, 50);
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", d);
        return d.getWindow().getDecorView();
    }

    /** Whether the dialog shown last (as it changes) shows the text within the time. */
    public static boolean dialogShows(String text, long ms) {
        return AppHost.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text);
        }, ms);
    }

    public static boolean shows(View root, String text, long ms) {
        return AppHost.runUntil(() -> AppHost.texts(root).contains(text), ms);
    }

    public static boolean shows(Activity a, String text, long ms) {
        return shows(a.getWindow().getDecorView(), text, ms);
    }

    /** The next screen the app starts, which must be of the given type, shown. */
    public static Activity next(Class<?> type) {
        Intent next = AppHost.nextScreen(10000);
        assertNotNull("no screen started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return AppHost.launch(next);
    }

    /** Sets the pay password through the app's own screens: SMS code, then the password twice. */
    public static void setPayPassword(String phone, String pass) {
        Activity set = AppHost.launch(screen(SetPasswordActivity.class));
        set.findViewById(R.id.turn_to_sms).performClick();
        assertTrue("no SMS sent", AppHost.runUntil(() -> AppHost.texts(set.getWindow().getDecorView()).toString().contains("发\n送了验证短信"), 10000));
        ((EditText) set.findViewById(R.id.sms_code)).setText(AppHost.backend().lastSmsCode(phone));
        set.findViewById(R.id.turn_to_set_password).performClick();
        assertTrue(shows(set, "请输入6位数字作为密码", 10000));
        type(set.getWindow().getDecorView(), pass);
        assertTrue(shows(set, "请再次输入密码", 5000));
        type(set.getWindow().getDecorView(), pass);
        set.findViewById(R.id.sure_button).performClick();
        assertTrue("password not set", AppHost.runUntil(set::isFinishing, 10000));
    }

    /** Another party's request straight to the backend (what that party's own app would send); returns data, fails on an error code. */
    public static JsonElement rest(String token, String method, String path, Object body) {
        Request.Builder b = new Request.Builder().url(AppHost.backend().apiUrl() + path);
        if (token != null) b.header("authorization", "Bearer " + token);
        b.method(method, body == null ? null : RequestBody.create(MediaType.get("application/json"), new Gson().toJson(body)));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            JsonObject o = new Gson().fromJson(r.body().string(), JsonObject.class);
            assertEquals(o.toString(), 0, o.get("code").getAsInt());
            return o.get("data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A session token for another party (SMS sign-in through the backend). */
    public static String token(String phone) {
        rest(null, "GET", "sms/code?type=sign&mobile=" + phone, null);
        JsonObject sign = new JsonObject();
        sign.addProperty("mobile", phone);
        sign.addProperty("smscode", AppHost.backend().lastSmsCode(phone));
        return rest(null, "POST", "sign", sign).getAsJsonObject().get("token").getAsString();
    }

    /** What Ping++ does once the payer has paid a charge: reports charge.succeeded to the backend's webhook. */
    public static void pingPaid(JsonObject charge) {
        JsonObject paid = charge.deepCopy(), event = new JsonObject(), data = new JsonObject();
        paid.addProperty("paid", true);
        data.add("object", paid);
        event.addProperty("type", "charge.succeeded");
        event.add("data", data);
        rest(null, "POST", "webhooks/pingpp", event);
    }

    /** Binds a bank card the way the app's two add-card steps call the backend (card check, then holder data). */
    public static void bindCard(String token, String no, String name, String id, String mobile) {
        JsonObject body = new JsonObject();
        body.addProperty("bcid", rest(token, "GET", "validation/bankcard?cardno=" + no, null).getAsJsonObject().get("bcid").getAsString());
        body.addProperty("realname", name);
        body.addProperty("idcard", id);
        body.addProperty("mobile", mobile);
        if (no.startsWith("6225")) body.addProperty("validity", "12/30");
        rest(token, "POST", "identification/bankcard", body);
    }

    /** The app opened PingActivity; its Ping++ payment screen covers it and returns, then the user is back on the caller. */
    public static void payByPing(ActivityController<? extends Activity> caller, boolean paid) {
        Intent ping = AppHost.nextScreen(10000);
        assertNotNull("PingActivity not started", ping);
        assertEquals(PingActivity.class.getName(), ping.getComponent().getClassName());
        caller.pause();
        ActivityController<PingActivity> p = Robolectric.buildActivity(PingActivity.class, ping).setup();
        AppHost.runUntil(() -> AppHost.backend().rows("payments").stream().anyMatch(x -> x.get("status").getAsInt() == 2
                && ping.getStringExtra(PingActivity.CHARGE).contains(x.get("id").getAsString())), paid ? 10000 : 0);
        p.pause().resume();
        assertTrue(p.get().isFinishing());
        caller.resume();
    }

    /** The pay password as the app sends and the backend keeps it: Base64 of the lower-case hex SHA-256 of the digits. */
    public static String hashed(String digits) {
        try {
            String hex = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(digits.getBytes("UTF-8"))));
            return Base64.encodeToString(hex.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
