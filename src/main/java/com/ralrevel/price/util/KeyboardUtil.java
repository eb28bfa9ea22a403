package com.ralrevel.price.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralrevel.price.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.mvp.BaseView;

public class KeyboardUtil {

    /**
     * Used both as the slide duration and as the hide delay, so the container becomes invisible
     * just as the slide-out ends.
     */
    private static int ANIMATION_DURATION = 100;

    private EditText editText;
    /**
     * Blocks a second hide from starting while the delayed visibility change from the first is
     * still pending.
     */
    private boolean isHiding = false;

    private View keyboardContainer;

    public KeyboardUtil(int xmlLayoutResId, View keyboardLayout, final Activity activity, EditText editText) {

        this.editText = editText;

        Keyboard keyboard = new Keyboard(activity, xmlLayoutResId);

        this.keyboardContainer = keyboardLayout;

        // keyboardLayout must contain a KeyboardView with id keyboard_view; otherwise the
        // setKeyboard call throws.
        final KeyboardView keyboardView = (KeyboardView) keyboardLayout.findViewById(R.id.keyboard_view);

        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {

            @Override
            public void swipeUp() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void onRelease(int primaryCode) {

            }

            @Override
            public void onPress(int primaryCode) {
                // Q、I、O 不显示按键预览
                if (primaryCode == 81 || primaryCode == 73 || primaryCode == 79) {// Q，I，O
                    keyboardView.setPreviewEnabled(false);
                } else {
                    keyboardView.setPreviewEnabled(true);
                }
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // Edits go through the Editable at the selection start, so a key inserts at the
                // cursor instead of replacing a selected range.
                Editable editable = KeyboardUtil.this.editText.getText();   //获得输入框里的内容
                int start = KeyboardUtil.this.editText.getSelectionStart();  //光标开始
                switch (primaryCode) {
                    // Deletes the one character before the cursor. At position 0 or in an empty
                    // field nothing happens.
                    case -5:
                        if (editable != null && editable.length() > 0) {
                            if (start > 0) {
                                editable.delete(start - 1, start);   //删除前一个字符
                            }
                        }
                        break;
                    // Pastes only the first clip item, coerced to text, at the cursor.
                    case -10:
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = clipboard.getPrimaryClip();
                        if (clipData != null && clipData.getItemCount() > 0) {
                            editable.insert(start, clipData.getItemAt(0).coerceToText(activity));
                        }
                        break;
                    // These are the same three codes that onPress excludes from preview, so those
                    // keys insert nothing.
                    case 73:
                    case 79:
                    case 81:
                        break;
                    // Any other code is treated as a character code, e.g. 65 inserts "A".
                    default:
                        editable.insert(start, Character.toString((char) primaryCode));  //显示
                        break;
                }
            }
        });

        // Puts the three blocked keys into their pressed state once, so they are drawn that way
        // from the start.
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == 81 || key.codes[0] == 73 || key.codes[0] == 79) {
                key.onPressed();
            }
        }
    }

    /**
     * Only a hidden container is shown and animated, so repeated calls do not replay the slide.
     */
    public void showKeyboard() {
        int visibility = keyboardContainer.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardContainer.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .duration(ANIMATION_DURATION)
                    .playOn(keyboardContainer);
        }
    }

    public boolean isShow() {
        return keyboardContainer.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboard() {
        int visibility = keyboardContainer.getVisibility();
        // After the delay the container becomes INVISIBLE rather than GONE, so it keeps its layout
        // space. showKeyboard accepts either state.
        if (visibility == View.VISIBLE && !isHiding) {
            isHiding = true;
            YoYo.with(Techniques.SlideOutDown)
                    .duration(ANIMATION_DURATION)
                    .playOn(keyboardContainer);
            // new Handler() binds to the calling thread's looper, so this must be called on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyboardContainer.setVisibility(View.INVISIBLE);
                    isHiding = false;
                }
            }, ANIMATION_DURATION);
        }
    }

    public static void copyVin(String vin, BaseView baseView) {
        ClipboardManager cm = (ClipboardManager) baseView.getActivity2().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cData = ClipData.newPlainText("text", vin);
        cm.setPrimaryClip(cData);
        ToastUtil2.show(baseView.getActivity2(), "VIN码已复制");
    }

    public static void hideSystemKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput flips the current state, so calling this while the soft keyboard is showing
     * hides it.
     */
    public static void showSystemKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
