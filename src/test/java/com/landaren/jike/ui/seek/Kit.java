package com.landaren.jike.ui.seek;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.Users;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.util.UserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AppHost;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test steps shared by the search, service, favourites and coupon tests. */
public final class Kit {
    private Kit() {
    }

    /** Reads (or, given a value, writes) a field of type c or a superclass. */
    public static Object field(Class<?> c, Object target, String name, Object... value) {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                if (value.length > 0) f.set(target, value[0]);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        throw new IllegalArgumentException(name);
    }

    /** Forgets the user kept in a static field by an earlier test, as a new process would. */
    public static void freshProcess() {
        field(UserManager.class, null, "INSTANCE", (Object) null);
    }

    /** The home screen (signed-in users are past the start screen), once the hub gave the search time. */
    public static Activity home() {
        Activity home = AppConfig.getInstance().getUid() == null ? Users.startApp() : AppHost.launch(to(HomeActivity.class));
        assertTrue(until(() -> AppConfig.getInstance().getSeekTime().get("time_def") > 0));
        return home;
    }

    /** Runs the main looper and its clock until the condition holds, at most 10 s. */
    public static boolean until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; ; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static void expect(View root, BooleanSupplier condition) {
        assertTrue("screen shows " + AppHost.texts(root), until(condition));
    }

    public static void settle() {
        until(() -> false);
    }

    public static Intent to(Class<?> screen) {
        return new Intent().setClassName("com.landaren.jike", screen.getName());
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The visible text view under root whose text is exactly text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = find(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    public static void sees(View root, String text) {
        assertTrue("not shown: " + text + " in " + AppHost.texts(root), until(() -> AppHost.texts(root).contains(text)));
    }

    /** Waits until a text under root contains the part. */
    public static void shows(View root, String part) {
        assertTrue("no " + part + " in " + AppHost.texts(root), until(() -> AppHost.texts(root).stream().anyMatch(t -> t.contains(part))));
    }

    /** Clicks the text, or the nearest clickable view around it. */
    public static void click(View root, String text) {
        sees(root, text);
        View target = find(root, text);
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        assertTrue(text + " is not clickable", target.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls to the list row (not a header or footer) that shows the text and clicks it. */
    public static void clickRow(ListView list, String text) {
        int[] at = {-1};
        assertTrue("no row " + text, until(() -> {
            for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount() && at[0] < 0; p++)
                if (find(list.getAdapter().getView(p, null, list), text) != null) at[0] = p;
            return at[0] >= 0;
        }));
        list.setSelection(at[0]);
        assertTrue(until(() -> at[0] >= list.getFirstVisiblePosition() && at[0] <= list.getLastVisiblePosition()));
        list.performItemClick(list.getChildAt(at[0] - list.getFirstVisiblePosition()), at[0], list.getItemIdAtPosition(at[0]));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls to the end as a finger does: the list settles there, its scroll listener hears "idle". */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((AbsListView.OnScrollListener) field(AbsListView.class, list, "mOnScrollListener")).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Turns a number picker to the label as a finger does (its listener hears the change). */
    public static void pick(NumberPicker picker, String label) {
        try {
            Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            m.setAccessible(true);
            m.invoke(picker, Arrays.asList(picker.getDisplayedValues()).indexOf(label), true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest window (dialog or popup) of the app. */
    @SuppressWarnings("unchecked")
    public static View topWindow() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            List<View> views = (List<View>) field(g, g.getMethod("getInstance").invoke(null), "mViews");
            return views.get(views.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a popup or dialog over the activity and returns it. */
    public static View popup(Activity a) {
        assertTrue("no popup over " + AppHost.texts(root(a)), until(() -> topWindow() != root(a)));
        return topWindow();
    }

    /** The next screen the app opened; asserts its class. */
    public static Intent next(Class<?> screen) {
        Intent next = AppHost.nextScreen(10000);
        assertNotNull("no screen opened, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Launches the next screen, its extras parcelled as between screens on a device. */
    public static Activity open(Class<?> screen) {
        return AppHost.launch(parcelled(next(screen)));
    }

    public static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Sets up data at the backend stand-in (with the app's token or another user's). */
    public static JsonObject api(String method, String path, String token, String json) {
        if (json == null && (method.equals("POST") || method.equals("PATCH"))) json = "{}";
        Request.Builder b = new Request.Builder().url(AppHost.backend().apiUrl() + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) b.header("authorization", "Bearer " + token);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            JsonObject reply = new Gson().fromJson(r.body().string(), JsonObject.class);
            assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
            return reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a second party (e.g. a supplier) in at the backend and returns its token. */
    public static String token(String phone) {
        api("GET", "sms/code?type=sign&mobile=" + phone, null, null);
        return api("POST", "sign", null, "{\"mobile\":\"" + phone + "\",\"smscode\":\"" + AppHost.backend().lastSmsCode(phone) + "\"}")
                .get("token").getAsString();
    }

    /** Creates online services (with a photo) for a supplier; returns their sids. */
    public static List<String> services(String token, String name, int n) {
        List<String> sids = new java.util.ArrayList<>();
        for (int i = 0; i < n; i++)
            sids.add(api("POST", "services", token, "{\"name\":\"" + name + (char) ('A' + i) + "\",\"price\":1000,\"unit\":\"次\",\"imgs\":[\"services/clean.png\"],"
                    + "\"time\":{\"from\":\"00:00\",\"to\":\"24:00\"},\"area\":1,\"mode\":[1]}").get("sid").getAsString());
        return sids;
    }
}
