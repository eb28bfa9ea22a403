/*
 * Static shortcuts that build and immediately show DialogBuilder2 dialogs. showMessage, show7 and
 * show6 each fill in one more default (first no listener, then not cancelable) and pass the call
 * down the chain to show5, which builds the dialog. show4 builds a message-only dialog on its own.
 */
package com.peldevia.dialglibrary;

import android.content.Context;
import android.view.View;

public class DialogUtils {

    public static void showMessage(Context context, String title, String message) {
        show7(context,title,message,null);
    }

    public static void show7(Context context, String title, String message,
                              View.OnClickListener listener){
        show6(context,title,message,listener,false);
    }

    public static void show6(Context context, String title, String message,
                              View.OnClickListener listener,boolean cancel) {
        // Always passes a visible cancel button to show5; cancel decides whether the dialog is cancelable.
        show5(context,title,message,listener,true,cancel);
    }

    public static void show5(Context context, String title, String message,
                              View.OnClickListener listener,boolean visiable, boolean cancelable){

        DialogBuilder2 builder = new DialogBuilder2(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelButtonVisible(visiable)
                .setCancelable(cancelable)
                .setSureListener(listener);

        // The title bar is hidden for a null title, an empty one or the literal text "null".
        if (title==null||title.equals("null")||title.equals("")){
            builder.hideTitleBar();
        }

        builder.create().show();
    }

    /**
     * The dialog is not cancelable and has no title bar; hideCancelButton also hides the line view
     * at create time, which setCancelButtonVisible(false) alone leaves visible.
     */
    public static void show4(Context context, String message) {
        new DialogBuilder2(context)
                .hideTitleBar()
                .setMessage(message)
                .setCancelButtonVisible(false)
                .setCancelable(false)
                .hideCancelButton()
                .create().show();
    }
}
