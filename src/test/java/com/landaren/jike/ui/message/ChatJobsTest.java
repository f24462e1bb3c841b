/*
 * Exercises the message screens, namely the conversation list, a one-to-one chat, a chat location
 * opened on the map and the system notices, with Im playing the remote IM peer, the push service
 * and the GPS. Im.reset clears static IM and app state around every test. chatWith launches
 * SigleChatActivity with "memberId" and "conversationId" extras. find, send, scrollToEnd and pull
 * act on the IM service or the screen, and items reads typed adapter rows back. Checks look both
 * at what the screens list and at what the IM service stored, read through Im.history.
 */
package com.landaren.jike.ui.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.Users;
import com.landaren.jike.domain.address.AddressRepository;
import com.landaren.jike.domain.address.location.AddressLocalDataSource;
import com.landaren.jike.domain.address.remote.AddressRemoteDataSource;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.domain.message.model.PushMessage;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.map.MapActivity;
import com.landaren.jike.ui.message.push.PushActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import host.AppHost;

import static com.landaren.jike.ui.message.MessageJobsTest.messageList;
import static com.landaren.jike.ui.message.MessageJobsTest.tap;
import static com.landaren.jike.ui.message.MessageJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 94-97: the conversation list, a one-to-one chat, a chat location on the map, the system notices. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    @Before
    @After
    public void freshProcess() {
        Im.reset();
    }

    static Activity chatWith(String memberId, String conversationId) {
        return AppHost.launch(new Intent().setClassName(Im.PKG, SigleChatActivity.class.getName())
                .putExtra("memberId", memberId).putExtra("conversationId", conversationId));
    }

    /** The conversation of the two, as the other side's client finds it. */
    static AVIMConversation find(AVIMClient client, String other) {
        // A one-element array lets the anonymous callback hand its result back; runUntil polls for
        // up to 3000 ms and null is returned if nothing arrived.
        AVIMConversation[] found = new AVIMConversation[1];
        client.getQuery().withMembers(Collections.singletonList(other), true).findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                // An empty result leaves found[0] null, so the wait simply runs out.
                if (!conversations.isEmpty()) found[0] = conversations.get(0);
            }
        });
        AppHost.runUntil(() -> found[0] != null, 3000);
        return found[0];
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input_message)).setText(text);
        chat.findViewById(R.id.send_message).performClick();
        // runUntil with a condition that never holds only lets 300 ms pass, giving the send time
        // to reach the IM service before history is read.
        AppHost.runUntil(() -> false, 300);
    }

    /** The user scrolls to the end of the list and lets go. */
    static void scrollToEnd(ListView lv) {
        // Selects the last row, then feeds the list's own scroll listener, read from the private
        // mOnScrollListener field, the scroll and idle events a finger would produce, with the
        // first visible position, child count and total count.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        AppHost.runUntil(() -> false, 200);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), lv.getAdapter().getCount());
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void pull(Activity a) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh_chat);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    static <T> List<T> items(ListView lv, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Keeps only items of the given type, in adapter order; rows of other kinds, such as the
        // notice row, are skipped.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (type.isInstance(lv.getAdapter().getItem(i))) out.add(type.cast(lv.getAdapter().getItem(i)));
        return out;
    }

    @Test
    public void conversationListShowsTheNoticeRowUnreadCountsLoadsMoreAndRefreshesAfterAChat() throws Exception {
        String me = Users.signIn("13800001410", "我");
        // Eleven peers each open a conversation with this user carrying their nickname and send
        // one text; the cleaner sends two; one system push adds a notice.
        for (int k = 0; k < 11; k++) Im.send(Im.talk(Im.open("peer" + k), me, "peer" + k, "用户" + k), Im.text("消息" + k));
        AVIMConversation cleaner = Im.talk(Im.open(Im.CLEANER), me);
        Im.send(cleaner, Im.text("您好"));
        Im.send(cleaner, Im.text("在吗"));
        Im.push("系统通知", "欢迎使用", System.currentTimeMillis());
        Activity list = messageList();
        assertTrue(AppHost.runUntil(() -> list.findViewById(R.id.message_list_view) != null, 10000)); // the list is added once the unread load answers
        ListView lv = (ListView) list.findViewById(R.id.message_list_view);
        // The first page holds 11 rows, the notice row plus 10 of the 12 conversations, so two
        // conversations must wait for loading more.
        assertTrue(AppHost.runUntil(() -> lv.getAdapter().getCount() == 11, 10000));
        // Row 0 is the notice row with the helper's name, the push text and an unread count of 1;
        // row 1 is the cleaner with 2 unread and the latest text.
        assertTrue(AppHost.texts(lv.getChildAt(0)).containsAll(Arrays.asList("即刻小助手", "欢迎使用", "1")));
        assertEquals(Arrays.asList("洁净家政", "2", "在吗"), AppHost.texts(lv.getChildAt(1)).subList(0, 3));
        scrollToEnd(lv);
        // Scrolling to the end loads the two remaining conversations, giving 13 rows.
        assertTrue(AppHost.runUntil(() -> lv.getAdapter().getCount() == 13, 10000));
        List<String> names = new ArrayList<>();
        for (ChatMessage m : items(lv, ChatMessage.class)) names.add(m.nickName);
        for (int k = 0; k < 11; k++) assertTrue(names.contains("用户" + k));

        // Tapping the cleaner's row must open the chat with the cleaner's member id and the
        // existing conversation id.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent open = AppHost.nextScreen(3000);
        assertEquals(Im.CLEANER, open.getStringExtra("memberId"));
        assertEquals(cleaner.getConversationId(), open.getStringExtra("conversationId"));
        Activity chat = AppHost.launch(open);
        assertTrue(AppHost.runUntil(() -> texts(chat).containsAll(Arrays.asList("洁净家政", "在吗")), 5000));
        send(chat, "收到");
        // Passing the chat's result back to the list makes it refresh: the cleaner's row moves to
        // the top, shows the text just sent and has no unread count.
        shadowOf(list).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        ChatMessage top = items(lv, ChatMessage.class).get(0);
        assertEquals("洁净家政", top.nickName);
        assertTrue(top.content.contains("收到"));
        assertNull(top.getCount());

        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // The notice row opens PushActivity.
        assertEquals(PushActivity.class.getName(), AppHost.nextScreen(3000).getComponent().getClassName());
    }

    @Test
    public void chatSendsTextAnAddressThePositionAndPicturesAndShowsTheOtherSide() throws Exception {
        String me = Users.signIn("13800001411", "我");
        HashMap<String, Object> address = new HashMap<>();
        for (String[] kv : new String[][]{{"province", "浙江省"}, {"city", "杭州市"}, {"district", "西湖区"}, {"building", "文化广场"},
                {"details", "3号楼"}, {"name", "我"}, {"phone", "13800001411"}}) address.put(kv[0], kv[1]);
        // "geo" is given as [longitude, latitude]; the assertions below read 30.27 back as
        // latitude and 120.16 as longitude.
        address.put("geo", Arrays.asList(120.16, 30.27));
        AddressRepository.getInstance(AddressRemoteDataSource.getInstance(), AddressLocalDataSource.getInstance()).createAddress(address).subscribe();
        // The address is created through the repository and the test waits up to 3000 ms until the
        // backend has a row for it.
        AppHost.runUntil(() -> !AppHost.backend().rows("addresses").isEmpty(), 3000);

        // No conversation id is passed; once the cleaner's name shows, the conversation is found
        // from the cleaner's own client.
        Activity chat = chatWith(Im.CLEANER, null);
        assertTrue(AppHost.runUntil(() -> texts(chat).contains("洁净家政"), 5000));
        AVIMConversation c = find(Im.open(Im.CLEANER), me);
        // An empty text must send nothing, while a real text is sent and the input box is cleared.
        send(chat, "");
        assertTrue(Im.history(c).isEmpty());
        send(chat, "在吗");
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input_message)).getText().toString());

        chat.findViewById(R.id.send_other).performClick();
        chat.findViewById(R.id.position_button).performClick();
        Dialog where = ShadowDialog.getLatestDialog();
        where.findViewById(R.id.select_position_from_list).performClick();
        // Choosing a position from the list opens the address list with page "messagePage".
        Intent toList = AppHost.nextScreen(3000);
        assertEquals("messagePage", toList.getStringExtra("page"));
        AddressListAcitivty addresses = (AddressListAcitivty) AppHost.launch(toList);
        ListView alv = (ListView) addresses.findViewById(R.id.address_list);
        // Waits for more than one row and taps position 1, which must finish the list; its result
        // is passed back to the chat by hand.
        assertTrue(AppHost.runUntil(() -> alv.getAdapter().getCount() > 1, 5000));
        alv.performItemClick(null, 1, 1);
        assertTrue(addresses.isFinishing());
        shadowOf(chat).receiveResult(toList, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        AppHost.runUntil(() -> false, 300);

        chat.findViewById(R.id.send_other).performClick();
        chat.findViewById(R.id.position_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_current_position).performClick();
        // Sending the current position needs a fix: Im.gps keeps reporting one until history holds
        // three messages, the text and the two locations.
        assertTrue(Im.gps(30.2, 120.1, () -> Im.history(c).size() == 3));

        chat.findViewById(R.id.send_other).performClick();
        chat.findViewById(R.id.photo_button).performClick();
        Intent pick = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album pick is answered with the file URI of a 40x30 PNG in the cache folder; the
        // camera is answered with a 20x10 bitmap in the "data" extra.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        chat.findViewById(R.id.camera_button).performClick();
        Intent capture = AppHost.nextStarted(1000);
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
        AppHost.runUntil(() -> false, 300);

        List<AVIMMessage> sent = Im.history(c);
        // Exactly five messages must be stored, each sent by this user, in send order.
        assertEquals(5, sent.size());
        for (AVIMMessage m : sent) assertEquals(me, m.getFrom());
        // Im.content undoes escaped slashes before the raw JSON text field is matched.
        assertTrue(Im.content(sent.get(0)).contains("\"_lctext\":\"在吗\""));
        AVIMLocationMessage fromList = (AVIMLocationMessage) sent.get(1), here = (AVIMLocationMessage) sent.get(2);
        // The list address is sent as city, district and building joined with no separator, with
        // its coordinates taken from "geo".
        assertEquals("杭州市西湖区文化广场", fromList.getText());
        assertEquals(30.27, fromList.getLocation().getLatitude(), 1e-9);
        assertEquals(120.16, fromList.getLocation().getLongitude(), 1e-9);
        // The current position is checked only to 1e-4, looser than the 1e-9 used for the stored
        // address.
        assertEquals(30.2, here.getLocation().getLatitude(), 1e-4);
        assertEquals(120.1, here.getLocation().getLongitude(), 1e-4);
        assertEquals(40, ((AVIMImageMessage) sent.get(3)).getFileMetaData().get("width"));
        assertEquals(20, ((AVIMImageMessage) sent.get(4)).getFileMetaData().get("width"));
        // The camera picture's file URL must point at a non-empty local file.
        assertTrue(new File(Uri.parse(((AVIMImageMessage) sent.get(4)).getFileUrl()).getPath()).length() > 0);

        // An incoming location from the cleaner must appear in the open chat without posting a
        // notification or adding unread entries.
        Im.send(c, Im.location("我在这", 30.3, 120.1));
        assertTrue(AppHost.runUntil(() -> texts(chat).contains("我在这"), 3000));
        assertTrue(Im.notifications().isEmpty());
        assertTrue(JiKeApp.getInstance().unReadMessages.isEmpty());
    }

    @Test
    public void aChatLocationOpensOnTheMap() {
        String me = Users.signIn("13800001412", "我");
        AVIMConversation c = Im.talk(Im.open(Im.CLEANER), me);
        Im.send(c, Im.location("我在这", 30.3, 120.1));
        Activity chat = chatWith(Im.CLEANER, c.getConversationId());
        assertTrue(AppHost.runUntil(() -> texts(chat).contains("我在这"), 5000));
        // Tapping the map of an incoming location opens MapActivity with the message's latitude
        // and longitude as extras.
        chat.findViewById(R.id.left_static_map_message).performClick();
        Intent map = AppHost.nextScreen(3000);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(30.3, map.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(120.1, map.getDoubleExtra("Longitude", 0), 1e-9);
        assertTrue(texts(AppHost.launch(map)).contains("位置预览"));
    }

    @Test
    public void noticesShowTheNewestPageInOrderAndPullingLoadsTheOlderOnes() throws Exception {
        Users.startApp();
        long t0 = System.currentTimeMillis() - 3600_000;
        // Twelve notices one minute apart, starting an hour ago, so k=0 is the oldest.
        for (int k = 0; k < 12; k++) Im.push("通知" + k, "内容" + k, t0 + k * 60_000);
        // The notice screen is opened by tapping the posted notification whose title is the
        // helper's name.
        Activity notices = AppHost.launch(tap(Im.notification("即刻小助手")));
        ListView lv = (ListView) notices.findViewById(R.id.sigle_chat_list);
        List<String> expected = new ArrayList<>();
        // The first page shows the newest ten, k=2 to 11, oldest first.
        for (int k = 2; k < 12; k++) expected.add("内容" + k);
        assertEquals(expected, noticeTexts(items(lv, PushMessage.class)));
        // One pull puts the two older notices in front; a second pull finds nothing more, the
        // count stays 12 and the refresh indicator must stop.
        pull(notices);
        expected.addAll(0, Arrays.asList("内容0", "内容1"));
        assertEquals(expected, noticeTexts(items(lv, PushMessage.class)));
        pull(notices);
        assertEquals(12, items(lv, PushMessage.class).size());
        assertFalse(((SwipeRefreshLayout) notices.findViewById(R.id.refresh_chat)).isRefreshing());
    }

    private static List<String> noticeTexts(List<PushMessage> rows) {
        List<String> out = new ArrayList<>();
        for (PushMessage m : rows) out.add(m.getText());
        return out;
    }
}
