package com.landaren.jike.ui.business;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.jike.AppConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import host.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps a person takes on these screens, shared by the profile and business job tests. */
public final class Steps {
    public static final String PKG = "com.landaren.jike";

    private Steps() {
    }

    public static Activity open(Class<?> screen) {
        return AppHost.launch(new Intent().setClassName(PKG, screen.getName()));
    }

    /** Clicks the view and opens the screen the app starts from it. */
    public static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(a.getClass().getSimpleName() + " opened no screen");
    }

    public static Activity next(String why) {
        Intent next = AppHost.nextScreen(10000);
        assertNotNull(why, next);
        return AppHost.launch(next);
    }

    public static void shows(Activity a, String text) {
        assertTrue(a.getClass().getSimpleName() + " does not show " + text + ": " + texts(a),
                AppHost.runUntil(() -> texts(a).contains(text), 10000));
    }

    public static void settle() {
        AppHost.runUntil(() -> false, 300);
    }

    public static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    /** The shown views with this id, in screen order. */
    public static List<View> views(Activity a, int id) {
        List<View> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        out.removeIf(v -> v.getId() != id || !v.isShown());
        return out;
    }

    public static EditText edit(Activity a, int id) {
        return (EditText) views(a, id).get(0);
    }

    /** Clicks the row of an adapter view whose item shows this text (getText(), typename, title or toString). */
    public static void item(AdapterView<?> list, String text) throws Exception {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            String t = String.valueOf(o);
            try {
                t = String.valueOf(o.getClass().getMethod("getText").invoke(o));
            } catch (NoSuchMethodException | NullPointerException ignored) {
            }
            for (String f : new String[]{"typename", "title"})
                try {
                    t = String.valueOf(o.getClass().getField(f).get(o));
                } catch (NoSuchFieldException | NullPointerException ignored) {
                }
            if (text.equals(t)) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The backend's answer to a GET the signed-in user makes, to see the backend's state. */
    public static JsonObject api(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend().apiUrl() + path).openConnection();
        c.setRequestProperty("authorization", "Bearer " + AppConfig.getInstance().getToken());
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** Lets the app read and write storage, as a person does in the permission dialog. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A photo on the device: a PNG of one colour. */
    public static String photo(String name, int rgb) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".png");
        write(f, rgb);
        return f.getAbsolutePath();
    }

    public static void write(File f, int rgb) throws IOException {
        BufferedImage im = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) im.setRGB(x, y, rgb);
        f.getParentFile().mkdirs();
        ImageIO.write(im, "png", f);
    }

    /** Answers the image picker the app opened from a with the given photos. */
    public static void pickPhotos(Activity a, String... paths) {
        Intent picker = AppHost.nextScreen(5000);
        assertNotNull("no image picker opened", picker);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
        settle();
    }

    /** Turns the wheels of the picker dialog now showing to the given rows and confirms. */
    public static void pick(int... rows) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no picker showing", d != null && d.isShowing());
        List<View> all = new ArrayList<>();
        collect(d.getWindow().getDecorView(), all);
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        int i = 0;
        for (View v : all) if (v instanceof NumberPicker && i < rows.length) set.invoke(v, rows[i++], true);
        for (View v : all) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        settle();
    }

    /** The message of the alert dialog now showing; answers it with the given button (0: leave it open). */
    public static String alert(int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no dialog showing", d != null && d.isShowing());
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        if (button != 0) d.getButton(button).performClick();
        settle();
        return msg;
    }

    public static final int YES = DialogInterface.BUTTON_POSITIVE;

    /** Chooses the first entry of the popup menu now showing. */
    public static void menu() {
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        settle();
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
