/*
 * Posts one grouped notification per tag and counts how many messages each tag has had. It also
 * tracks which conversations and whether the push screen are currently visible. showNotification
 * never reads those flags itself, so callers must ask contains or pushContains first and skip
 * posting when the target is on screen. Each post bumps the tag's count in mMessage; nothing in
 * this class clears those counts. The tap target is built as a broadcast or an activity
 * PendingIntent, depending on the class the intent names.
 */
package com.landaren.jike.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.landaren.jike.JiKeApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Posts chat and push notifications and remembers which conversations are on screen (tags), so
 * that their messages are not notified.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "message";
    private static NotificationUtil mNotificationUtil;
    /**
     * Conversation ids added by addTags and removed by removeTags; adding the same id twice keeps
     * one entry.
     */
    private final Set<String> mTags = new HashSet<>();
    private boolean mPushShowing;
    /** Notified messages per tag since the notifications were last cleared. */
    public HashMap<String, Integer> mMessage = new HashMap<>();

    private NotificationUtil() {
    }

    public static NotificationUtil getInstance() {
        if (mNotificationUtil == null) {
            mNotificationUtil = new NotificationUtil();
        }
        return mNotificationUtil;
    }

    public void addTags(String conversationId) {
        mTags.add(conversationId);
    }

    public void removeTags(String conversationId) {
        mTags.remove(conversationId);
    }

    public boolean contains(String conversationId) {
        return mTags.contains(conversationId);
    }

    public void addPushTag() {
        mPushShowing = true;
    }

    public void removePushTag() {
        mPushShowing = false;
    }

    public boolean pushContains() {
        return mPushShowing;
    }

    /**
     * One notification per tag (a sender or "100" for pushes); intent is what a tap opens, an
     * activity or a broadcast receiver.
     */
    public void showNotification(String title, Bitmap icon, String content, Intent intent, String tag) {
        Context context = JiKeApp.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs an existing channel, so the channel is created on the
        // first post.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_HIGH));
        }
        // For example, a third message under one tag stores 3 and is shown as "[3条]" followed by
        // the content.
        Integer count = mMessage.get(tag);
        count = count == null ? 1 : count + 1;
        mMessage.put(tag, count);

        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same
        // request code, so a tap opens the newest intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent;
        if (isReceiver(intent)) {
            // Using the tag's hash as the request code keeps a separate PendingIntent for each
            // tag.
            pendingIntent = PendingIntent.getBroadcast(context, tag.hashCode(), intent, flags);
        } else {
            // The activity is started from the application context, outside any task, which
            // requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(context, tag.hashCode(), intent, flags);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(count > 1 ? "[" + count + "条]" + content : content)
                .setNumber(count)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        // Tag plus the fixed id 0 makes each new post for a tag replace that tag's earlier
        // notification.
        manager.notify(tag, 0, builder.build());
    }

    /**
     * Loads the component class by name; an intent with no component, or with a class that can't
     * be loaded, counts as an activity.
     */
    private static boolean isReceiver(Intent intent) {
        try {
            return intent.getComponent() != null
                    && BroadcastReceiver.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
