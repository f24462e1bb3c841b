package com.landaren.jike.ui.message.conversations;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.R;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.presenter.message.MessageListPersenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.title.TitleFragment;
import com.landaren.jike.util.ActivityUtil;
import com.landaren.jike.util.NotificationUtil;
import com.landaren.jike.util.UnMessageUtil;
import com.orhanobut.logger.Logger;

import java.util.LinkedHashSet;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hosts the title fragment and the conversation list. It loads unread messages first, then wires
 * the list to its presenter.
 */
public class MessageListActivity extends BaseActivity {
    public static final String UNREAD_MESSAGE = "unread_message";

    private TitleFragment mTitleFragment;
    private MessagesFragment mMessageFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_activity);
        // Unread messages are loaded on a new thread and delivered on the main thread. The list
        // fragment and presenter are created only inside onNext, so they exist only after the set
        // arrives.
        UnMessageUtil.getUnreadMessages()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LinkedHashSet<ChatMessage>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onNext(LinkedHashSet<ChatMessage> chatMessages) {
                        // Looking the fragment up first lets a recreated activity reuse its
                        // restored fragment instead of adding a second one.
                        mMessageFragment = (MessagesFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.messages_fragment);
                        if (mMessageFragment == null) {
                            // Create the fragment
                            mMessageFragment = MessagesFragment.newInstance();
                            ActivityUtil.addFragmentToActivity(getSupportFragmentManager()
                                    , mMessageFragment, R.id.messages_fragment);
                        }
                        // Create the presenter
                        MessagesContract.Presenter mPresenter = new MessageListPersenter(mContext, AccountRepository
                                .getInstance(AccountRemoteDataSource.getInstance(), AccountLocalDataSource.getInstance()),
                                mMessageFragment, mDecorView);
                        // The presenter receives the unread set immediately after construction.
                        mPresenter.setUnreadMessage(chatMessages);
                    }
                });

        // Same lookup-before-add rule as the messages fragment.
        mTitleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        if (mTitleFragment == null) {
            // Create the fragment
            mTitleFragment = TitleFragment.newInstance("消息", null);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager()
                    , mTitleFragment, R.id.title_fragment);
        }

        //cancel notification and clear count
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has shown, not only chat ones.
        notificationManager.cancelAll();
        NotificationUtil.getInstance().mMessage.clear();

    }
}
