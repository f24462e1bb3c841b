/*
 * Holds a single LeanCloud IM client for the whole process and helps open chat conversations. open
 * records the client id and opens the client, and getClientId fails until open has stored a
 * non-empty id. getClient returns the existing client or builds one for the uid from AppConfig.
 * openConversation looks for a conversation that includes the given member, creates one if none is
 * found, and hands the result to IConver. Callers set the login flag through setLoginIm, and close
 * clears it once the client reports it has closed.
 */
package com.landaren.jike.util;

import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.landaren.jike.AppConfig;
import com.landaren.jike.ui.message.IConver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天
 */

public class AVImClientManager {
    /**
     * Created lazily inside the synchronized getInstance, so concurrent callers get the same
     * instance.
     */
    private static AVImClientManager imClientManager = null;
    private String clientId;
    private AVIMClient avimClient;
    /**
     * Only setLoginIm and the close callback change this flag. close does nothing until a caller
     * has set it to true.
     */
    private boolean isLoginIm;

    public synchronized static AVImClientManager getInstance() {
        if (imClientManager == null) imClientManager = new AVImClientManager();
        return imClientManager;
    }

    private AVImClientManager() {

    }

    public void setLoginIm(boolean loginIm) {
        isLoginIm = loginIm;
    }

    public boolean isLoginIm() {
        return isLoginIm;
    }

    public void open(String id, AVIMClientCallback clientCallback) {
        // A null or empty id only logs and returns, so the caller's callback is never invoked.
        if (id == null || "".equals(id)) {
            Log.i("HomeActivity", "im 登陆失败：clientId为空");
            return;
        }
        this.clientId = id;
        avimClient = AVIMClient.getInstance(this.clientId);
        avimClient.open(clientCallback);
    }

    public void close() {
        if (isLoginIm && avimClient != null) {
            avimClient.close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    // The flag is cleared whether or not the close reported an error.
                    isLoginIm = false;
                }
            });
        }
    }

    public AVIMClient getClient() {
        if (avimClient != null) {
            return avimClient;
        }

        // This fallback does not set clientId, so getClientId still throws until open has been
        // called.
        String id = AppConfig.getInstance().getUid();
        if (id == null) {
            return null;
        }
        avimClient = AVIMClient.getInstance(id);
        return avimClient;
    }

    public String getClientId() {
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalStateException("Please call AVImClientManager.open first");
        }
        return clientId;
    }

    public void openConversation(final String conId, final IConver iConver) {
        // Without a client the query never runs and iConver is never called.
        if (avimClient == null)
            return;
        AVIMConversationQuery conversationQuery = avimClient.getQuery();
        conversationQuery.withMembers(Arrays.asList(conId), true);
        conversationQuery.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                if (filterException(e)) {
                    // When several conversations match, the first one returned is used.
                    if (list != null && list.size() > 0) {
                        iConver.setConversation(list.get(0));
                    } else {
                        //创建conversation
                        HashMap<String, Object> attrs = new HashMap<>();
                        avimClient.createConversation(Arrays.asList(conId), null, attrs, false, new AVIMConversationCreatedCallback() {
                            @Override
                            public void done(AVIMConversation avimConversation, AVIMException e) {
                                // A create error is only printed, and iConver is not called.
                                if (filterException(e)) {
                                    iConver.setConversation(avimConversation);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns true when there is no exception. Otherwise it prints the stack trace and returns
     * false, so callers branch on success.
     */
    public boolean filterException(Exception e) {
        boolean flag = true;
        if (e != null) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }
}
