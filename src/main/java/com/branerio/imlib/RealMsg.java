package com.branerio.imlib;

import com.branerio.imlib.model.PreCustomElem;
import com.branerio.imui.interfaces.IimMsg;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A chat item: one element of an IM SDK message, or the whole message. */
public class RealMsg implements IimMsg<TIMMessage> {
    private final TIMMessage msg;
    private final TIMElem elem;

    private RealMsg(TIMMessage msg, TIMElem elem) {
        this.msg = msg;
        this.elem = elem;
    }

    /** One item per element of msg. */
    public static List<RealMsg> create(TIMMessage msg) {
        List<RealMsg> list = new ArrayList<>();
        for (int i = 0; i < msg.getElementCount(); i++) list.add(new RealMsg(msg, msg.getElement(i)));
        return list;
    }

    /** msg as one item, shown by its first element. */
    public static RealMsg decorate(TIMMessage msg) {
        return new RealMsg(msg, msg.getElementCount() > 0 ? msg.getElement(0) : null);
    }

    @Override
    public TIMMessage realData() {
        return msg;
    }

    @Override
    public String text() {
        if (elem instanceof TIMTextElem) return ((TIMTextElem) elem).getText();
        if (elem instanceof TIMCustomElem) {
            String desc = ((TIMCustomElem) elem).getDesc();
            if (!desc.isEmpty()) return desc;
            PreCustomElem custom = PreCustomElem.create(new String(((TIMCustomElem) elem).getData(), StandardCharsets.UTF_8));
            return custom == null || custom.type_desc == null ? "" : custom.type_desc;
        }
        return "";
    }

    @Override
    public boolean isSelf() {
        return msg.getSender().equals(TIMManager.getInstance().getLoginUser()) || msg.getSender().isEmpty();
    }
}
