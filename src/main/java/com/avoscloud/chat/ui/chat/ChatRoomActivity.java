/*
 * Shows a one-to-one chat room whose views are built in code. The static entry points find or
 * create the conversation with a peer, register it with ChatManager and CacheService, then start
 * this activity with its id in "convid". onCreate looks that id up in those two registries, builds
 * a message list and an input row, and may send an opening text once. onResume reloads the latest
 * messages into the list each time the screen comes back, and a sent message is added to the list
 * only after the server accepts it.
 */
package com.avoscloud.chat.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.MessageHelper;
import com.avoscloud.leanchatlib.model.UserInfo;
import com.landaren.jike.chat.service.CacheService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One-to-one chat: the conversation named by the "convid" extra, its latest messages and a text
 * box to send more.
 */
public class ChatRoomActivity extends AppCompatActivity {
    /** Display name of the signed-in user. */
    public static String userName;

    private AVIMConversation mConversation;
    private ArrayAdapter<String> mAdapter;
    private EditText mInput;

    /**
     * Passes a null text, so the "send_text" extra is null and onCreate sends nothing.
     */
    public static void chatByUserId(Activity from, String userId, UserInfo peer, UserInfo self) {
        openChat(from, userId, peer, self, null);
    }

    /**
     * Opens the chat and sends a message asking for the named service.
     */
    public static void chatByUserIdAndSendGetServiceText(Activity from, String userId, UserInfo peer, UserInfo self,
                                                         String serviceName) {
        // The text is the fixed greeting followed by serviceName, and it is sent once when the
        // room first opens.
        openChat(from, userId, peer, self, "你好，我想预约你的服务：" + serviceName);
    }

    /**
     * Reuses the conversation with userId when there is one, else creates it, then opens the room.
     */
    private static void openChat(final Activity from, final String userId, UserInfo peer, UserInfo self, final String text) {
        // Both users go to CacheService first, and format reads sender names back through
        // CacheService.lookupUser.
        CacheService.registerUser(peer);
        CacheService.registerUser(self);
        final AVIMClient client = ChatManager.getInstance().getImClient();
        // The client is null until ChatManager.setupManagerWithUserId has run. In that case no
        // query is made and only a toast is shown.
        if (client == null) {
            Toast.makeText(from, "聊天服务未连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shared last step for both paths below. An error or a null conversation ends in a toast.
        // Otherwise the conversation is registered in the two places onCreate searches, and then
        // the room is started.
        final AVIMConversationCreatedCallback open = new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                if (e != null || conversation == null) {
                    Toast.makeText(from, "打开会话失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                ChatManager.getInstance().registerConversation(conversation);
                CacheService.registerConv(conversation);
                Intent intent = new Intent(from, ChatRoomActivity.class);
                intent.putExtra("convid", conversation.getConversationId());
                // text may be null, and onCreate then skips the opening send.
                intent.putExtra("send_text", text);
                from.startActivity(intent);
            }
        };
        // Searches for an existing conversation with userId before creating one, so opening the
        // same peer again reuses it.
        client.getQuery().withMembers(Collections.singletonList(userId), true)
                .findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> conversations, AVIMException e) {
                        // With several matches, the first one returned is used. A query error is
                        // treated like no match, so it still leads to creating a new conversation.
                        if (e == null && conversations != null && !conversations.isEmpty()) {
                            open.done(conversations.get(0), null);
                        } else {
                            Map<String, Object> attrs = new HashMap<>();
                            // The new conversation is tagged with type 0 in its attributes, and
                            // its result goes through the same open callback.
                            attrs.put("type", 0);
                            client.createConversation(Collections.singletonList(userId), attrs, open);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String convId = getIntent().getStringExtra("convid");
        // Looks in ChatManager's registry first, then in CacheService. A missing or unknown id
        // ends the activity with a toast before any view is built.
        mConversation = ChatManager.getInstance().lookUpConversationById(convId);
        if (mConversation == null) {
            mConversation = CacheService.lookupConv(convId);
        }
        if (mConversation == null) {
            Toast.makeText(this, "会话不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // userName is static, so the value from the first intent that carried "nofifimyname" stays
        // for the whole process, and later intents do not replace it.
        if (userName == null) {
            userName = getIntent().getStringExtra("nofifimyname");
        }
        // The title changes only when the "notifiusername" extra is present.
        if (getIntent().getStringExtra("notifiusername") != null) {
            setTitle(getIntent().getStringExtra("notifiusername"));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        // Height 0 with weight 1 makes the list take all the space the input row leaves.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputRow = new LinearLayout(this);
        mInput = new EditText(this);
        // Width 0 with weight 1 makes the input fill the row beside the send button.
        inputRow.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString().trim();
                if (text.length() > 0) {
                    send(text);
                }
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);
        setContentView(root);
        String text = getIntent().getStringExtra("send_text");
        // savedInstanceState is null only on a first creation, so a room recreated, for example
        // after rotation, does not send the opening text again.
        if (text != null && savedInstanceState == null) {
            send(text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mConversation != null) {
            // Runs on every resume and replaces the whole list, so messages that arrived while the
            // screen was away show up here.
            mConversation.queryMessages(new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> messages, AVIMException e) {
                    if (e == null && messages != null) {
                        // The list is cleared only on success, so a failed query leaves the
                        // earlier messages on screen.
                        mAdapter.clear();
                        for (AVIMMessage message : messages) {
                            mAdapter.add(format(message));
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends text as a text message from the signed-in id. Nothing is shown until the callback
     * reports success.
     */
    private void send(String text) {
        final AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        message.setFrom(ChatManager.getInstance().getSelfId());
        mConversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    mAdapter.add(format(message));
                    // Also runs after the opening send from onCreate, which never came from the
                    // input box.
                    mInput.setText("");
                } else {
                    // On failure the input keeps its text, so it can be sent again.
                    Toast.makeText(ChatRoomActivity.this, "发送失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String format(AVIMMessage message) {
        UserInfo user = CacheService.lookupUser(message.getFrom());
        // Picks the name in this order: the cached user's name, then the static userName when the
        // sender is the signed-in id, then the raw sender id. For example, a message from an
        // uncached peer "u42" shows as "u42：" followed by its text.
        String name = user != null && user.getUsername() != null ? user.getUsername()
                : message.getFrom() != null && message.getFrom().equals(ChatManager.getInstance().getSelfId())
                ? userName : message.getFrom();
        // Typed messages use MessageHelper's one-line outline, which is their text or a tag for
        // image, location and other kinds. Other messages show their raw content.
        CharSequence text = message instanceof AVIMTypedMessage
                ? MessageHelper.outlineOfMsg((AVIMTypedMessage) message) : message.getContent();
        return name + "：" + text;
    }
}
