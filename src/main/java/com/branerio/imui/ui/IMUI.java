package com.branerio.imui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branerio.imui.help.IMHelp;
import com.branerio.imui.interfaces.IMoreOldMsgListener;
import com.branerio.imui.interfaces.IMsgSender;
import com.branerio.imui.interfaces.IimMsg;

import java.util.List;

/** The chat view: the list of messages (older ones on top) and an input that sends through the screen's IMsgSender. */
public class IMUI extends LinearLayout {
    private final LinearLayout list;
    private final ScrollView scroll;
    private final EditText input;
    private IMoreOldMsgListener moreOldMsgListener;
    private boolean allLoaded;

    public IMUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        input.setId(com.branerio.imlib.R.id.et_chat_input);
        send.setId(com.branerio.imlib.R.id.tv_chat_send);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(send);
        addView(bar);
        scroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (scroll.getScrollY() == 0 && moreOldMsgListener != null && !allLoaded && list.getChildCount() > 0) {
                moreOldMsgListener.more();
            }
        });
    }

    public void setMoreOldMsgListener(IMoreOldMsgListener listener) {
        this.moreOldMsgListener = listener;
    }

    /** Older messages (oldest first) go above the ones shown. */
    public void oldMsgs(List<? extends IimMsg<?>> msgs, boolean scrollToTop) {
        for (int i = msgs.size() - 1; i >= 0; i--) list.addView(itemView(msgs.get(i)), 0);
        if (scrollToTop) scroll.post(() -> scroll.scrollTo(0, 0));
    }

    /** New messages go below. */
    public void newMsgs(List<? extends IimMsg<?>> msgs) {
        for (IimMsg<?> msg : msgs) list.addView(itemView(msg));
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    /** The whole history is shown: no more pages are asked for. */
    public void allInit() {
        allLoaded = true;
    }

    public int msgCount() {
        return list.getChildCount();
    }

    private View itemView(IimMsg<?> msg) {
        TextView view = new TextView(getContext());
        view.setText(msg.text());
        view.setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
        return view;
    }

    private void send() {
        String text = input.getText().toString().trim();
        IMsgSender sender = IMHelp.getMsgSender(getContext());
        if (text.isEmpty() || sender == null) return;
        input.setText("");
        sender.send(IMHelp.getMsgBuildPolicy().buildTextMessage(text), false, null);
    }
}
