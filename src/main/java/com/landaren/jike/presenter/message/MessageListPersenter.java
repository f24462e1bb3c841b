package com.landaren.jike.presenter.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;
import com.landaren.jike.AppConfig;
import com.landaren.jike.adapter.message.MessageListAdapter;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.domain.message.model.PushMessage;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.message.conversations.MessagesContract;
import com.landaren.jike.util.AVImClientManager;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter for the conversation list. It loads recent conversations from the IM client, resolves
 * each peer's profile and unread count, and pushes ChatMessage rows to the view.
 */
public class MessageListPersenter extends BasePresenter implements MessagesContract.Presenter {

    private MessagesContract.View      mMessagesView;

    private AVIMConversationQuery      mQuery;

    private AccountRepository          mAccountRepository;
    private CompositeSubscription      mCompositeSubscription;
    private Profile                    mUser;
    private AVIMClient                 mClient;
    private AVImClientManager          mClientManager; // avim 客户端管理

    private List<ChatMessage>          mListMessage;

    private MessageListAdapter         mBaseAdapter;

    private LinkedHashSet<ChatMessage> mUnreadMessage;

    private String                     mNotifyAvatar;

    public MessageListPersenter(Context context, @NonNull AccountRepository accountRepository,
            MessagesContract.View messagesView, View decorView) {
        super(context, decorView);
        this.mAccountRepository = accountRepository;
        this.mMessagesView = messagesView;
        mCompositeSubscription = new CompositeSubscription();
        mMessagesView.setPresenter(this);
    }

    /**
     * Older screen without a fragment: rows go straight to its adapter.
     */
    public MessageListPersenter(Context context, MessageListAdapter adapter, View decorView) {
        this(context, AccountRepository.getInstance(AccountRemoteDataSource.getInstance(),
                AccountLocalDataSource.getInstance()), new AdapterListView(adapter), decorView);
        mBaseAdapter = adapter;
    }

    public void getConversationList(int offset, int limit) {
        getConversations(offset, limit);
    }

    public void onPause() {
        // nothing to hold: rows keep loading and the chat result refreshes them
    }

    public void onDestroy() {
        unsubscribe();
    }

    private static class AdapterListView implements MessagesContract.View {
        private final MessageListAdapter mAdapter;

        AdapterListView(MessageListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override public void setPresenter(MessagesContract.Presenter presenter) { }
        @Override public void showConversations(List<ChatMessage> list) { mAdapter.addItems(list); }
        @Override public void setItem(ChatMessage chatMessage) { mAdapter.setItem(chatMessage); }
        @Override public void clearCount(AVIMMessage avimMessage) { mAdapter.clearCount(avimMessage); }
        @Override public void setItemWithCount(ChatMessage chatMessage) { mAdapter.setItemWithCount(chatMessage); }
        @Override public void setHeadView(String message, long time, String count) { }
        @Override public void setLoadMore(boolean isLoadMore) { }
    }

    @Override
    public void subscribe() {
        List<PushMessage> listMessages;

        // Reads the newest push timestamp. Then it reloads the rows with exactly that timestamp,
        // and if several share it the first is shown in the header.
        long maxTime = DataSupport.select("text", "timestamp").max(PushMessage.class, "timestamp",
                long.class);
        listMessages = PushMessage.where("timestamp=?", maxTime + "").find(PushMessage.class);
        if (listMessages != null && listMessages.size() > 0) {
            PushMessage message = listMessages.get(0);
            String number = AppConfig.getInstance().getPushCount();
            mMessagesView.setHeadView(message.getText(), message.getTimestamp(), number);
        }

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void getConversations(final int skip, final int limit) {

        // mClient is cached after the first lookup, so later calls go straight to
        // loadConversations.
        if (mClient == null) {
            final AVImClientManager avImClientManager = AVImClientManager.getInstance();
            mClient = avImClientManager.getClient();

            // 无 client，先尝试打开 client
            if (mClient == null) {

                String uid = AppConfig.getInstance().getUid();
                // A null or empty uid stops here with a login prompt, and no client open is
                // attempted.
                if (uid == null || "".equals(uid)) {
                    SnackbarUtil.getInstance().make(mDecorView, "请先登录", Snackbar.LENGTH_LONG);
                    return;
                }
                mUser = UserManager.getInstance().getUser();
                // Only a successful open goes on to load the list. On error nothing further runs,
                // and the list stays as it was.
                avImClientManager.open(mUser.getUid(), new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient avimClient, AVIMException e) {
                        if (null == e) { // 打开成功后再查询最近聊天
                            // 标记 client 已连接
                            avImClientManager.setLoginIm(true);
                            mClient = avImClientManager.getClient();
                            loadConversations(skip, limit);
                        }
                    }
                });
                return;
            }

        }
        // 有 client，查询最近聊天（刷新）
        loadConversations(skip, limit);
    }

    /**
     * skip and limit page through the client's conversation query. For example, skip 10 with limit
     * 10 asks for the second page of ten.
     */
    public void loadConversations(final int skip, final int limit) {
        mClient.setMessageQueryCacheEnable(true);
        
        mQuery = mClient.getQuery();

        // 设置 NETWORK_ELSE_CACHE 策略
        mQuery.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);

        mQuery.limit(limit);
        mQuery.skip(skip);
        // mUser must be set before getChatMessages runs, because member filtering and
        // formatMessage compare against its uid.
        mUser = UserManager.getInstance().getUser();
        mQuery.findInBackground(new AVIMConversationQueryCallback() {

            @Override
            public void done(final List<AVIMConversation> conversations, AVIMException e) {

                // On a query error or a null list, no subscription is created and the view is left
                // unchanged.
                if (null == e && null != conversations) {

                    // The conversion runs on a new thread because its steps block on network and
                    // database calls. Results are delivered on the main thread for the view.
                    Subscription subscription = getChatMessages(conversations)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread()).subscribe(new Subscriber<List<ChatMessage>>() {
                                @Override
                                public void onCompleted() {
                                    Log.i("MessagePresenter", "onCompleted");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                                    SnackbarUtil.getInstance().make(mDecorView, "获取列表失败", Snackbar.LENGTH_LONG);
                                    Log.e("MessageListPresenter",
                                            "error: " + e.getMessage());
                                }

                                @Override
                                public void onNext(List<ChatMessage> chatMessages) {

                                    // Load-more is enabled only when exactly 10 rows were built.
                                    // Conversations dropped during conversion lower the count and
                                    // turn load-more off.
                                    if (chatMessages != null && chatMessages.size() == 10) {
                                        mMessagesView.setLoadMore(true);
                                    }else {
                                        mMessagesView.setLoadMore(false);
                                    }
                                    mMessagesView.showConversations(chatMessages);
                                }
                            });

                    // Kept so unsubscribe() can cancel a conversion still in flight.
                    mCompositeSubscription.add(subscription);
                }

            }
        });
    }

    /**
     * Turns each conversation into one ChatMessage, in query order. A conversation with no last
     * message or no resolvable peer is left out of the list.
     */
    public Observable<List<ChatMessage>> getChatMessages(final List<AVIMConversation> conversations) {
        return Observable.from(conversations).map(new Func1<AVIMConversation, AVIMMessage>() {
            @Override
            public AVIMMessage call(final AVIMConversation avimConversation) {
                AVIMMessage firstOrDefault = null;
                // The cached "lastmsg" attribute is preferred. Only when it is absent is the
                // server asked for the last message, blocking this worker thread until it answers.
                if (getMessageFromAttribute(avimConversation) != null) {
                    firstOrDefault = getMessageFromAttribute(avimConversation);
                } else {
                    Observable<AVIMMessage> observable = Observable.create(new Observable.OnSubscribe<AVIMMessage>() {
                        @Override
                        public void call(Subscriber<? super AVIMMessage> subscriber) {
                            Log.i("Message", "creat:" + Thread.currentThread().getId());
                            getLastMessage(avimConversation, subscriber);
                        }
                    }).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread());
                    // Yields null when getLastMessage completes without emitting, which is the
                    // case for a conversation with no messages.
                    firstOrDefault = observable.toBlocking().firstOrDefault(null);
                }
                return firstOrDefault;
            }
        }).flatMap(new Func1<AVIMMessage, Observable<ChatMessage>>() {
            @Override
            public Observable<ChatMessage> call(final AVIMMessage avimMessage) {

                // A null here drops the conversation from the result rather than failing the whole
                // list.
                if (avimMessage == null) {
                    return Observable.empty();
                }
                AVIMConversation conversation = mClient.getConversation(avimMessage.getConversationId());
                if (conversation == null) {
                    return Observable.empty();
                }
                String from = null;
                // from ends up as the last member that is not the current user. For a two-person
                // chat that is the peer; if every member is the current user, from stays null.
                for (String member : conversation.getMembers()) {

                    if (!member.equals(mUser.getUid())) {
                        from = member;
                    }
                }
                ChatMessage createMessage = null;
                // The profile comes first from the conversation's "users" attribute. Otherwise
                // getUser is used, which checks the local table and then the network, and blocks
                // here.
                Profile user = getUserFromAttribute(conversation, from);
                if (user == null) {
                    final Observable<ChatMessage> messageObservable = getUser(from).map(new Func1<Profile, ChatMessage>() {
                        @Override
                        public ChatMessage call(Profile user) {
                            return formatMessage(user, avimMessage);
                        }
                    });
                    createMessage = messageObservable.toBlocking().firstOrDefault(null);
                    return createMessage == null ? Observable.empty() : Observable.just(createMessage);
                } else {
                    createMessage = formatMessage(user, avimMessage);
                }
                return Observable.just(createMessage);
            }
        }).toList();
    }

    /**
     * Builds an AVIMMessage from the "lastmsg" attribute, or returns null when the attribute is
     * absent. Missing content or timestamp fields leave those values unset.
     */
    public AVIMMessage getMessageFromAttribute(AVIMConversation conversation) {
        Map map = (Map)conversation.getAttribute("lastmsg");
        AVIMMessage message = null;
        if (map == null) {
            return message;
        }
        String conversationId = conversation.getConversationId();
        Object content = map.get("content");
        Object timestamp = map.get("timestamp");
        message = new AVIMMessage();
        if (conversationId != null) {
            message.setConversationId(conversationId.toString());
        }
        if (content != null) {
            message.setContent(content.toString());
        }
        if (timestamp != null) {
            // A non-numeric timestamp throws NumberFormatException. Inside getChatMessages that
            // ends the stream in onError and shows the list failure message.
            message.setTimestamp(Long.parseLong(timestamp.toString()));
        }
        
        return message;
    }

    /**
     * The "users" attribute maps uid to {nickname, avatar}. It may arrive as a HashMap, a fastjson
     * JSONObject or an org.json JSONObject, and each form is read separately. A missing entry for
     * from returns null so the caller falls back to getUser.
     */
    public Profile getUserFromAttribute(@NonNull AVIMConversation conversation, String from) {
        Object object = conversation.getAttribute("users");
        Profile profile = null;
        Object nickname = null;
        Object avatar = null;
        if (object == null) {
            return profile;
        }

        if (object instanceof HashMap) {
            HashMap hashMap = null;
            if (object == null) {
                return profile;
            } else {
                hashMap = ((HashMap)object);
                if (hashMap != null) {
                    hashMap = ((HashMap)hashMap.get(from));
                }
                if (hashMap == null) {
                    return profile;
                }
            }
            nickname = hashMap.get("nickname");
            avatar = hashMap.get("avatar");
        }
        if (object instanceof JSONObject) {
            JSONObject jsonObject = null;
            Map map = null;

            if (object == null) {
                return profile;
            } else {
                jsonObject = ((JSONObject)object);
                if (jsonObject != null) {
                    map = (Map) jsonObject.get(from);
                }
                if (map == null) {
                    return profile;
                }

            }
            nickname = map.get("nickname");
            avatar = map.get("avatar");
        }
        if (object instanceof org.json.JSONObject) {
            org.json.JSONObject jsonObject = null;
            org.json.JSONObject map = null;
            if (object == null) {
                return profile;
            } else {
                jsonObject = ((org.json.JSONObject)object);
                if (jsonObject != null) {
                    try {
                        // org.json's get throws JSONException for a missing key. It is caught, map
                        // stays null, and the method returns null.
                        map = (org.json.JSONObject)jsonObject.get(from);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (map == null) {
                    return profile;
                }

            }
            try {
                nickname = map.get("nickname");
                avatar = map.get("avatar");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An attribute of any other type matches none of the branches above. It still yields a
        // Profile carrying only the uid.
        profile = new Profile();
        if (profile != null) {
            if (nickname != null) {
                profile.setNickname(nickname.toString());
            }
            if (avatar != null) {
                profile.setAvatar(avatar.toString());
            }
            profile.setUid(from);
        }
        return profile;
    }

    /**
     * Bridges the callback API into the subscriber. onNext is called only for a non-null message,
     * then the subscriber is completed, so an empty conversation completes with no item.
     */
    public void getLastMessage(final AVIMConversation conversation,
            final Subscriber<? super AVIMMessage> subscriber) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                Log.i("Message", "last:" + Thread.currentThread().getId());

                conversation.getLastMessage(new AVIMSingleMessageQueryCallback() {
                    @Override
                    public void done(AVIMMessage lastMessage, AVIMException e) {
                        if (null == e) {
                            // 返回聊天室最新消息，如果没有消息则返回 NULL 。
                            if (lastMessage != null) {
                                subscriber.onNext(lastMessage);
                            }
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onCompleted();
                            }
                        } else {

                            // Code 4311 is shown with a fixed timeout text; any other error shows
                            // the SDK message as-is.
                            if (e.getCode() == 4311) {
                                SnackbarUtil.getInstance().make(mDecorView, "拉取超时",
                                        Snackbar.LENGTH_LONG);
                            } else {

                                SnackbarUtil.getInstance().make(mDecorView, e.getMessage(),
                                        Snackbar.LENGTH_LONG);
                            }

                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Looks up the profile for uid, first in the local Profile table and then through the
     * repository with the "profile" field. A null uid gives an empty observable, which makes the
     * caller drop that conversation.
     */
    public Observable<Profile> getUser(@NonNull final String uid) {
        Observable<Profile> messageObservable;
        if (uid == null) {
            messageObservable = Observable.empty();
        } else {

            List<Profile> all = Profile.where("uid=?", uid).find(Profile.class);
            if (all.size() > 0) {
                messageObservable = Observable.just(all.get(0));
            } else {
                Observable<User> userObservable = mAccountRepository.getUser(uid, "profile");
                messageObservable = userObservable.map(new Func1<User, Profile>() {
                    @Override
                    public Profile call(User account) {
                        // A null User maps to a null Profile rather than an error.
                        return account != null ? account.getProfile() : null;
                    }
                });
            }

        }
        return messageObservable;

    }

    /**
     * With isRefresh the row is rebuilt without a count badge; otherwise only the row's count is
     * cleared.
     */
    @Override
    public void refreshConversation(AVIMMessage avimMessage, Profile user, boolean isRefresh) {

        if (isRefresh) {
            formatMessage(avimMessage, user, false);
        } else {
            mMessagesView.clearCount(avimMessage);
        }

    }

    @Override
    public void formatMessage(AVIMMessage avimMessage, Profile user, final boolean isShowCount) {
        if (avimMessage == null) {
            return;
        }
        if (user != null) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setNickName(user.getNickname());
            chatMessage.setHeadUrl(user.getAvatar());
            chatMessage.setContent(avimMessage.getContent());
            chatMessage.setFrom(user.getUid());
            
            chatMessage.setTime(avimMessage.getTimestamp());
            chatMessage.setConversationId(avimMessage.getConversationId());
            if (isShowCount) {
                mMessagesView.setItemWithCount(chatMessage);
            } else {
                mMessagesView.setItem(chatMessage);
            }
        }else {
            
            // A message sent by the current user is re-attributed to the other member, so the row
            // shows the peer. This changes the from field of the passed-in message.
            if(avimMessage.getFrom().equals(mUser.getUid())){
                AVIMConversation conversation = mClient.getConversation(avimMessage.getConversationId());
                if (conversation != null) {
                    for (String member : conversation.getMembers()) {

                        if (!mUser.getUid().equals(member)) {
                            avimMessage.setFrom(member);
                        }
                    }
                }
            }
            
            List<Profile> friends = Profile.where("uid=?", avimMessage.getFrom()).find(Profile.class);
            if (friends.size() > 0) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setNickName(friends.get(0).getNickname());
                chatMessage.setHeadUrl(friends.get(0).getAvatar());
                chatMessage.setContent(avimMessage.getContent());
                chatMessage.setFrom(avimMessage.getFrom());
                chatMessage.setTime(avimMessage.getTimestamp());
                chatMessage.setConversationId(avimMessage.getConversationId());
                if (isShowCount) {
                    mMessagesView.setItemWithCount(chatMessage);
                } else {
                    mMessagesView.setItem(chatMessage);
                }

            } else {
                final ChatMessage chatMessage = new ChatMessage();
                chatMessage.setContent(avimMessage.getContent());
                chatMessage.setFrom(avimMessage.getFrom());
                chatMessage.setTime(avimMessage.getTimestamp());
                chatMessage.setConversationId(avimMessage.getConversationId());
                mAccountRepository.getUser(avimMessage.getFrom(), "profile")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<User>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e(e.getMessage());
                                HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                            }

                            @Override
                            public void onNext(User account) {
                                if (account != null) {
                                    // 刷新 adapter
                                    Profile profile = account.getProfile();
                                    if (profile != null) {
                                        if (profile.getAvatar() != null) {
                                            chatMessage.setHeadUrl(profile.getAvatar());
                                        }
                                        if (profile.getNickname() != null) {
                                            chatMessage.setNickName(profile.getNickname());
                                        }
                                    }
                                    if (isShowCount) {
                                        mMessagesView.setItemWithCount(chatMessage);
                                    } else {
                                        mMessagesView.setItem(chatMessage);
                                    }

                                }
                            }
                        });
            }
        }

    }

    /**
     * Builds a row from an already-known profile and copies in the unread count from
     * mUnreadMessage.
     */
    public ChatMessage formatMessage(Profile user, AVIMMessage avimMessage) {

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setContent(avimMessage.getContent());
        chatMessage.setTime(avimMessage.getTimestamp());
        chatMessage.setConversationId(avimMessage.getConversationId());
        chatMessage.setFrom(user.getUid());
        chatMessage.setNickName(user.getNickname());
        chatMessage.setHeadUrl(user.getAvatar());
        getUnreadMessageCount(chatMessage);
        return chatMessage;
    }

    /**
     * Conversation id "0" is the helper notification entry. It gets a fixed name and the
     * configured avatar and goes through setItem, while peer rows go through addItem.
     */
    public void formatMessage(final ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }

        if ("0".equals(chatMessage.getConversationId())) {
            chatMessage.setNickName("即刻小助手");
            chatMessage.setHeadUrl(AppConfig.getInstance().getNotifyAvatarUrl());
            mBaseAdapter.setItem(chatMessage);

        } else if (chatMessage != null && chatMessage.getFrom() != null) {
            List<Profile> all = Profile.where("uid=?", chatMessage.getFrom()).find(Profile.class);
            if (all.size() > 0) {
                chatMessage.setNickName(all.get(0).getNickname());
                chatMessage.setHeadUrl(all.get(0).getAvatar());
                mBaseAdapter.addItem(chatMessage);
            } else {
                mAccountRepository.getUser(
                        chatMessage.getFrom(),
                        "profile").subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<User>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e(e.getMessage());
                                HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                            }

                            @Override
                            public void onNext(User account) {

                                // Neither branch checks account for null, and a null profile adds
                                // no row.
                                Profile profile = account.getProfile();
                                if (profile != null) {
                                    if (profile.getAvatar() != null) {
                                        chatMessage.setHeadUrl(profile.getAvatar());
                                    }
                                    if (profile.getNickname() != null) {
                                        chatMessage.setNickName(profile.getNickname());
                                    }
                                    mBaseAdapter.addItem(chatMessage);

                                }
                            }
                        });
            }

        }
    }

    /**
     * Copies the count of the unread entry whose conversationId matches. If several match, the
     * last in set order wins; with no match the existing count is kept. Every unread entry needs a
     * non-null conversationId.
     */
    public ChatMessage getUnreadMessageCount(ChatMessage chatMessage) {

        if (mUnreadMessage != null && mUnreadMessage.size() > 0) {
            for (ChatMessage unread : mUnreadMessage) {
                if (unread.getConversationId().equals(chatMessage.getConversationId())) {
                    chatMessage.setCount(unread.getCount());
                }
            }
        }
        return chatMessage;

    }

    @Override
    public void setUnreadMessage(LinkedHashSet<ChatMessage> unreadMessage) {
        this.mUnreadMessage = unreadMessage;
    }

}
