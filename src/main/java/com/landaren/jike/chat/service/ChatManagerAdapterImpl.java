/*
 * Connects the chat library to this app. It answers user lookups from CacheService and, when a
 * message arrives and the current user's preference allows it, shows a system notification.
 * shouldShowNotification checks that preference, then on a background thread caches the sender and
 * calls showMessageNotification. That method allows at most one notification per second. It makes
 * sure the conversation's member list is parsed into the user cache, blocking on a conversation
 * query when the attribute is missing. It then builds a notification that opens ChatRoomActivity.
 * Every notification shares one id, so a new one replaces the last.
 */
package com.landaren.jike.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.landaren.jike.JiKeApp;
import com.avoscloud.chat.service.ConversationManager;
import com.avoscloud.chat.service.PreferenceMap;
import com.avoscloud.chat.ui.chat.ChatRoomActivity;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ChatManagerAdapter;
import com.avoscloud.leanchatlib.controller.MessageHelper;
import com.avoscloud.leanchatlib.model.AttrUserInfo;
import com.avoscloud.leanchatlib.model.UserInfo;
import com.landaren.jike.R;
import com.landaren.jike.provider.port.IUserProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class ChatManagerAdapterImpl implements ChatManagerAdapter, IUserProvider {
    /**
     * Every message notification is posted under this id, so at most one is visible at a time.
     */
    private static final int REPLY_NOTIFY_ID = 1;
    private static final long NOTIFY_PERIOD = 1000; // 通知间隔

    private Context context;
    /**
     * Static, so the one-second throttle is shared by all instances. Its starting value of 0 means
     * the first notification is never throttled.
     */
    private static long lastNotifyTime = 0;

    public ChatManagerAdapterImpl(Context context) {
        this.context = context;
    }

    @Override
    public UserInfo getUserInfoById(String userId) {
        // Returns a copy that holds only the username and avatar URL; the user id is not set on
        // it.
        UserInfo userInfo = CacheService.lookupUser(userId);
        if (userInfo == null) {
            return null;
        } else {
            UserInfo newUserInfo = new UserInfo();
            newUserInfo.setUsername(userInfo.getUsername());
            newUserInfo.setAvatarUrl(userInfo.getAvatarUrl());
            return newUserInfo;
        }
    }

    @Override
    public void cacheUserInfoByIdsInBackground(List<String> userIds) throws Exception {
        CacheService.cacheUsers(userIds);
    }


    @Override
    public void shouldShowNotification(final Context context, String selfId, final AVIMConversation conversation,
                                       final AVIMTypedMessage message) {
        Log.d("ChaAdapterImpl,onMsg", "user:" + conversation.getAttribute("user"));
        if (showNotificationWhenNewMessageCome(selfId)) {
            // User caching and the notification both run off the main thread. The notification
            // is shown even if caching failed, since the error is only logged.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        Log.d("ChaAdapterImpl,doInB", "CacheService.cacheUserIfNone");
                        CacheService.cacheUserIfNone(message.getFrom());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showMessageNotification(context, conversation, message);
                    return null;
                }
            }.execute();
        }
    }

    private void showMessageNotification(Context context, AVIMConversation conv, AVIMTypedMessage msg) {
        // Example: a message arriving 400 ms after the last shown notification is dropped, while
        // one arriving 1100 ms after it goes ahead. lastNotifyTime is set before the member lookup
        // below, so a later failure still starts a new one-second window.
        if (System.currentTimeMillis() - lastNotifyTime < NOTIFY_PERIOD) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        CharSequence notifyContent = MessageHelper.outlineOfMsg(msg);
        // The literal "username" is the title only when the sender cannot be found in the cache.
        CharSequence tickerText = "username";

        String fromuserid;

        // Messages from this sender id are looked up as user id "0"; every other sender is looked
        // up under its own id.
        if (msg.getFrom().equals("JNC"))
        {
            fromuserid="0";
        }else
        {
            fromuserid = msg.getFrom();
        }
        try
        {

            if (conv.getAttribute("user") == null)
            {
                Log.d("showMessageNoti","user=null");

                // 会话没有用户信息时，先查询会话并等待结果
                final CountDownLatch latch = new CountDownLatch(1);
                List<String> chids = new ArrayList<String>();
                chids.add(conv.getConversationId());
                ConversationManager.getInstance().
                        findConversationsByConversationIds(chids, new AVIMConversationQueryCallback() {
                            @Override
                            public void done(List<AVIMConversation> conversations, AVIMException e) {
                                if (e == null)
                                {
                                    CacheService.registerConvs(conversations);
                                    if (conversations.size() > 0)
                                    {
                                        final AVIMConversation con = conversations.get(0);
                                        // The fetched conversation is registered with the chat
                                        // manager and with the cache, each only if that store does
                                        // not already know it.
                                        if (ChatManager.getInstance().lookUpConversationById(con.getConversationId()) == null) {
                                            ChatManager.getInstance().registerConversation(con);
                                        }
                                        if (CacheService.lookupConv(con.getConversationId()) == null) {
                                            CacheService.registerConv(con);
                                        }

                                        // The attribute may arrive as a fastjson array or as an
                                        // org.json array. Both are turned into text and parsed
                                        // into AttrUserInfo. Any other type leaves the string
                                        // empty.
                                        String userstr="";
                                        if (con.getAttribute("user") instanceof JSONArray)
                                        {
                                            userstr = ((JSONArray)con.getAttribute("user")).toString();
                                        }else if (con.getAttribute("user") instanceof org.json.JSONArray)
                                        {
                                            userstr = ((org.json.JSONArray)con.getAttribute("user")).toString();
                                        }
                                        List<AttrUserInfo> attrUserInfos = JSON.parseArray(userstr, AttrUserInfo.class);
                                        // A null parse result becomes an empty list, so no users
                                        // are registered and the loop is skipped.
                                        if (attrUserInfos == null) {
                                            attrUserInfos = new ArrayList<AttrUserInfo>();
                                        }
                                        Log.d("重新获取的con","usersize="+attrUserInfos.size());
                                        for (int i = 0; i < attrUserInfos.size(); i++) {
                                            UserInfo user = new UserInfo();
                                            // Appending an empty string turns userId into the
                                            // String id that getUserInfoById later looks up.
                                            user.setUserId(attrUserInfos.get(i).userId + "");
                                            user.setUsername(attrUserInfos.get(i).nickName);
                                            user.setAvatarUrl(attrUserInfos.get(i).avatarUrl);
                                            CacheService.registerUser(user);
                                        }
                                    }

                                }
                                latch.countDown();

                            }
                        });

                latch.await();
            }else
            {
                Log.d("showMessageNoti","user!=null");
                String userstr;
                // This is the same parsing as the callback path. The org.json branch and the list
                // branch also register the conversation in the cache; the fastjson branch does
                // not.
                if (conv.getAttribute("user") instanceof JSONArray)
                {
                    userstr = ((JSONArray)conv.getAttribute("user")).toString();
                    List<AttrUserInfo>  attrUserInfos = JSON.parseArray(userstr, AttrUserInfo.class);
                    for (int i = 0; i < attrUserInfos.size(); i++) {
                        UserInfo user = new UserInfo();
                        user.setUserId(attrUserInfos.get(i).userId + "");
                        user.setUsername(attrUserInfos.get(i).nickName);
                        user.setAvatarUrl(attrUserInfos.get(i).avatarUrl);
                        CacheService.registerUser(user);
                    }
                }else if (conv.getAttribute("user") instanceof org.json.JSONArray)
                {
                    userstr = ((org.json.JSONArray)conv.getAttribute("user")).toString();
                    List<AttrUserInfo> attrUserInfos = JSON.parseArray(userstr, AttrUserInfo.class);
                    CacheService.registerConv(conv);
                    for (int i = 0; i < attrUserInfos.size(); i++) {
                        UserInfo user = new UserInfo();
                        user.setUserId(attrUserInfos.get(i).userId + "");
                        user.setUsername(attrUserInfos.get(i).nickName);
                        user.setAvatarUrl(attrUserInfos.get(i).avatarUrl);
                        CacheService.registerUser(user);
                    }
                }else if (conv.getAttribute("user") != null)
                {
                    // Any other non-null value is taken to be a list of AttrUserInfo already and
                    // is used without parsing.
                    List<AttrUserInfo> attrUserInfos = (List<AttrUserInfo>) conv.getAttribute("user");
                    CacheService.registerConv(conv);
                    for (int i = 0; i < attrUserInfos.size(); i++) {
                        UserInfo user = new UserInfo();
                        user.setUserId(attrUserInfos.get(i).userId + "");
                        user.setUsername(attrUserInfos.get(i).nickName);
                        user.setAvatarUrl(attrUserInfos.get(i).avatarUrl);
                        CacheService.registerUser(user);
                    }
                }
            }
        }catch (Exception e)
        {
            // Any failure while resolving members, including an interrupted await, abandons this
            // notification. The throttle window has already been restarted by then.
            e.printStackTrace();
            return;
        }

        // Looked up only after the member list above is cached. If the sender is still missing,
        // the placeholder title stays.
        UserInfo from = getUserInfoById(fromuserid);

        if (from != null) {
            tickerText = from.getUsername();
        }else
            Log.d("UserInfo from","from==null");

        // The large icon is the app's own icon decoded from resources; the small icon is a
        // separate drawable.
        int icon = context.getApplicationInfo().icon;
        int smallIcon = R.drawable.notification_icon;

        Intent intent = new Intent(context, ChatRoomActivity.class);
        // The extras carry the conversation id and the sender's name, which is null when the
        // sender is unknown.
        intent.putExtra("convid", conv.getConversationId());

        intent.putExtra("notifiusername", from != null ? from.getUsername() : null);
        intent.putExtra("nofifimyname", mUserProvider.userName);

        PendingIntent pend =
                PendingIntent.getActivity(context, new Random().nextInt(), intent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pend)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(JiKeApp.getInstance().getResources(),
                        icon))
                .setWhen(System.currentTimeMillis())
                .setTicker(tickerText + "\n" + notifyContent)
                .setContentTitle(tickerText)
                .setContentText(notifyContent)
                .setAutoCancel(true);
        NotificationManager man = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.getNotification();
        // Sound and vibration are added as defaults according to the current user's preferences.
        // Those preferences are read through the stored context, not the one passed in.
        PreferenceMap preferenceMap = PreferenceMap.getCurUserPrefDao(this.context);
        if (preferenceMap.isVoiceNotify()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (preferenceMap.isVibrateNotify()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        man.notify(REPLY_NOTIFY_ID, notification);
    }

    private boolean showNotificationWhenNewMessageCome(String selfId) {
        PreferenceMap preferenceMap = PreferenceMap.getCurUserPrefDao(context);
        // Returns the current user's notify-on-new-message preference; selfId does not affect the
        // result.
        if (preferenceMap.isNotifyWhenNews()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels whichever message notification is currently showing, using the shared id.
     */
    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(ChatManagerAdapterImpl.REPLY_NOTIFY_ID);
    }
}
