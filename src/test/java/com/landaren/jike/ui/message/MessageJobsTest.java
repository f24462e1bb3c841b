/*
 * Robolectric tests drive the messaging side of the app end to end. Users are signed in through
 * Users, instant messages are sent through the Im helper, and each test waits with
 * AppHost.runUntil for the resulting notification, unread entry or on-screen text before
 * asserting. Screens start either through AppHost.launch or through Robolectric activity
 * controllers. A notification tap is replayed by sending its PendingIntent and reading the started
 * screen from AppHost.nextScreen. Im.reset runs before and after every test, so IM state does not
 * carry from one test into the next.
 */
package com.landaren.jike.ui.message;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.Users;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.message.model.PushMessage;
import com.landaren.jike.ui.activity.JiKeChatActivity;
import com.landaren.jike.ui.fragment.MessageFragment;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.conversations.MessageListActivity;
import com.landaren.jike.ui.message.push.PushActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.UserManager;
import com.landaren.jike.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-7: receiving IM messages, tapping their notification, pushes, the WeChat entry. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Runs on both sides of every test, so each test starts and ends with the IM state cleared by
     * Im.reset.
     */
    @Before
    @After
    public void freshProcess() {
        Im.reset();
    }

    /**
     * Collects the visible strings of the whole window's decor view, so assertions see text from
     * any view of the activity, not only from one widget.
     */
    static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    /**
     * Starts the conversation list by class name inside Im.PKG, the way an outside intent would,
     * rather than through a Robolectric controller.
     */
    static Activity messageList() {
        return AppHost.launch(new Intent().setClassName(Im.PKG, MessageListActivity.class.getName()));
    }

    /**
     * Fires the notification's content intent as a tap would, then returns the screen started
     * within five seconds; nextScreen yields null when nothing starts, which the assertNull checks
     * below rely on.
     */
    static Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        return AppHost.nextScreen(5000);
    }

    @Test
    public void messagesOfEachKindAreNotifiedCountedUnreadAndReachTheOpenList() {
        String friend = Users.signIn("13800001400", "发信人");
        // The second sign-in is the receiving account on this device; the first only provides the
        // sender's uid.
        String me = Users.signIn("13800001401", "收信人");
        // this device has not stored the sender: its name comes from the backend
        Profile.deleteAll(Profile.class, "uid=?", friend);
        Activity list = messageList();
        // Waiting for the empty-list placeholder proves the list had loaded before any message
        // arrived, so the later rows must come from live delivery.
        assertTrue(AppHost.runUntil(() -> texts(list).contains("还没有收到消息"), 5000));
        AVIMConversation c = Im.talk(Im.open(friend), me);
        AVIMMessage[] sent = {Im.text("你好"), Im.location("西湖", 30.25, 120.15), Im.image(), Im.transfer("12.5", "发信人")};
        // Each sent message pairs by index with the notification text expected after it: the first
        // shows the plain text, and from the second on the running count comes first, e.g. the
        // fourth message gives [4条] before the transfer tag.
        String[] shown = {"你好", "[2条][位置]西湖", "[3条][图片]", "[4条][转账]"};
        for (int i = 0; i < sent.length; i++) {
            Im.send(c, sent[i]);
            // Copied into a local that is effectively final so the lambda below can capture it;
            // the loop index itself cannot be captured.
            String expected = shown[i];
            // Waiting before the next send checks every notification text in turn; without it only
            // the last text would be seen.
            assertTrue(expected, AppHost.runUntil(() -> Im.notification("发信人") != null
                    && expected.equals(Im.text(Im.notification("发信人"))), 5000));
        }
        // Four sends give four unread entries and four history items, so no message is merged or
        // dropped.
        assertEquals(4, JiKeApp.getInstance().unReadMessages.size());
        assertEquals(4, Im.history(c).size());
        // The row shows the sender name resolved without the deleted local profile, the unread
        // count 4 and the last message's tag.
        assertTrue(AppHost.runUntil(() -> texts(list).containsAll(Arrays.asList("发信人", "4", "[转账]")), 5000));
    }

    @Test
    public void theListRebuiltAfterARotationLoadsItsConversationsAgain() {
        String friend = Users.signIn("13800001406", "转屏好友");
        String me = Users.signIn("13800001407", "转屏的我");
        // The message is sent before the list exists, so the list must load it from stored
        // conversations rather than from a live event.
        Im.send(Im.talk(Im.open(friend), me), Im.text("转过来了"));
        ActivityController<MessageListActivity> list = Robolectric.buildActivity(MessageListActivity.class).setup();
        assertTrue(AppHost.runUntil(() -> texts(list.get()).contains("转过来了"), 5000));
        // recreate destroys and rebuilds the activity as a rotation does; list.get() then returns
        // the new instance, which must reload the conversation on its own.
        list.recreate();
        assertTrue(AppHost.runUntil(() -> texts(list.get()).contains("转过来了"), 5000));
    }

    @Test
    public void theChatTabsButtonOpensAChat() {
        // Called only for its side effect; the returned value is not used.
        AppHost.backend();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragment tab = new MessageFragment();
        // commitNow attaches the fragment synchronously, so its views exist before the wait and
        // the click below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // A condition that never holds makes runUntil just run the app for 500 ms, letting the
        // fragment finish loading.
        AppHost.runUntil(() -> false, 500);
        tab.btn.performClick();
        Intent chat = AppHost.nextScreen(3000);
        assertEquals(JiKeChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void messagesToAnotherAccountOnThisDeviceAreIgnored() {
        String earlier = Users.signIn("13800001402", "先登录");
        Users.signIn("13800001403", "后登录");
        // The earlier account opens its own IM client, so a message to it reaches this device
        // although the later account is the signed-in one.
        Im.open(earlier);
        Im.send(Im.talk(Im.open(Im.CLEANER), earlier), Im.text("给先登录的"));
        // Gives any delivery a full second; the assertions then check that nothing was notified or
        // counted for the other account.
        AppHost.runUntil(() -> false, 1000);
        assertTrue(Im.notifications().isEmpty());
        assertTrue(JiKeApp.getInstance().unReadMessages.isEmpty());
    }

    @Test
    public void tappingAChatNotificationOpensTheChatThenHomeIfTheAppWasAwayOrLoginWhenSignedOut() throws Exception {
        String friend = Users.signIn("13800001404", "老友");
        String me = Users.signIn("13800001405", "我");
        AVIMConversation c = Im.talk(Im.open(friend), me);
        Im.send(c, Im.text("在吗"));
        Intent open = tap(Im.notification("老友"));
        assertEquals(SigleChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(friend, open.getStringExtra("memberId"));
        // is_run is true here because the app is still in the foreground when the tap happens.
        assertTrue(open.getBooleanExtra("is_run", false));
        ActivityController<SigleChatActivity> chat = Robolectric.buildActivity(SigleChatActivity.class, open).setup();
        assertTrue(AppHost.runUntil(() -> texts(chat.get()).containsAll(Arrays.asList("老友", "在吗")), 5000));
        // Opening the chat clears both the system notification and the unread list.
        assertTrue(Im.notifications().isEmpty());
        assertTrue(JiKeApp.getInstance().unReadMessages.isEmpty());
        chat.pause();
        // Pausing a chat opened while the app was running starts nothing; compare the background
        // case below, where leaving the chat opens Home.
        assertNull(AppHost.nextScreen(300));

        // the app is in the background: after the chat, Home opens
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(Im.PKG, 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The ActivityManager shadow now reports this package as a cached process, so the app
        // counts as in the background and the next tap carries is_run false.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        Im.send(c, Im.text("回个话"));
        open = tap(Im.notification("老友"));
        assertFalse(open.getBooleanExtra("is_run", true));
        ActivityController<SigleChatActivity> away = Robolectric.buildActivity(SigleChatActivity.class, open).setup();
        away.pause(); // a picker opened over the chat
        // A pause without finishing must not start Home.
        assertNull(AppHost.nextScreen(300));
        away.resume();
        away.get().finish();
        away.pause();
        // Only finishing the chat and then pausing it starts Home.
        assertEquals(HomeActivity.class.getName(), AppHost.nextScreen(3000).getComponent().getClassName());

        Im.send(c, Im.text("人呢"));
        Notification n = Im.notification("老友");
        // The user is cleared after the notification was built, so the tap itself decides where to
        // go.
        UserManager.getInstance().clearUser();
        open = tap(n);
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        // Signed out, the tap goes to login and passes Home as the screen to open after signing
        // in.
        assertEquals(HomeActivity.class.getName(), open.getStringExtra("activity_name"));
        // a tap that names no sender opens Home
        Intent noSender = new Intent().setClassName(Im.PKG, "com.landaren.jike.broadcast.MessageBroadCast");
        // The broadcast targets the receiver class by name and carries no sender extra; the user
        // is still signed out, so login comes first.
        RuntimeEnvironment.getApplication().sendBroadcast(noSender);
        assertEquals(LoginActivity.class.getName(), AppHost.nextScreen(3000).getComponent().getClassName());
        // A uid saved in AppConfig counts as signed in here, so the same broadcast now opens Home
        // directly.
        AppConfig.getInstance().saveConfig("uid", me);
        RuntimeEnvironment.getApplication().sendBroadcast(noSender);
        assertEquals(HomeActivity.class.getName(), AppHost.nextScreen(3000).getComponent().getClassName());
    }

    @Test
    public void pushesAreNotifiedCountedSavedAndShownInTheNoticeRow() throws Exception {
        String me = Users.signIn("13800001406", "我");
        Im.send(Im.talk(Im.open(Im.CLEANER), me), Im.text("您好"));
        Activity list = messageList();
        long t = System.currentTimeMillis();
        // Timestamps a minute apart let the saved order and the shown time be checked against t.
        Im.push("订单已接单", "您的订单已被接单", t - 60000);
        Im.push("订单已完成", "您的订单已完成", t);
        Notification n = Im.notification("即刻小助手");
        // The assistant notification shows the count and the latest push's title: two pushes give
        // [2条] before the second title.
        assertEquals("[2条]订单已完成", Im.text(n));
        assertEquals("2", AppConfig.getInstance().getPushCount());
        assertEquals(2, unreadPushes());
        List<PushMessage> saved = PushMessage.order("timestamp asc").find(PushMessage.class);
        assertEquals(Arrays.asList("您的订单已被接单", "您的订单已完成"), Arrays.asList(saved.get(0).getText(), saved.get(1).getText()));
        assertEquals(t, saved.get(1).getTimestamp());
        assertTrue(AppHost.runUntil(() -> texts(list).containsAll(Arrays.asList("即刻小助手", "您的订单已完成", "2",
                DateUtil.showMessageTime(t))), 5000));
        // a payload without its extras is dropped
        Im.broadcast("{\"alert\":\"坏的\",\"type\":\"MSG\"}");
        // Neither the stored pushes nor the saved count change for the dropped payload.
        assertEquals(2, PushMessage.findAll(PushMessage.class).size());
        assertEquals("2", AppConfig.getInstance().getPushCount());

        Intent open = tap(n);
        assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
        Activity notices = AppHost.launch(open);
        // Opening the notices screen clears the stored count to null and removes the pushes from
        // the unread list.
        assertNull(AppConfig.getInstance().getPushCount());
        assertEquals(0, unreadPushes());
        // while the notices are on screen a push only adds its row
        Im.push("新通知", "新的通知内容", t + 1000);
        // The notification keeps its earlier text, so a push arriving while the notices are open
        // is not notified again.
        assertEquals("[2条]订单已完成", Im.text(Im.notification("即刻小助手")));
        assertTrue(texts(notices).contains("新的通知内容"));
        assertEquals(3, PushMessage.findAll(PushMessage.class).size());
    }

    private static int unreadPushes() {
        List<AVIMMessage> pushes = new ArrayList<>();
        // Pushes share the unread list with chat messages and are told apart by the conversation
        // id "0"; the result is the size of the filtered list.
        for (AVIMMessage m : JiKeApp.getInstance().unReadMessages) if ("0".equals(m.getConversationId())) pushes.add(m);
        return pushes.size();
    }

    @Test
    public void weChatEntryClosesItself() {
        // For the given command type the activity must already be finishing right after setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 2)).setup().get().isFinishing());
    }
}
