/*
 * Turns chat messages into list rows that carry a display name and avatar, and pushes them into
 * the MessageListAdapter. The constructor reads the current user from UserManager and tries to get
 * the shared IM client. If none exists, it opens a session for that user, and mClient is filled in
 * later by the callback. A sender's name and avatar come from the local Profile table by uid
 * first. Only when no row matches is the account repository asked for "profile", and the adapter
 * is updated on the main thread when that answer arrives.
 */
package com.landaren.jike.presenter.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.landaren.jike.AppConfig;
import com.landaren.jike.adapter.message.MessageListAdapter;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.util.AVImClientManager;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.HashSet;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UnReadMessagePresenter extends BasePresenter {
  /**
   * Current user, captured once at construction; its uid opens the IM session and lets the
   * AVIMMessage overload recognise the user's own messages.
   */
  private Profile mUser;
  /**
   * Messages that formatMessages walks; setmItemMessages swaps the whole set. Being a HashSet, its
   * iteration order follows ChatMessage hashing, not arrival order.
   */
  private HashSet<ChatMessage> mItemMessages;
  private AccountRepository mAccountRepository;
  /**
   * Stays null until the manager already holds a client or the open callback succeeds; the
   * AVIMMessage overload drops the user's own messages while it is null.
   */
  private AVIMClient mClient;
  private MessageListAdapter mBaseAdapter;

  public UnReadMessagePresenter(Context context, @NonNull AccountRepository readOnlyRepo,
      MessageListAdapter adapter, View view) {
    super(context, view);
    mAccountRepository = readOnlyRepo;
    mItemMessages = new HashSet<>();
    mBaseAdapter = adapter;
    mUser = UserManager.getInstance().getUser();

    // Started here so the client lookup, and any session open, begins before any message is
    // formatted.
    getClient();
  }

  public void setmItemMessages(HashSet<ChatMessage> itemMessages) {
    this.mItemMessages = itemMessages;
  }

  /**
   * Does nothing once mClient is set. Otherwise it takes the manager's client, and opens a session
   * for mUser's uid only if that is null too, so calls made before the callback still see null.
   */
  public void getClient() {
    if (mClient == null) {
      final AVImClientManager imClientManager = AVImClientManager.getInstance();
      mClient = imClientManager.getClient();

      if (mClient == null) {
        imClientManager.open(mUser.getUid(), new AVIMClientCallback() {
          @Override
          public void done(AVIMClient avimClient, AVIMException e) {
            if (e == null) {
              // Marks the manager as logged in before reading back the client the manager now
              // holds.
              imClientManager.setLoginIm(true);
              mClient = imClientManager.getClient();
            } else {
              // On failure mClient stays null, so a later getClient call tries to open the session
              // again.
              SnackbarUtil.getInstance().make(mDecorView, "im登录失败", 0);
            }
          }
        });
      }
    }
  }

  /**
   * Each message may reach the adapter at once or only after its remote lookup returns, so rows
   * can arrive in a different order from the set.
   */
  public void formatMessages() {
    for (ChatMessage msg : mItemMessages) {
      formatMessage(msg);
    }
  }

  /**
   * Null is ignored. Conversation id "0" gets a fixed name, the AppConfig notify avatar and
   * setItem instead of addItem. Any other message with a null sender is dropped without a row.
   */
  public void formatMessage(final ChatMessage chatMessage) {
    if (chatMessage == null) {
      return;
    }

    if ("0".equals(chatMessage.conversationId)) {
      chatMessage.setNickName("即刻小助手");
      chatMessage.setHeadUrl(AppConfig.getInstance().getNotifyAvatarUrl());
      mBaseAdapter.setItem(chatMessage);
    } else if (chatMessage.getFrom() != null) {
      List<Profile> list =
          Profile.where("uid=?", chatMessage.getFrom()).find(Profile.class);
      if (list.size() > 0) {
        chatMessage.nickName = list.get(0).getNickname();
        chatMessage.headUrl = list.get(0).getAvatar();
        mBaseAdapter.addItem(chatMessage);
      } else {
        // Reached only on a local miss; the fetch runs on a new thread, and results come back on
        // the main thread so the adapter is only touched on the UI thread.
        mAccountRepository.getUser(chatMessage.getFrom(), "profile")
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<User>() {
              @Override public void onCompleted() {
              }

              @Override public void onError(Throwable e) {
                Logger.e(e.getMessage());
                // The message gets no row on error; the error text is also passed to HttpErrorUtil
                // with the context.
                HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
              }

              // Null avatar or nickname fields keep whatever the message already had; a user with
              // no profile adds no row.
              @Override public void onNext(User user) {
                Profile profile = user.getProfile();
                if (profile != null) {
                  if (profile.getAvatar() != null) {
                    chatMessage.headUrl = profile.getAvatar();
                  }
                  if (profile.getNickname() != null) {
                    chatMessage.nickName = profile.getNickname();
                  }
                  mBaseAdapter.addItem(chatMessage);
                }
              }
            });
      }
    }
  }

  /**
   * Builds a fresh ChatMessage from a raw IM message. isShowCount picks setItemWithCount over
   * setItem on every path that adds a row.
   */
  public void formatMessage(AVIMMessage message, final Profile profile, final
  boolean isShowCount) {
    if (message == null) {
      return;
    }

    if (profile != null) {
      final ChatMessage msg = new ChatMessage();
      msg.nickName = profile.getNickname();
      msg.headUrl = profile.getAvatar();
      msg.content = message.getContent();
      // The sender is taken from the given profile's uid, not from the message.
      msg.from = profile.getUid();
      msg.time = message.getTimestamp();
      msg.conversationId = message.getConversationId();

      if (isShowCount) {
        mBaseAdapter.setItemWithCount(msg);
      } else {
        mBaseAdapter.setItem(msg);
      }
    } else {
      // For own messages, show the other conversation member instead
      if (message.getFrom().equals(mUser.getUid())) {
        // A message of the user's own that arrives before the client is ready is dropped without a
        // row.
        if (mClient == null) {
          return;
        }
        AVIMConversation im = mClient.getConversation(message.getConversationId());
        if (im != null) {
          List<String> memberList = im.getMembers();
          // Each member other than the user overwrites the sender, so with several other members
          // the last one in the list wins.
          for (String memberId : memberList) {
            if (!mUser.getUid().equals(memberId)) {
              // This changes the passed AVIMMessage itself, so the caller sees the new sender too.
              message.setFrom(memberId);
            }
          }
        }
      }
      // Looks up local Profile rows by the sender uid, which may have just been replaced by the
      // other member's.
      List<Profile> list = User.where("uid=?", message.getFrom()).find(Profile.class);
      if (list.size() > 0) {
        final ChatMessage msg = new ChatMessage();
        msg.nickName = list.get(0).getNickname();
        msg.headUrl = list.get(0).getAvatar();
        msg.content = message.getContent();
        msg.from = message.getFrom();
        msg.time = message.getTimestamp();
        msg.conversationId = message.getConversationId();
        if (isShowCount) {
          mBaseAdapter.setItemWithCount(msg);
        } else {
          mBaseAdapter.setItem(msg);
        }
      } else {
        // Every field except name and avatar is filled before the request, so the callback only
        // has to add those two.
        final ChatMessage msg = new ChatMessage();
        msg.content = message.getContent();
        msg.from = message.getFrom();
        msg.time = message.getTimestamp();
        msg.conversationId = message.getConversationId();
        // Only the delivery thread is set here, and errors are just logged with no row added.
        mAccountRepository.getUser(message.getFrom(), "profile")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<User>() {
              @Override public void onCompleted() {
              }

              @Override public void onError(Throwable e) {
                Logger.e(e.getMessage());
              }

              @Override public void onNext(User account) {
                // A null account adds nothing, but an account without a profile still adds a row
                // with content and no name or avatar.
                if (account != null) {
                  Profile profile = account.getProfile();
                  if (profile != null) {
                    if (profile.getAvatar() != null) {
                      msg.headUrl = profile.getAvatar();
                    }
                    if (profile.getNickname() != null) {
                      msg.nickName = profile.getNickname();
                    }
                  }
                  if (isShowCount) {
                    mBaseAdapter.setItemWithCount(msg);
                  } else {
                    mBaseAdapter.setItem(msg);
                  }
                }
              }
            });
      }
    }
  }
}
