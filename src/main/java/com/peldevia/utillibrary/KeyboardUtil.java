package com.peldevia.utillibrary;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard. */
public class KeyboardUtil {

    private static InputMethodManager imm(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard opened for the window that holds the token. */
    public static void hideSoftInput(IBinder windowToken, Context context) {
        InputMethodManager imm = imm(context);
        if (imm != null && windowToken != null) imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void hideKeyboard(IBinder windowToken, Context context) {
        hideSoftInput(windowToken, context);
    }

    public static void hideKeyboard(View view, Context context) {
        if (view != null) hideSoftInput(view.getWindowToken(), context);
    }

    /** Hides the keyboard of the activity's focused view (or of its window). */
    public static void hideSoftInput(Context context) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        View focus = activity.getCurrentFocus();
        if (focus == null) focus = activity.getWindow().getDecorView();
        hideKeyboard(focus, activity);
    }

    /** Focuses the field and opens the keyboard for it once it is laid out. */
    public static void showSoftInput(final EditText editText, final Context context) {
        if (editText == null) return;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = imm(context);
                if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
