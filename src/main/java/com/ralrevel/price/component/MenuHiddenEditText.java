/*
 * Edit text that keeps the system text menus and the cursor handle from appearing. Each
 * constructor installs action mode callbacks that refuse to create a mode and turns long clicks
 * off. Every touch-down then disables the platform Editor's insertion controller through
 * reflection before normal touch handling runs, and suggestions are reported as disabled.
 */
package com.ralrevel.price.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.Field;

public class MenuHiddenEditText extends AppCompatEditText {

    private final Context context;


    public MenuHiddenEditText(Context context) {
        super(context);
        this.context = context;
        setupCallbacks();
    }

    public MenuHiddenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupCallbacks();
    }

    public MenuHiddenEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupCallbacks();
    }

    private void setupCallbacks() {
        // Returning false from onCreateActionMode cancels the mode, so the selection menu never
        // opens. The insertion callback setter exists only from API 23, hence the version check.
        setCustomSelectionActionModeCallback(new MenuHiddenEditText.EmptyActionModeCallback());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setCustomInsertionActionModeCallback(new MenuHiddenEditText.EmptyActionModeCallback());
        setLongClickable(false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        // Runs on every press before super.onTouchEvent, so the insertion controller is off by the
        // time the base class handles the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            disableInsertionController();
        }

        return super.onTouchEvent(event);
    }

    // 通过反射关闭Editor的插入控制器，隐藏光标拖动手柄
    private void disableInsertionController() {
        try {
            // mEditor and mInsertionControllerEnabled are private platform fields. If either
            // cannot be found or set, the exception is swallowed, the field keeps its value and
            // the touch proceeds as usual.
            Field fdEditor = TextView.class.getDeclaredField("mEditor");
            fdEditor.setAccessible(true);
            Object editor = fdEditor.get(this);

            Class<?> clazz = Class.forName("android.widget.Editor");
            Field fdInsertionController = clazz.getDeclaredField("mInsertionControllerEnabled");
            fdInsertionController.setAccessible(true);
            fdInsertionController.set(editor, false);
        } catch (Exception e) {

        }
    }

    boolean canShowMenu() {
        return false;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    /**
     * Every method declines or does nothing, so no action mode menu is ever built.
     */
    private class EmptyActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

}
