// Stand-in for the Tencent IM SDK 4.x: what the ext classes do on messages and conversations.
package com.tencent.imsdk;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TIMExtAccess {
    /** Messages fetched so far, by peer and message id. */
    private static final Map<String, Map<Long, TIMMessage>> seen = new ConcurrentHashMap<>();

    private TIMExtAccess() {
    }

    /** Fetched messages the peer sent after message id afterId. */
    public static long countReceivedAfter(TIMConversation conversation, long afterId) {
        Map<Long, TIMMessage> peerSeen = seen.get(conversation.getPeer());
        long count = 0;
        if (peerSeen != null) {
            for (TIMMessage m : peerSeen.values()) if (!m.isSelf() && m.msgId > afterId) count++;
        }
        return count;
    }

    public static boolean remove(TIMMessage msg) {
        msg.status = TIMMessageStatus.HasDeleted;
        return true;
    }

    public static void setCustomInt(TIMMessage msg, int value) {
        msg.customInt = value;
    }

    public static int customInt(TIMMessage msg) {
        return msg.customInt;
    }

    public static void fetch(TIMConversation conversation, int count, TIMMessage lastMsg,
                             TIMValueCallBack<List<TIMMessage>> callBack) {
        TIMManager manager = TIMManager.getInstance();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user", manager.getLoginUser());
        params.put("usersig", manager.userSig);
        params.put("peer", conversation.getPeer());
        params.put("count", String.valueOf(count));
        params.put("before", String.valueOf(lastMsg == null ? 0 : lastMsg.msgId));
        manager.call("imsdk/messages", params, data -> {
            List<TIMMessage> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray()) list.add(TIMMessage.fromJson(e.getAsJsonObject()));
            Map<Long, TIMMessage> peerSeen = seen.computeIfAbsent(conversation.getPeer(), k -> new ConcurrentHashMap<>());
            for (TIMMessage m : list) peerSeen.put(m.msgId, m);
            return list;
        }, callBack);
    }
}
