package com.landaren.jike.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;

import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the order, address and comment screens. */
public final class OrderKit {
    public static final String PKG = "com.landaren.jike";

    private OrderKit() {
    }

    public static Activity open(Class<?> type, Intent extras) {
        return AppHost.launch(extras.setClassName(PKG, type.getName()));
    }

    public static String text(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView()).toString();
    }

    public static String text(Dialog d) {
        return AppHost.texts(d.getWindow().getDecorView()).toString();
    }

    /** Waits for the condition while the app's clock moves on too (animations, snackbar queue, countdowns). */
    public static boolean until(BooleanSupplier condition, long millis) {
        return AppHost.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, millis);
    }

    public static void waitText(Activity a, String s) {
        assertTrue("no \"" + s + "\" in " + text(a), until(() -> text(a).contains(s), 10000));
    }

    /** The text of the dialog shown last, "" when none. */
    public static String sheet() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : text(d);
    }

    /** Each test's app starts without the snackbar queue of the one before (the support library keeps it in a static). */
    public static void freshSnackbars() {
        try {
            Field f = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    /** The next screen the app started, of the given type, shown. */
    public static Activity next(Class<?> type) {
        Intent next = AppHost.nextScreen(10000);
        assertNotNull("no screen started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return AppHost.launch(next);
    }

    /** Runs the screen the caller started for a result, then hands its result back. */
    public static void forResult(Activity caller, Class<?> type, java.util.function.Consumer<Activity> work) {
        Intent next = AppHost.nextScreen(10000);
        assertNotNull("no screen started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        Activity a = AppHost.launch(next);
        work.accept(a);
        assertTrue(a.getClass().getSimpleName() + " did not finish: " + text(a), AppHost.runUntil(a::isFinishing, 10000));
        shadowOf(caller).receiveResult(next, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    public static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** The titles of the activity's title-bar menu (BaseActivity.setMenuTitle). */
    public static String menuTitles(Activity a) {
        Menu m = menuOf(a);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < m.size(); i++) b.append(m.getItem(i).getTitle()).append(',');
        return b.toString();
    }

    /** Picks the title-bar menu item with this title, as its popup does. */
    public static void menu(Activity a, String title) {
        Menu m = menuOf(a);
        for (int i = 0; i < m.size(); i++)
            if (title.contentEquals(m.getItem(i).getTitle())) {
                ((BaseActivity) a).onMenuItemClicked(m.getItem(i));
                return;
            }
        throw new AssertionError("no menu item " + title + " in " + menuTitles(a));
    }

    private static Menu menuOf(Activity a) {
        try {
            Field f = BaseActivity.class.getDeclaredField("mMenu");
            f.setAccessible(true);
            return (Menu) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types digits into the password sheet shown last. */
    public static void typePassword(String digits) {
        EditText field = dialog().findViewById(R.id.sdk2_pwd_edit_simple);
        for (char c : digits.toCharArray()) field.append(String.valueOf(c));
        AppHost.runUntil(() -> false, 100);
    }

    /** Set-up through the backend's API, as the signed-in user. */
    public static JsonObject api(String method, String path, String json) {
        try {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(AppHost.backend().apiUrl() + path))
                    .header("Content-Type", "application/json").header("authorization", "Bearer " + AppConfig.getInstance().getToken())
                    .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
            JsonObject r = new Gson().fromJson(HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body(), JsonObject.class);
            assertEquals(r.toString(), 0, r.get("code").getAsInt());
            return r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed-in user sets a pay password (SMS verification, then the password) and gets a balance. */
    public static void payPassword(String phone, String pass, long cents) {
        api("GET", "sms/code?mobile=" + phone + "&type=setpp", null);
        String verif = api("POST", "sms/verifications", "{\"mobile\":\"" + phone + "\",\"smscode\":\"" + AppHost.backend().lastSmsCode(phone) + "\"}")
                .get("verif").getAsString();
        api("POST", "account/password", "{\"pass\":\"" + Sha256.turnBase64(Sha256.encrypt(pass, "").getBytes()) + "\",\"verif\":\"" + verif + "\"}");
        if (cents > 0) AppHost.backend().topUp(AppConfig.getInstance().getUid(), cents);
    }

    /** Signs a known user in again through the login screen. */
    public static void signInAgain(String phone) {
        Activity login = open(LoginActivity.class, new Intent().putExtra("activity_name", HomeActivity.class.getName()));
        String old = AppHost.backend().lastSmsCode(phone);
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.get_sms_code).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.backend().lastSmsCode(phone) != null && !AppHost.backend().lastSmsCode(phone).equals(old)
                && login.findViewById(R.id.login).isEnabled(), 10000)); // the signed-in user's session is ended and a guest registered first
        ((EditText) login.findViewById(R.id.sms_code)).setText(AppHost.backend().lastSmsCode(phone));
        login.findViewById(R.id.login).performClick();
        assertEquals(HomeActivity.class.getName(), AppHost.nextScreen(10000).getComponent().getClassName());
    }

    /** Clicks the row of the list whose item matches. */
    public static void clickRow(AdapterView<?> list, Predicate<Object> match) {
        assertTrue("no matching row", AppHost.runUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i) != null && match.test(list.getItemAtPosition(i))) return true;
            return false;
        }, 10000));
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) != null && match.test(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, 0);
                return;
            }
    }

    /** The view of a ViewPager's page (a fragment of a FragmentPagerAdapter). */
    public static View page(Activity a, int pager, int index) {
        ViewPager vp = a.findViewById(pager);
        assertTrue(AppHost.runUntil(() -> vp.getAdapter() != null && vp.getAdapter().getCount() > index, 10000));
        vp.setCurrentItem(index);
        AppHost.runUntil(() -> false, 200);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(index).getView();
    }

    /** The user comes back to the screen (after a payment app or another screen). */
    public static void comeBack(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /** Epoch seconds of hour:00 on the day that is days from today. */
    public static long slot(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Test set-up: the signed-in user saves an address in Hangzhou through the API; returns its aid. */
    public static String address(String name, String phone) {
        return api("POST", "account/addresses", "{\"province\":\"浙江省\",\"city\":\"杭州市\",\"district\":\"西湖区\",\"building\":\"黄龙大厦\","
                + "\"details\":\"8楼\",\"name\":\"" + name + "\",\"gender\":1,\"phone\":\"" + phone + "\",\"geo\":[120.15,30.27]}").get("aid").getAsString();
    }

    /** Test set-up: the signed-in buyer orders two units of a service at a time through the API, and pays by balance when pass is given. */
    public static String order(String aid, String sid, long time, String pass) {
        JsonObject o = api("POST", "orders", "{\"aid\":\"" + aid + "\",\"list\":[{\"sid\":\"" + sid + "\",\"num\":2,\"lt\":3,\"time\":" + time + "}]}");
        if (pass != null) api("POST", "payments/orders/" + o.getAsJsonObject("payouts").get("oid").getAsString(),
                "{\"mode\":\"bal\",\"pass\":\"" + Sha256.turnBase64(Sha256.encrypt(pass, "").getBytes()) + "\"}");
        return o.get("oid").getAsString();
    }

    public static int status(String oid) {
        return row("orders", "oid", oid).get("status").getAsInt();
    }

    public static JsonObject row(String table, String key, String value) {
        for (JsonObject o : AppHost.backend().rows(table)) if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        return null;
    }

    public static long balance(String uid) {
        return row("users", "uid", uid).get("$bal").getAsLong();
    }
}
