// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.AVIMConversationQuery: finds the client's conversations, most recent first.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private Set<String> members;
    private final Map<String, Collection<?>> containedIn = new HashMap<>();
    private int limit = 10;
    private int skip;
    private AVQuery.CachePolicy policy = AVQuery.CachePolicy.IGNORE_CACHE;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** Conversations whose members are exactly these (plus this client when includeSelf). */
    public AVIMConversationQuery withMembers(List<String> members, boolean includeSelf) {
        this.members = new HashSet<>(members);
        if (includeSelf) this.members.add(client.getClientId());
        return this;
    }

    /** key "objectId" is the conversation id; any other key is an attribute (an "attr." prefix is allowed). */
    public AVIMConversationQuery whereContainedIn(String key, Collection<?> values) {
        containedIn.put(key, values);
        return this;
    }

    public AVIMConversationQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVIMConversationQuery skip(int skip) {
        this.skip = skip;
        return this;
    }

    /**
     * The policy is kept but findInBackground never reads it, so each query runs on the in-process
     * store with no cache fallback, unlike the SDK.
     */
    public void setQueryPolicy(AVQuery.CachePolicy policy) {
        this.policy = policy;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> result = new ArrayList<>();
        synchronized (AVIMClient.LOCK) {
            List<AVIMConversation.Record> found = new ArrayList<>();
            for (AVIMConversation.Record r : AVIMConversation.RECORDS.values()) {
                if (r.members.contains(client.getClientId()) && (members == null || members.equals(new HashSet<>(r.members)))
                        && matches(r)) found.add(r);
            }
            Collections.sort(found, new Comparator<AVIMConversation.Record>() {
                @Override
                public int compare(AVIMConversation.Record a, AVIMConversation.Record b) {
                    return Long.compare(b.lastMessageAt, a.lastMessageAt);
                }
            });
            for (int i = skip; i < found.size() && i < skip + limit; i++) result.add(client.conversation(found.get(i)));
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    private boolean matches(AVIMConversation.Record r) {
        for (Map.Entry<String, Collection<?>> e : containedIn.entrySet()) {
            String key = e.getKey();
            Object value = "objectId".equals(key) ? r.id : r.attributes.get(key.startsWith("attr.") ? key.substring(5) : key);
            if (!e.getValue().contains(value)) return false;
        }
        return true;
    }
}
