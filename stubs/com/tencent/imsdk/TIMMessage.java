// Stand-in for the Tencent IM SDK 4.x: a message (list of elements) with its state.
package com.tencent.imsdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private TIMMessageOfflinePushSettings offlinePushSettings = new TIMMessageOfflinePushSettings();
    TIMMessageStatus status = TIMMessageStatus.Sending;
    long msgId;
    long timestamp;
    String sender = "";
    String peer = "";
    int customInt;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMMessageStatus status() {
        return status;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }

    public long getMsgUniqueId() {
        return msgId;
    }

    public long timestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    /** True when the logged-in user sent it. */
    public boolean isSelf() {
        return sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** The elements as sent to the server. */
    String elemsJson() {
        JsonArray array = new JsonArray();
        for (TIMElem elem : elems) {
            JsonObject o = new JsonObject();
            o.addProperty("type", elem.getType().name());
            if (elem instanceof TIMTextElem) o.addProperty("text", ((TIMTextElem) elem).getText());
            if (elem instanceof TIMCustomElem) {
                o.addProperty("data", new String(((TIMCustomElem) elem).getData(), StandardCharsets.UTF_8));
                o.addProperty("desc", ((TIMCustomElem) elem).getDesc());
            }
            array.add(o);
        }
        return array.toString();
    }

    /** A message as the server lists it. */
    static TIMMessage fromJson(JsonObject o) {
        TIMMessage msg = new TIMMessage();
        msg.msgId = o.get("id").getAsLong();
        msg.timestamp = o.get("time").getAsLong();
        msg.sender = o.get("from").getAsString();
        msg.peer = o.get("to").getAsString();
        msg.status = TIMMessageStatus.SendSucc;
        msg.offlinePushSettings.setDescr(o.has("desc") ? o.get("desc").getAsString() : "");
        for (JsonElement e : o.getAsJsonArray("elems")) {
            JsonObject elem = e.getAsJsonObject();
            if (TIMElemType.Custom.name().equals(elem.get("type").getAsString())) {
                TIMCustomElem custom = new TIMCustomElem();
                custom.setData(elem.get("data").getAsString().getBytes(StandardCharsets.UTF_8));
                custom.setDesc(elem.has("desc") ? elem.get("desc").getAsString() : "");
                msg.addElement(custom);
            } else {
                TIMTextElem text = new TIMTextElem();
                text.setText(elem.get("text").getAsString());
                msg.addElement(text);
            }
        }
        return msg;
    }

    @Override
    public String toString() {
        return "TIMMessage{id=" + msgId + ", from=" + sender + ", elems=" + elemsJson() + "}";
    }
}
