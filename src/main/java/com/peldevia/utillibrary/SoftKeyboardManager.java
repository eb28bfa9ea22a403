package com.peldevia.utillibrary;

import android.content.Context;
import android.widget.EditText;

public class SoftKeyboardManager {
    public static void hideInputMethod(EditText editText, Context context) {
        KeyboardUtil.hideKeyboard(editText, context);
    }

    public static void autoShowInputMethod(EditText editText, Context context) {
        KeyboardUtil.showSoftInput(editText, context);
    }
}
