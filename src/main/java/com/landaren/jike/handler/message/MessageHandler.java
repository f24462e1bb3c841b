/*
 * Filters messages received by the signed-in client, derives a preview string and optional
 * attributes from the message type or from a transfer payload, and posts a MessageEvent. For
 * conversations that NotificationUtil.contains does not report, it also records the message as
 * unread and raises a notification. The peer's nickname and avatar come from the conversation's
 * "users" attribute in one of three map forms, else from a stored Profile row, else from the
 * account repository. showNotification reads mMessage, mContent and mAttrs, so onMessage sets all
 * of them before any notification path runs. Each delayed path snapshots them first, because the
 * next message overwrites them.
 */
package com.landaren.jike.handler.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.broadcast.MessageBroadCast;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.event.message.MessageEvent;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.NotificationUtil;
import com.landaren.jike.util.StringUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Turns incoming instant messages into a preview line and a notification. The asynchronous
 * callbacks use the content and sender captured when the message arrived.
 */
public class MessageHandler extends AVIMMessageHandler {
    /**
     * Preview text for the notification. It is reset to empty for each qualifying message, so an
     * unrecognised message type gives an empty preview unless the transfer check replaces it.
     */
    private String mContent;
    /**
     * The current user's uid, used to pick the other conversation member.
     */
    private String myUid;
    /**
     * The message being notified; showNotification reads its sender for the intent extra and the
     * notification key.
     */
    private AVIMMessage mMessage;
    /**
     * Extra attributes of the current message. showNotification reads "nickname" from it when the
     * supplied nickname is empty; null when the message type carried none.
     */
    private Map<String, Object> mAttrs;

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        // Acts only when the signed-in uid is a member and did not send the message, so the user's
        // own messages echoed back raise nothing.
        if (conversation.getMembers().contains(AppConfig.getInstance().getUid()) && (!message.getFrom().equals(AppConfig.getInstance().getUid()))) {
            // Also requires the receiving client to be the signed-in user's; messages delivered to
            // any other client id are ignored.
            if (client.getClientId().equals(AppConfig.getInstance().getUid())) {
                myUid = AppConfig.getInstance().getUid();
                mMessage = message;
                // Reset before the type checks so values from the previous message never leak into
                // this preview.
                mContent = "";
                mAttrs = null;
                //文字消息
                if (message instanceof AVIMTextMessage) {
                    AVIMTextMessage avimTextMessage = ((AVIMTextMessage) (message));
                    mContent = avimTextMessage.getText();
                    mAttrs = avimTextMessage.getAttrs();
                }
                //地理位置消息
                if (message instanceof AVIMLocationMessage) {
                    AVIMLocationMessage avimLocationMessage = (AVIMLocationMessage) message;
                    mContent = "[位置]" + avimLocationMessage.getText();
                    mAttrs = avimLocationMessage.getAttrs();
                }
                //图片消息
                if (message instanceof AVIMImageMessage) {
                    AVIMImageMessage avimImageMessage = (AVIMImageMessage) message;
                    mContent = "[图片]";
                    mAttrs = avimImageMessage.getAttrs();
                }

                //转账消息（_lctype为10）
                try {
                    // Every message's raw content is parsed again. When it lacks an integer
                    // _lctype, getInt throws and the catch keeps the preview chosen above. Type 10
                    // replaces both preview and attributes, keeping only amount and nickname from
                    // _lcattrs.
                    JSONObject jsonObject = new JSONObject(message.getContent());
                    int lctyp = jsonObject.getInt("_lctype");
                    if (lctyp == 10) {
                        mContent = "[转账]";
                        JSONObject lcattrs = new JSONObject(message.getContent()).getJSONObject("_lcattrs");
                        mAttrs = new HashMap<>();
                        mAttrs.put("amount", lcattrs.getString("amount"));
                        mAttrs.put("nickname", lcattrs.getString("nickname"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posted for each qualifying message before the notification check, so subscribers
                // hear of it even when no notification follows.
                EventBus.getDefault().post(new MessageEvent(message, conversation));

                // Only when NotificationUtil.contains reports nothing for this conversation id is
                // the message counted as unread and notified.
                if (!NotificationUtil.getInstance().contains(message.getConversationId())) {
                    JiKeApp.getInstance().unReadMessages.add(message);
                    String toUid = null;
                    // Keeps the last member that is not the current user; in a two-member chat
                    // that is the peer, and with no such member toUid stays null.
                    for (String s : conversation.getMembers()) {
                        if (!s.equals(myUid)) {
                            toUid = s;
                        }
                    }
                    // "users" maps uid to a map holding nickname and avatar; it may arrive as a
                    // HashMap, a fastjson object or an org.json object, and each form has its own
                    // branch.
                    Object object = conversation.getAttribute("users");
                    if (object instanceof HashMap) {
                        HashMap userInfo = null;
                        HashMap users;
                        if (object != null && (users = (HashMap) object) != null) {
                            userInfo = (HashMap) (users.get(toUid));

                        }
                        // If the peer has no entry or no nickname, no notification is shown and no
                        // profile lookup is made.
                        if (userInfo != null) {
                            Object nickNameObj = userInfo.get("nickname");
                            if (nickNameObj != null) {
                                String nickName = nickNameObj.toString();
                                Object headObject = userInfo.get("avatar");
                                showNotification(nickName, headObject);
                            }
                        }


                    } else if (object instanceof com.alibaba.fastjson.JSONObject) {
                        Map userInfo = null;

                        com.alibaba.fastjson.JSONObject users;
                        if ((users = (com.alibaba.fastjson.JSONObject) object) != null) {
                            userInfo = (Map) (users.get(toUid));
                        }
                        if (userInfo != null) {
                            Object nickNameObj = userInfo.get("nickname");
                            if (nickNameObj != null) {
                                String nickName = nickNameObj.toString();
                                Object headObject = userInfo.get("avatar");
                                showNotification(nickName, headObject);
                            }
                        }

                    } else if (object instanceof JSONObject) {
                        JSONObject userInfo = null;
                        JSONObject users;
                        if (object != null && (users = (JSONObject) object) != null) {
                            try {
                                // org.json get throws when the uid key is absent; the catch leaves
                                // userInfo null, so nothing is shown.
                                userInfo = (JSONObject) (users.get(toUid));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (userInfo != null) {
                            // Each lookup is caught separately so a missing avatar still lets the
                            // nickname through, and the notification appears without an image.
                            Object nickNameObj = null;
                            Object headObject = null;
                            try {
                                nickNameObj = userInfo.get("nickname");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                headObject = userInfo.get("avatar");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (nickNameObj != null) {
                                String nickName = nickNameObj.toString();
                                showNotification(nickName, headObject);
                            }

                        }
                    } else {
                        // Reached when "users" is null (instanceof is false for null) or of
                        // another type; falls back to looking up the sender's profile.
                        getUser();
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {

    }

    /**
     * Uses the first stored Profile row matching the sender uid and notifies at once. Otherwise it
     * requests the user with "profile" from the account repository and notifies on the main thread
     * when it arrives. An error is only logged, so that message gets no notification.
     */
    public void getUser() {
        List<Profile> mProfiles = Profile.where("uid=?", mMessage.getFrom()).find(Profile.class);
        if (mProfiles.size() > 0) {
            showNotification(mProfiles.get(0).getNickname(), mProfiles.get(0).getAvatar());
        } else {

            AccountRepository accountRepository = AccountRepository.getInstance(AccountRemoteDataSource.getInstance(), AccountLocalDataSource.getInstance());

            Observable<User> userObservable = accountRepository.getUser(mMessage.getFrom(), "profile");
            // Snapshot taken before subscribing, since another message may arrive while the
            // request is pending and overwrite the fields.
            final AVIMMessage pendingMessage = mMessage;
            final String pendingContent = mContent;
            final Map<String, Object> pendingAttrs = mAttrs;

            userObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<User>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e.getMessage());
                        }

                        @Override
                        public void onNext(User user) {
                            if (user != null) {
                                Profile profile = user.getProfile();
                                // Restores the snapshot so showNotification reads this message's
                                // sender, preview and attributes rather than whatever onMessage
                                // stored last.
                                mMessage = pendingMessage;
                                mContent = pendingContent;
                                mAttrs = pendingAttrs;
                                showNotification(profile.getNickname(), profile.getAvatar());
                            }
                        }
                    });
        }


    }

    /**
     * Builds a tap intent for MessageBroadCast carrying the sender uid as "memberId" and resolves
     * a display name. It then shows the notification either at once without an avatar or after the
     * avatar bitmap loads.
     */
    public void showNotification(String nickName, Object headObject) {
        final Intent intent = new Intent(JiKeApp.getInstance().getApplicationContext(), MessageBroadCast.class);
        intent.putExtra("memberId", mMessage.getFrom());
        // Only an empty string triggers the fallback; a null nickName passes through unchanged.
        // The fallback is the "nickname" attribute, which transfers set, else a fixed default
        // name.
        if ("".equals(nickName)) {
            String mNickName = null;
            if (mAttrs != null)
                mNickName = (String) mAttrs.get("nickname");
            if (mNickName == null) {
                nickName = "即刻";
            } else {
                nickName = mNickName;
            }

        }
        if (headObject != null) {
            String urlParam = null;
            // Without screen metrics urlParam stays null and the avatar URL is combined with no
            // size suffix. If dp2px(40.0F) returns 120, the suffix is
            // "/1/w/120/format/webp/interlace/1".
            if (MetricUtil.getInstance().getmMetrics() != null)
                urlParam = String.format("/1/w/%d/format/webp/interlace/1", MetricUtil.getInstance().dp2px(40.0F));

            String urlOfHead = headObject.toString();
            String uriString = StringUtil.strcatImageUrl(urlOfHead, urlParam);
            // When no image URL can be built, the notification is shown without an avatar and the
            // method returns before using the image pipeline.
            if (uriString == null) {
                NotificationUtil.getInstance().showNotification(nickName, null, mContent, intent, mMessage.getFrom());
                return;
            }
            Uri uri = Uri.parse(uriString);
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSourceHead =
                    imagePipeline.fetchDecodedImage(imageRequest, JiKeApp.getInstance().getApplicationContext());
            // Copied into finals because the pipeline callback fires later, when the fields may
            // describe a later message.
            final String finalNickName = nickName;
            final String finalContent = mContent;
            final String finalFrom = mMessage.getFrom();
            // CallerThreadExecutor runs the callback on whichever thread delivers the result.
            // Either outcome shows the notification: failure without a bitmap, and success with a
            // bitmap that may itself be null.
            dataSourceHead.subscribe(new BaseBitmapDataSubscriber() {
                                         @Override
                                         public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                             NotificationUtil.getInstance().showNotification(finalNickName, bitmap, finalContent, intent, finalFrom);
                                         }

                                         @Override
                                         public void onFailureImpl(DataSource dataSource) {
                                             NotificationUtil.getInstance().showNotification(finalNickName, null, finalContent, intent, finalFrom);
                                         }
                                     }
                    , CallerThreadExecutor.getInstance());

        } else {
            // No avatar value was given, so the notification is shown right away without an image.
            NotificationUtil.getInstance().showNotification(nickName, null, mContent, intent, mMessage.getFrom());
        }

    }
}
