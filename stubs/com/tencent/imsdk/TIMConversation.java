// Stand-in for the Tencent IM SDK 4.x: a conversation with one peer; sends through the server stand-in.
package com.tencent.imsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        final TIMManager manager = TIMManager.getInstance();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("from", manager.getLoginUser());
        params.put("usersig", manager.userSig);
        params.put("to", peer);
        params.put("elems", msg.elemsJson());
        params.put("desc", msg.getOfflinePushSettings().getDescr());
        msg.sender = manager.getLoginUser();
        msg.peer = peer;
        msg.status = TIMMessageStatus.Sending;
        manager.call("imsdk/send", params, data -> {
            TIMMessage sent = TIMMessage.fromJson(data.getAsJsonObject());
            msg.msgId = sent.msgId;
            msg.timestamp = sent.timestamp;
            msg.status = TIMMessageStatus.SendSucc;
            return msg;
        }, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                msg.status = TIMMessageStatus.SendFail;
                if (callBack != null) callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(TIMMessage value) {
                if (callBack != null) callBack.onSuccess(value);
            }
        });
    }
}
