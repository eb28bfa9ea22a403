/*
 * Turns IME action keys into messages for a parent Handler: Go sends message 41 and Search sends
 * 42, both reported as handled. Any other action returns false, so the TextView's default handling
 * still runs.
 */
package com.peldevia.amoycar.carselect;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 监听输入法键盘确定操作
 */
public class EditorActionHandler implements TextView.OnEditorActionListener {

    /** 父级的Handler，监听完毕后需要转发MessageID给父级Handler */
    private Handler handler;

    /**
     * The handler must be non-null, or the first Go or Search key throws NullPointerException.
     */
    public EditorActionHandler(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isHandled = true;
        switch(actionId)
        {
            case EditorInfo.IME_ACTION_GO:
            {
            	handler.sendEmptyMessage(41);
            	break;
            }
            case EditorInfo.IME_ACTION_SEARCH:
            {
                handler.sendEmptyMessage(42);
                break;
            }
            default:
            	isHandled = false;break;
        }
        return isHandled;
    }
}
