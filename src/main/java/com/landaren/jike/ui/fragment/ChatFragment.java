/*
 * Drives the screen for one instant-messaging conversation. onCreate registers with EventBus and
 * builds the presenter, initView wires the list, the input box and a detachable panel of extra
 * actions, and setConversation then supplies the conversation that loads history and clears this
 * conversation's unread entries. Text messages are shown before they are sent, while location,
 * amount and image messages are added to the list only after a successful send. Sends and received
 * messages refresh the hosting activity's result intent, and sends also rewrite the conversation's
 * summary attributes. The mConversation, mSigleChatAdapter and mMember fields are shared by every
 * send path.
 */
package com.landaren.jike.ui.fragment;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.message.SigleChatAdapter;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.event.message.AmountEvent;
import com.landaren.jike.event.message.MessageEvent;
import com.landaren.jike.presenter.message.SigleChatPresenter;
import com.landaren.jike.presenter.task.PicturePresenter;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.message.IConver;
import com.landaren.jike.ui.message.siglechat.AVIMAmountMessage;
import com.landaren.jike.ui.message.siglechat.SigleChatContract;
import com.landaren.jike.ui.transfer.TakeOutMoneyActivity;
import com.landaren.jike.util.AVImClientManager;
import com.landaren.jike.util.BitmapUtil;
import com.landaren.jike.util.NotificationUtil;
import com.landaren.jike.util.UserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatFragment extends BaseFragment implements IConver, SigleChatContract.View {

    /**
     * Message code posted to mHandler after older history is prepended, so that always-scroll
     * transcript mode is restored only after the list has handled the new selection.
     */
    public static final int LIST_MODE = 0x02;

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mChatList;
    private LinearLayout mBottomLayout;
    private TextView mSendOther;
    private EditText mChatInput;
    private TextView mSendMessage;

    private SigleChatAdapter mSigleChatAdapter;

    private ViewGroup mSelectView;
    private AVIMConversation mConversation;
    /**
     * Set from outside through setIsAppRun; while it is false, finishing the activity makes
     * onPause launch HomeActivity.
     */
    private boolean mIsAppRun;

    private TextView mPositionView;
    private TextView mBackIcon;
    private TextView mTitleView;

    private AlertDialog mPositionAlert;
    private SigleChatContract.Presenter mPresenter;
    private Profile mMember;
    private PicturePresenter mPicturePresenter;
    private AppConfig mAppConfig;
    private UserManager mUserManager;

    /**
     * Request code for the address list opened by startAddressList; its result reaches the
     * presenter through onActivityResult.
     */
    public final static int ADDRESS_RESULT_CODE = 0X3;

    /**
     * The no-argument Handler binds to the creating thread's Looper, so the transcript-mode switch
     * runs later on that thread; returning false lets the Handler's own default handling run as
     * well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case LIST_MODE:
                    mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    break;
            }
            return false;
        }
    });


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.sigle_chat_fragment);
        // Registration here is paired with the unregister in onDestroy, and between them both
        // onEvent subscribers below receive MessageEvent and AmountEvent posts.
        EventBus.getDefault().register(this);
        mUserManager = UserManager.getInstance();
        mAppConfig = AppConfig.getInstance();
        // This fragment is passed in as the contract view, and the overriding methods below (show,
        // startAddressList, sendPosition, sendAmount, sendImage and the picture handlers) are the
        // view side of that contract.
        mPresenter = new SigleChatPresenter(mContext, mActivity.mDecorView, this);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mBackIcon = (TextView) view.findViewById(R.id.back_button);
        mTitleView = (TextView) view.findViewById(R.id.title_text);
        // Back, send and "more" buttons draw their glyphs from this icon font, so all three get
        // the same Typeface.
        final Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
        mBackIcon.setTypeface(typeFace);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatFragment.this.getActivity().finish();
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_chat);
        mRefreshLayout.setColorSchemeResources(R.color.base_blue);
        mChatList = (ListView) view.findViewById(R.id.sigle_chat_list);
        // Blank 70-pixel footer (AbsListView.LayoutParams takes pixels) that keeps the newest
        // message clear of the bottom edge of the list.
        View footView = new View(mContext);
        footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70));
        footView.setBackgroundResource(R.color.white);
        mChatList.addFooterView(footView);
        mSigleChatAdapter = new SigleChatAdapter(mContext);
        // Retry resends the same message object and refreshes the adapter whether or not the send
        // failed, so the row redraws with the message's current state.
        mSigleChatAdapter.setOnRetryListener(new SigleChatAdapter.OnRetrySendMessageListener() {
            @Override
            public void retrySendMessage(AVIMMessage avimMessage) {
                mConversation.sendMessage(avimMessage, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        mSigleChatAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        mChatList.setAdapter(mSigleChatAdapter);
        // Pull-to-refresh pages in older history before the first loaded message.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshChat();
            }
        });
        mBottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        mChatInput = (EditText) view.findViewById(R.id.chat_input_message);
        mSendOther = (TextView) view.findViewById(R.id.send_other);
        mSendMessage = (TextView) view.findViewById(R.id.send_message);
        mChatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mChatInput.getText().toString().equals("")) {
                    mSendMessage.setEnabled(true);
                    mSendMessage.setTextColor(ChatFragment.this.mContext.getResources().getColor(R.color.base_blue));
                } else {
                    mSendMessage.setEnabled(false);
                    mSendMessage.setTextColor(ChatFragment.this.mContext.getResources().getColor(R.color.send_message_disenable));
                }
            }
        });
        mSendMessage.setTypeface(typeFace);
        mSendOther.setTypeface(typeFace);
        mSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(mChatInput.getText().toString());
            }
        });
        createSelectView();
        createPositionWindow();
        setLayoutAnimator();
        // The panel is attached only when it has no parent, because adding a view that already has
        // a parent throws IllegalStateException.
        mSendOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectView.getParent() == null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mBottomLayout.addView(mSelectView, layoutParams);
                }
            }
        });
    }

    /**
     * The transition on mBottomLayout animates the select panel as it is added to and removed from
     * the bottom bar.
     */
    public void setLayoutAnimator() {
        LayoutTransition mTransition;
        mTransition = new LayoutTransition();
        ObjectAnimator showAnimator = ObjectAnimator.ofInt(null, "translationY", 0, 1);
        ObjectAnimator disAnimator = ObjectAnimator.ofInt(null, "translationY", 1, 0);
        mTransition.setAnimator(LayoutTransition.APPEARING, showAnimator);
        mTransition.setAnimator(LayoutTransition.DISAPPEARING, disAnimator);
        mBottomLayout.setLayoutTransition(mTransition);
    }

    /**
     * Inflates the extra-actions panel once with a null parent, so it stays detached until "more"
     * is tapped. Whether it has a parent is the only show/hide state, and isSelectViewShow,
     * hideSelectView and sendPosition all read that state.
     */
    public void createSelectView() {
        // Photo choose and capture delegate to this presenter, and its getBitmapFromCapture and
        // getFilePathFromAlbum turn returned intents into images further down.
        mPicturePresenter = new PicturePresenter(mContext, null, this, null);
        mSelectView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.message_bottom_layout, null);
        mPositionView = (TextView) mSelectView.findViewById(R.id.position_button);
        TextView choosePhotoView = (TextView) mSelectView.findViewById(R.id.photo_button);
        choosePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPicturePresenter.choosePhoto();

            }
        });

        TextView createPhotoView = (TextView) mSelectView.findViewById(R.id.camera_button);
        createPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPicturePresenter.createPhoto();
            }
        });
        TextView transferView = (TextView) mSelectView.findViewById(R.id.transfer_button);
        transferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Transfer needs the profile set through addMember; until that arrives, only a
                // toast is shown.
                if (mMember != null) {
                    mPresenter.onClickTransfer(mMember.getUid(),mMember.getAvatar(),mMember.getNickname());
                } else {
                    Toast.makeText(mContext, "未能获取用户信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mPositionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mPresenter.selectPosition();
            }
        });
    }

    /**
     * Visibility means attachment to mBottomLayout, not the View visibility flag.
     */
    public boolean isSelectViewShow() {
        if (mSelectView.getParent() != null) {
            return true;
        }
        return false;
    }

    public void hideSelectView() {
        if (isSelectViewShow() == true) {
            mBottomLayout.removeView(mSelectView);
        }
    }

    /**
     * Returns the panel's laid-out height, which is zero before it has ever been laid out.
     */
    public int getSelectTop() {
        return mSelectView.getHeight();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, including ADDRESS_RESULT_CODE, is handed to the presenter.
        mPresenter.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * A null conversation is ignored and the previous one kept. Order matters: mConversation must
     * be assigned before deleteReadMessage, which reads its id without a null check. The id is
     * added to NotificationUtil's tags here, removed in onPause and added back in onResume.
     */
    @Override
    public void setConversation(AVIMConversation avimConversation) {
        if (avimConversation != null) {
            mConversation = avimConversation;
            fetchMessages();
            NotificationUtil.getInstance().addTags(avimConversation.getConversationId());
            deleteReadMessage();
        }
    }

    /**
     * Loads the latest page of history with the SDK's default query. On success the adapter
     * receives the list and scrolls to the last row. setResultData(false) runs even if the adapter
     * is not yet created, marking the result as an initial load rather than a change.
     */
    public void fetchMessages() {
        if (mConversation != null) {
            mConversation.queryMessages(new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> list, AVIMException e) {
                    if (AVImClientManager.getInstance().filterException(e) == true) {
                        if (mSigleChatAdapter != null) {
                            mSigleChatAdapter.putItems(list);
                            mChatList.setSelection(mSigleChatAdapter.getCount() - 1);
                        }
                        setResultData(false);
                    }
                }
            });
        }
    }

    /**
     * The text message is added and scrolled to before the network send, and the input is cleared
     * at once. The send callback calls setResultData(true) and updateConversationAttr whether or
     * not e is null. Empty or null text does nothing.
     */
    public void sendMessage(String message) {
        if (message != null && !"".equals(message)) {
            // The sender's nickname travels as a message attribute only when the user has one.
            Map<String, Object> attr = new HashMap<String, Object>();
                if (mUserManager.getUser().getNickname() != null) {
                    attr.put("nickname", mUserManager.getUser().getNickname());
                }
            final AVIMTextMessage textMessage = new AVIMTextMessage();
            textMessage.setAttrs(attr);
            textMessage.setText(message);
            mSigleChatAdapter.addMessage(textMessage);
            mChatList.setSelection(mSigleChatAdapter.getCount() - 1);
            mChatInput.setText("");
            if (mConversation != null && textMessage != null) {
                mConversation.sendMessage(textMessage, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        setResultData(true);
                        updateConversationAttr();
                    }
                });
            }
        }
    }

    /**
     * Pages backwards using the oldest loaded message's id and timestamp as the cursor, asking for
     * 20 messages. The spinner is stopped on every path. Transcript mode is set to NORMAL before
     * prepending so the list does not jump to the bottom. setSelection(list.size() - 1) parks the
     * view at the join: for 20 results that is position 19, just above the previously first
     * message. The LIST_MODE post then restores always-scroll.
     */
    public void refreshChat() {
        AVIMMessage firstMessage = mSigleChatAdapter.getFirstMessage();
        if (mConversation != null && firstMessage != null) {
            mConversation.queryMessages(firstMessage.getMessageId(), firstMessage.getTimestamp(), 20, new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> list, AVIMException e) {
                    mRefreshLayout.setRefreshing(false);
                    if (AVImClientManager.getInstance().filterException(e) == true) {
                        if (list != null && list.size() > 0) {
                            mChatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                            mSigleChatAdapter.addMessagesToHead(list);
                            mChatList.setSelection(list.size() - 1);
                            Message message = new Message();
                            message.what = LIST_MODE;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            });
        } else {
            // With no conversation or no loaded message there is no cursor to page from, so only
            // the spinner is stopped.
            mRefreshLayout.setRefreshing(false);
        }


    }

    /**
     * Appends an incoming message only when its conversation id equals this screen's; events for
     * other conversations and events missing a message or a conversation are dropped.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.message != null && messageEvent.conversation != null && mConversation != null
                && mConversation.getConversationId().equals(messageEvent.conversation.getConversationId())) {
            mSigleChatAdapter.addMessage(messageEvent.message);
            mChatList.setSelection(mSigleChatAdapter.getCount() - 1);
            setResultData(true);
        }
    }

    /**
     * Drops this conversation's messages from the app-wide unread list. The loop reads the shared
     * list while only a copy is changed, and the shared list is then cleared and refilled in
     * place, so anyone else holding that list object sees the result. Example: unread [A in c1, B
     * in c2, C in c1] with this conversation c1 leaves [B].
     */
    public void deleteReadMessage() {
        if (JiKeApp.getInstance().unReadMessages != null) {
            ArrayList<AVIMMessage> tempMessages = new ArrayList<>();
            tempMessages.addAll(JiKeApp.getInstance().unReadMessages);
            for (AVIMMessage message : JiKeApp.getInstance().unReadMessages) {
               if(message.getConversationId().equals(mConversation.getConversationId())){
                   tempMessages.remove(message);
               }
            }
            JiKeApp.getInstance().unReadMessages.clear();
            JiKeApp.getInstance().unReadMessages.addAll(tempMessages);
        }
    }

    /**
     * A null profile gives a generic title; otherwise the adapter receives the member and the
     * title shows the nickname.
     */
    public void addMember(Profile memeber) {
        mMember = memeber;
        if (mMember != null) {
            mSigleChatAdapter.setMember(mMember);
            mTitleView.setText(mMember.getNickname());
        } else {
            mTitleView.setText("聊天");
        }
    }

    /**
     * Each call overwrites the activity result with the adapter's last message, the member profile
     * and is_refresh. isRefresh is false after the initial history load and true after sends and
     * received messages. Nothing happens once the fragment is detached from its activity.
     */
    public void setResultData(boolean isRefresh) {
        if (getActivity() != null) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("last_message", mSigleChatAdapter.getLastMessage());
            bundle.putParcelable("users", mMember);
            data.putExtras(bundle);
            data.putExtra("is_refresh", isRefresh);
            getActivity().setResult(Activity.RESULT_OK, data);
        }
    }

    public void setIsAppRun(boolean appRun) {
        mIsAppRun = appRun;
    }


    /**
     * Rebuilds the conversation attributes. "users" maps each uid, turned into a string (uid 42
     * becomes key "42"), to nickname, avatar and gender for the current user and, when known, the
     * member. Null avatars and gender 0 are left out. "lastmsg" holds content, from and timestamp
     * of the adapter's last message. updateInfoInBackground gets no callback, so failures are not
     * reported here.
     */
    public void updateConversationAttr(){
        if (mConversation != null) {
            Map userAttr = new HashMap();
            Map mapFrom = new HashMap();
            // Unlike the member's entry, the current user's nickname is put even when it is null.
            mapFrom.put("nickname", mUserManager.getUser().getNickname());
            if (mUserManager.getUser().getAvatar() != null) {
                mapFrom.put("avatar", mUserManager.getUser().getAvatar());
            }
            if (mUserManager.getUser().getGender() != 0) {
                mapFrom.put("gender", mUserManager.getUser().getGender());
            }
            userAttr.put(mAppConfig.getUid() + "",
                    mapFrom);
            if (mMember != null) {
                Map mapMember = new HashMap();
                if (mMember.getNickname() != null) {
                    mapMember.put("nickname", mMember.getNickname());
                }
                if (mMember.getAvatar() != null) {
                    mapMember.put("avatar", mMember.getAvatar());
                }
                if (mMember.getGender() != 0) {
                    mapMember.put("gender", mMember.getGender());
                }
                userAttr.put(mMember.getUid() + "", mapMember);
            }
            // With no messages loaded, "lastmsg" is still written, as an empty map.
            AVIMMessage lastMessage = mSigleChatAdapter.getLastMessage();
            Map lastMessAttr = new HashMap();
            if (lastMessage != null) {
                lastMessAttr.put("content", lastMessage.getContent());
                lastMessAttr.put("from", lastMessage.getFrom());
                lastMessAttr.put("timestamp", lastMessage.getTimestamp());
            }
            if (lastMessAttr != null && userAttr != null) {
                Map attr = new HashMap();
                attr.put("lastmsg", lastMessAttr);
                attr.put("users", userAttr);
                mConversation.setAttributes(attr);
                mConversation.updateInfoInBackground(null);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Puts the tag back that onPause removed, so it is present whenever the screen is in the
        // foreground.
        if (mConversation != null) {
            NotificationUtil.getInstance().addTags(mConversation.getConversationId());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen removes the notification tag and pushes the latest conversation
        // summary.
        if (mConversation != null) {
            NotificationUtil.getInstance().removeTags(mConversation.getConversationId());
            updateConversationAttr();
        }
        // Only when mIsAppRun is false and the activity is really finishing, HomeActivity is
        // started. Seek hints are split on commas ("a,b" becomes ["a","b"]) and, as an Object[],
        // are stored through the Serializable overload of putExtra.
        if (mIsAppRun == false && getActivity() != null && getActivity().isFinishing()) {
            Intent i = new Intent(mContext, HomeActivity.class);
            Object[] hints = AppConfig.getInstance().getSeekHints().split(",");
            i.putExtra("seek_hints", hints);
            startActivity(i);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The position dialog is built once and reused: show() displays it, and sendPosition dismisses
     * it before sending.
     */
    public void createPositionWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.send_position_alert, null);
        view.findViewById(R.id.send_current_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.selectFromGeo();
            }
        });
        view.findViewById(R.id.select_position_from_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.selectFromAddressList();
            }
        });
        mPositionAlert = new AlertDialog.Builder(mContext)
                .setView(view)
                .create();
    }

    /**
     * The presenter is created directly in onCreate, so nothing is stored here.
     */
    @Override
    public void setPresenter(@NonNull SigleChatContract.Presenter presenter) {

    }

    @Override
    public void show() {
        mPositionAlert.show();
    }

    @Override
    public void startAddressList() {
        Intent intent = new Intent(mContext, AddressListAcitivty.class);
        intent.putExtra("page", "messagePage");
        startActivityForResult(intent, ADDRESS_RESULT_CODE);
    }

    @Override
    public void sendPosition(final AVIMLocationMessage avimLocationMessage) {
        if (mPositionAlert.isShowing()) {
            mPositionAlert.dismiss();
        }
        if (mSelectView.getParent() != null) {
            mBottomLayout.removeView(mSelectView);
        }
        if (mConversation != null) {
            mConversation.sendMessage(avimLocationMessage, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e == null) {
                        mSigleChatAdapter.addMessage(avimLocationMessage);
                        mChatList.setSelection(mSigleChatAdapter.getCount() - 1);
                        setResultData(true);
                        updateConversationAttr();
                    } else {
                        Toast.makeText(mContext, "发送位置失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void sendAmount(@NonNull final AVIMAmountMessage avimAmountMessage) {
        if (mConversation != null) {
            mConversation.sendMessage(avimAmountMessage, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e == null) {
                        mSigleChatAdapter.addMessage(avimAmountMessage);
                        mChatList.setSelection(mSigleChatAdapter.getCount() - 1);
                        setResultData(true);
                        updateConversationAttr();
                    } else {
                        Toast.makeText(mContext, "转账失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void sendImage(@NonNull final AVIMImageMessage avimImageMessage) {
        Map<String, Object> attr = new HashMap<String, Object>();
        if (mUserManager.getUser().getNickname() != null) {
            attr.put("nickname", mUserManager.getUser().getNickname());
        }
        avimImageMessage.setAttrs(attr);
        if (mConversation != null) {
            mConversation.sendMessage(avimImageMessage, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    if (e == null) {
                        mSigleChatAdapter.addMessage(avimImageMessage);
                        mChatList.setSelection(mSigleChatAdapter.getCount() - 1);
                        setResultData(true);
                        updateConversationAttr();
                    } else {
                        Toast.makeText(mContext, "发送图片失败:"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void getBitmapFromCapture(@NonNull Intent data) {
        Bitmap bitmap = mPicturePresenter.getBitmapFromCapture(data);
        try {
            byte[] bitmapBytes = BitmapUtil.compressBitmapWithQulity(bitmap, false);
            AVFile imageFile = new AVFile("嘿嘿", bitmapBytes);
            AVIMImageMessage imageMessage = new AVIMImageMessage(imageFile);
            imageMessage.setText("[图片]");
            sendImage(imageMessage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getFilePathFromAlbum(@NonNull Intent data) {
        String filePath = mPicturePresenter.getFilePathFromAlbum(data);
        try {
            byte[] bitmapBytes = BitmapUtil.compressBitmapWithQulity(BitmapUtil.compressImageFromFile(filePath, 520, 520), false);
            AVFile imageFile = new AVFile("你好", bitmapBytes);
            AVIMImageMessage imageMessage = new AVIMImageMessage(imageFile);
            imageMessage.setText("[图片]");
            sendImage(imageMessage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void turnTransferPager(@NonNull String uid, @NonNull String avatar, @NonNull String nickName) {
        Intent intent = new Intent(mActivity,TakeOutMoneyActivity.class);
        intent.putExtra("uid",uid);
        intent.putExtra("avatar",avatar);
        intent.putExtra("nickname",nickName);
        mActivity.startActivity(intent);
    }

    @Subscribe
    public void onEvent(AmountEvent amountEvent){
        if(mConversation!=null){
            AVIMAmountMessage transferMessage = new AVIMAmountMessage();
            Map<String, Object> attr = new HashMap<String, Object>();
            if (mUserManager.getUser().getNickname() != null) {
                attr.put("nickname", mUserManager.getUser().getNickname());
            }
            attr.put("amount",amountEvent.amount);
            transferMessage.setAttrs(attr);
            transferMessage.setAmount(amountEvent.amount);
            sendAmount(transferMessage);
        }
    }

}
