/*
 * Plays everything outside the app for the message tests: a second IM client, pushes delivered as
 * broadcasts, and a GPS device. Callback-based IM calls become blocking by filling a one-element
 * array in the callback and polling it with AppHost.runUntil, returning null or an empty list when
 * the time runs out. Message builders make text, location, image and amount messages for talk and
 * send, and history reads back what the service stored. Notifications are read from the shadow
 * NotificationManager, and reset clears static state between tests.
 */
package com.landaren.jike.ui.message;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.landaren.jike.ui.message.siglechat.AVIMAmountMessage;
import com.landaren.jike.util.AVImClientManager;
import com.landaren.jike.util.NotificationUtil;
import com.landaren.jike.util.UserManager;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The other side of a chat (another phone on the IM service), the push service and the GPS, for the message tests. */
final class Im {
    /**
     * Used both to address the app's screens and to keep the push broadcast inside the app.
     */
    static final String PKG = "com.landaren.jike";
    /** Seeded users the device has never stored. */
    static final String SERVICE = "570c059bb63104799f6923fb", CLEANER = "5a0000000000000000000001";

    private Im() {
    }

    /** Static state a new process would not have: the IM service, the app's singletons, the event bus. */
    static void reset() {
        // Clears the IM service and the named static fields, so nothing from an earlier test
        // survives into the next one.
        AVOSCloud.reset();
        ReflectionHelpers.setStaticField(UserManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(NotificationUtil.class, "mNotificationUtil", null);
        ReflectionHelpers.setStaticField(AVImClientManager.class, "imClientManager", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    static AVIMClient open(String uid) {
        AVIMClient c = AVIMClient.getInstance(uid);
        // The open is started without a callback and not awaited; later calls such as talk wait on
        // their own.
        c.open(null);
        return c;
    }

    /** A new conversation of from and to; users (uid, nickname, ...) go into its "users" attribute as the app writes it. */
    static AVIMConversation talk(AVIMClient from, String to, String... users) {
        Map<String, Object> attrs = new HashMap<>();
        if (users.length > 0) {
            Map<String, Object> u = new HashMap<>();
            // users is read in pairs of uid then nickname, so ("peer3", "用户3") gives {"users":
            // {"peer3": {"nickname": "用户3"}}}; with no users the attribute is left out.
            for (int i = 0; i < users.length; i += 2) u.put(users[i], Collections.singletonMap("nickname", users[i + 1]));
            attrs.put("users", u);
        }
        AVIMConversation[] c = new AVIMConversation[1];
        from.createConversation(Collections.singletonList(to), attrs, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                c[0] = conversation;
            }
        });
        // Returns null if creation has not called back within 3000 ms.
        AppHost.runUntil(() -> c[0] != null, 3000);
        return c[0];
    }

    static void send(AVIMConversation c, AVIMMessage m) {
        c.sendMessage(m, null);
        // The send has no callback, so a fixed 300 ms pause gives it time to be delivered.
        AppHost.runUntil(() -> false, 300);
    }

    static AVIMTextMessage text(String s) {
        AVIMTextMessage m = new AVIMTextMessage();
        m.setText(s);
        return m;
    }

    static AVIMLocationMessage location(String s, double lat, double lon) {
        AVIMLocationMessage m = new AVIMLocationMessage();
        m.setText(s);
        m.setLocation(new AVGeoPoint(lat, lon));
        return m;
    }

    static AVIMImageMessage image() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x6 PNG encoded in memory becomes the file "p.png" of the image message.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return new AVIMImageMessage(new AVFile("p.png", out.toByteArray()));
    }

    static AVIMAmountMessage transfer(String amount, String nickname) {
        AVIMAmountMessage m = new AVIMAmountMessage();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("amount", amount);
        attrs.put("nickname", nickname);
        // The amount is stored both in the attributes and through setAmount.
        m.setAttrs(attrs);
        m.setAmount(amount);
        return m;
    }

    /** The conversation's stored messages, oldest first (the IM service's state). */
    static List<AVIMMessage> history(AVIMConversation c) {
        List<AVIMMessage> out = new ArrayList<>();
        boolean[] done = new boolean[1];
        c.queryMessages(new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                out.addAll(messages);
                done[0] = true;
            }
        });
        // Waits up to 3000 ms; if the callback never comes the list is returned empty.
        AppHost.runUntil(() -> done[0], 3000);
        return out;
    }

    static String content(AVIMMessage m) {
        // Turns JSON-escaped "\/" back into "/" so substring checks can match paths and URLs.
        return m.getContent().replace("\\/", "/");
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    static Notification notification(String title) {
        // Gives the first notification whose title extra equals title, or null when none does.
        for (Notification n : notifications()) if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        return null;
    }

    static String text(Notification n) {
        // Fails the test at once on a missing notification instead of returning the text "null".
        assertNotNull(n);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** A push as the LeanCloud push service delivers it to the app. */
    static void push(String alert, String text, long time) {
        // The payload is assembled by string concatenation with no escaping, so alert and text
        // must not contain quotes or backslashes.
        String data = "{\"alert\":\"" + alert + "\",\"type\":\"MSG\",\"extras\":{\"type\":1,\"time\":" + time
                + ",\"text\":\"" + text + "\",\"from\":\"system\"}}";
        broadcast(data);
    }

    static void broadcast(String data) {
        // setPackage limits delivery to the app's receiver; the 200 ms pause lets it handle the
        // push.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.landaren.jike.receive").setPackage(PKG)
                .putExtra("com.avos.avoscloud.Data", data));
        AppHost.runUntil(() -> false, 200);
    }

    /** The device's GPS reports this point (WGS-84) with satellites in view, until done holds (at most 15 s). */
    static boolean gps(double lat, double lon, BooleanSupplier done) {
        // Grants location permissions and enables the GPS provider, then builds a status of 8 GPS
        // satellites all used in the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int i = 1; i <= 8; i++) status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40f, 45f, 90f, true, true, true, false, 0f, false, 0f);
        // The 15 s deadline is wall-clock time; done is checked before each round, so it returns
        // true at once if done already holds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8);
            l.setExtras(extras);
            // Each round reports the satellite status and a fresh 5 m fix with a "satellites"
            // extra of 8, waits 300 ms, then moves the main looper 2 s ahead so delayed work
            // scheduled there can run.
            shadowOf(lm).simulateGnssStatus(status.build());
            shadowOf(lm).simulateLocation(l);
            AppHost.runUntil(() -> false, 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return true;
    }
}
