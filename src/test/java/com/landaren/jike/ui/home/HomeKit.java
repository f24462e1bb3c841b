package com.landaren.jike.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.jike.AppConfig;
import com.landaren.jike.adapter.home.HomeViewHandle;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.ui.order.OrderKit;
import com.landaren.jike.util.UserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Calendar;
import java.util.function.Predicate;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test helpers for the home, login, settings and web jobs: a second device on the backend's HTTP API, view look-ups. */
public final class HomeKit {
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private HomeKit() {
    }

    /** A new process starts without the singletons a previous test left (views bound to its activities, the cached user). */
    public static void freshProcess() {
        String[] names = {"HomeBannerView", "HomeBannerDefView", "HomeBannerLNView", "HomeKlotskILView", "HomeKlotskIRView",
                "HomeStyleScrollBlkView", "HomeBizSupSerView", "HomeBizSerEvalView", "HomeBizSerFullimgView", "HomeOrderView",
                "HomeAcceptOrderView", "HomeReleaseTaskView", "HomeAcceptTaskView"};
        try {
            for (String n : names) clearSingleton(Class.forName("com.landaren.jike.adapter.home.views." + n));
            clearSingleton(HomeViewHandle.class);
            clearSingleton(UserManager.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearSingleton(Class<?> c) throws IllegalAccessException {
        for (Field f : c.getDeclaredFields())
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                f.setAccessible(true);
                f.set(null, null);
            }
    }

    /** Opens Home the way StartActivity does and waits for the hub. */
    public static Activity home() {
        Activity home = AppHost.launch(new Intent().setClassName("com.landaren.jike", HomeActivity.class.getName())
                .putExtra("seek_hints", (Object[]) AppConfig.getInstance().getSeekHints().split(",")));
        assertTrue("hub not shown", AppHost.runUntil(() -> shows(home, "任务广场"), 10000));
        return home;
    }

    public static boolean shows(Activity a, String text) {
        return AppHost.texts(laidOut(a)).contains(text);
    }

    /** The window after the layout pass a device runs on its next frame (the host here runs none for nested list rows). */
    public static View laidOut(Activity a) {
        View d = a.getWindow().getDecorView();
        if (d.isLayoutRequested() && d.getWidth() > 0) {
            d.measure(View.MeasureSpec.makeMeasureSpec(d.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(d.getHeight(), View.MeasureSpec.EXACTLY));
            d.layout(d.getLeft(), d.getTop(), d.getRight(), d.getBottom());
        }
        return d;
    }

    /** The visible text view with exactly this text. */
    public static TextView text(View root, String text) {
        TextView t = find(root, TextView.class, v -> text.equals(v.getText().toString().trim()));
        assertNotNull("no view shows " + text, t);
        return t;
    }

    /** The first visible view of the type under root that matches. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, Class<T> type, Predicate<T> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v) && match.test((T) v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, match);
                if (t != null) return t;
            }
        return null;
    }

    /** Clicks the nearest clickable view around the text. */
    public static void click(Activity a, String text) {
        View v = text(a.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The next screen the app started; asserts its class. */
    public static Intent next(Class<?> screen) {
        Intent next = AppHost.nextScreen(8000);
        assertNotNull("no screen opened, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    // ---- a second device: the backend's API over HTTP ----
    public static JsonObject api(String method, String path, String token, String json) {
        try {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(AppHost.backend().apiUrl() + path))
                    .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                    .header("Content-Type", "application/json");
            if (token != null) b.header("authorization", "Bearer " + token);
            JsonObject r = JsonParser.parseString(HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
            assertEquals(path + ": " + r, 0, r.get("code").getAsInt());
            return r;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a phone in over HTTP (a new phone becomes a user with this nickname); returns its token. */
    public static String signIn(String phone, String nickname) {
        api("GET", "sms/code?type=sign&mobile=" + phone, null, null);
        String token = api("POST", "sign", null, "{\"mobile\":\"" + phone + "\",\"smscode\":\"" + AppHost.backend().lastSmsCode(phone) + "\"}")
                .getAsJsonObject("data").get("token").getAsString();
        if (nickname != null) api("PATCH", "account/profile", token, "{\"nickname\":\"" + nickname + "\",\"gender\":1}");
        return token;
    }

    public static String uid(String token) {
        return api("GET", "account", token, null).getAsJsonObject("data").get("uid").getAsString();
    }

    /** Publishes an open task in Hangzhou; returns its tid. */
    public static String publishTask(String token, String desc) {
        return api("POST", "tasks", token, "{\"desc\":\"" + desc + "\",\"fee\":2000,\"lt\":2,\"limit\":" + (System.currentTimeMillis() / 1000 + 86400)
                + ",\"address\":{\"province\":\"浙江省\",\"city\":\"杭州市\",\"details\":\"文一路 1 号\"}}").getAsJsonObject("data").get("tid").getAsString();
    }

    private static final String SERVICE = "5b0000000000000000000101";

    /** The start (seconds) of the first two free hours of the service from tomorrow on. */
    private static long freeSlot(String token) {
        com.google.gson.JsonArray days = api("GET", "services/" + SERVICE + "/timeslots", token, null).getAsJsonObject("data").getAsJsonArray("list");
        for (int d = 1; d < days.size(); d++) {
            String slots = days.get(d).getAsJsonObject().get("timeslot").getAsString();
            int i = slots.indexOf("1111");
            if (i >= 0) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, d);
                c.set(Calendar.HOUR_OF_DAY, i / 2);
                c.set(Calendar.MINUTE, i % 2 * 30);
                c.set(Calendar.SECOND, 0);
                return c.getTimeInMillis() / 1000;
            }
        }
        throw new IllegalStateException("no free slot");
    }

    /** Orders two hours of the seed cleaning service at its first free time; paid through a Ping++ charge and its webhook when asked. */
    public static String order(String token, boolean pay) {
        String aid = api("POST", "account/addresses", token, "{\"province\":\"浙江省\",\"city\":\"杭州市\",\"details\":\"文三路 1 号\",\"name\":\"张三\","
                + "\"phone\":\"13900009999\",\"geo\":[120.13,30.28]}").getAsJsonObject("data").get("aid").getAsString();
        JsonObject o = api("POST", "orders", token, "{\"aid\":\"" + aid + "\",\"list\":[{\"sid\":\"" + SERVICE + "\",\"num\":2,\"time\":"
                + freeSlot(token) + "}]}").getAsJsonObject("data");
        if (pay) {
            String charge = api("POST", "payments/orders/" + o.getAsJsonObject("payouts").get("oid").getAsString(), token, "{\"mode\":\"pingpp:alipay\"}")
                    .getAsJsonObject("data").getAsJsonObject("charge").get("id").getAsString();
            api("POST", "webhooks/pingpp", null, "{\"type\":\"charge.succeeded\",\"data\":{\"object\":{\"id\":\"" + charge + "\",\"paid\":\"true\"}}}");
        }
        return o.get("oid").getAsString();
    }

    /** Runs a paid order to status 10: the seed supplier accepts, starts and completes it; the signed-in buyer sets a pay password and confirms. */
    public static void toRating(String token, String phone, String oid) {
        String sup = signIn("13800000001", null);
        for (String a : new String[]{"accept", "start", "complete"}) api("PATCH", "orders/" + oid, sup, "{\"action\":\"" + a + "\"}");
        OrderKit.payPassword(phone, "pw", 0);
        api("PATCH", "orders/" + oid, token, "{\"action\":\"confirm\",\"pass\":\"" + Sha256.turnBase64(Sha256.encrypt("pw", "").getBytes()) + "\"}");
    }
}
