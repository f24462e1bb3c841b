/*
 * Pairs a presenter and a view for the conversation list. The view asks for pages of conversations
 * by skip and limit. The presenter sends back lists, single-item updates, unread-count changes,
 * the notification header row and the load-more flag through the View methods.
 */
package com.landaren.jike.ui.message.conversations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.LinkedHashSet;
import java.util.List;

public interface MessagesContract {
    interface Presenter extends IBasePresenter {
        /**
         * avimMessage must be non-null, while user may be null.
         */
        void refreshConversation(@NonNull AVIMMessage avimMessage, @Nullable Profile user, boolean isRefresh);

        void formatMessage(AVIMMessage avimMessage, Profile user, boolean isShowCount);

        void setUnreadMessage(LinkedHashSet<ChatMessage> unreadChatMessages);

        /**
         * skip is the number of conversations already loaded and limit is the page size;
         * MessagesFragment passes its adapter count and 10.
         */
        void getConversations(int skip, int limit);
    }

    interface View extends IBaseView<Presenter> {
        void showConversations(List<ChatMessage> chatMessageList);

        void setItem(ChatMessage chatMessage);

        void clearCount(AVIMMessage avimMessage);

        void setItemWithCount(ChatMessage chatMessage);

        void setHeadView(@NonNull String message, long time, String count);

        void setLoadMore(boolean isLoadMore);
    }
}
