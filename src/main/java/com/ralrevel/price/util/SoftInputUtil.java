/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager.
 */
package com.ralrevel.price.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftInputUtil {

    public static void openKeybord(EditText text, Context context){
        /**开启键盘*/
        text.requestFocus();
        // The field is focused before showSoftInput, which acts on the focused view.
        text.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
    }

    public static void closeKeybord(EditText text, Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the field's window token, so the field must be attached to a window.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0); //隐藏键盘
    }
}
