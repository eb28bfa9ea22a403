package com.branerio.imlib;

import com.branerio.imui.interfaces.IMsgBuildPolicy;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.nio.charset.StandardCharsets;

/** Builds IM SDK messages: text, or custom JSON with its push text. */
public class TIMMsgBuilder implements IMsgBuildPolicy<TIMMessage> {
    @Override
    public TIMMessage buildTextMessage(String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        msg.getOfflinePushSettings().setDescr(text);
        return msg;
    }

    @Override
    public TIMMessage buildCustomMessage(String json, String desc) {
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(json.getBytes(StandardCharsets.UTF_8));
        elem.setDesc(desc);
        msg.addElement(elem);
        msg.getOfflinePushSettings().setDescr(desc);
        return msg;
    }
}
