// Stand-in for the Tencent IM SDK 4.x: history of a conversation, fetched from the server stand-in.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMExtAccess;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TIMConversationExt {
    private static final Map<String, Long> readUpTo = new ConcurrentHashMap<>();
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Up to count messages older than lastMsg (all newest when null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        TIMExtAccess.fetch(conversation, count, lastMsg, callBack);
    }

    /** Messages from the peer after the last one marked read. */
    public long getUnreadMessageNum() {
        Long upTo = readUpTo.get(conversation.getPeer());
        return TIMExtAccess.countReceivedAfter(conversation, upTo == null ? 0 : upTo);
    }

    /** Marks the conversation read up to lastReadMsg. */
    public void setReadMessage(TIMMessage lastReadMsg, TIMCallBack callBack) {
        if (lastReadMsg != null) readUpTo.put(conversation.getPeer(), lastReadMsg.getMsgUniqueId());
        if (callBack != null) callBack.onSuccess();
    }
}
