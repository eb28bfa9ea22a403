// Stand-in for the Tencent IM SDK 4.x: what the ext classes do on messages and conversations.
package com.tencent.imsdk;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TIMExtAccess {
    private TIMExtAccess() {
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
            return list;
        }, callBack);
    }
}
