/*
 * Replaces the system soft keyboard for one EditText with a custom keyboard that has two pages: a
 * page of provinceNames characters and a page of letters. The keyboard is inflated once and
 * attached at the bottom of the activity's content FrameLayout while it is shown. The constructor
 * builds both Keyboard layouts and wires the done button, the back key, taps and a global focus
 * listener, all of which call show() or hide(). show() hides the system input method, adds the
 * 288dp container and shrinks the content's first child by the same height; hide() reverses both
 * steps. The keyboardShown flag is shared by every path and keeps repeated show or hide calls from
 * adding or removing the container twice.
 */
package com.ralrevel.kotlin.keyboard

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.util.DensityUtils
import com.peldevia.utillibrary.ScreenUtils
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster.SoftInputListener
import java.lang.reflect.InvocationTargetException

class PlateKeyboardHelper(private val activity: Activity, private val editText: EditText) {
    /**
     * Inflated holder for both keyboard views and the done button. It is added to contentView only
     * while shown, and hide() checks that it has a parent before removing it.
     */
    private val keyboardContainer: ViewGroup
    var cityKeyboardView: KeyboardView
    var abcKeyboardView: KeyboardView
    val cityKeyboard: Keyboard
    val abcKeyboard: Keyboard
    private var clickListener: OnSureClickListener? = null
    /**
     * Written only by show() and hide(); the focus listener, the back-key handler and both guards
     * read it to decide whether to act.
     */
    private var keyboardShown: Boolean = false
    private var stateListener: SoftInputListener? = null
    private val contentView: FrameLayout
    /**
     * First child of android.R.id.content; its height is shrunk while the keyboard is shown so the
     * content sits above the keyboard.
     */
    private val contentChild: View
    private val contentLayoutParams: FrameLayout.LayoutParams
    val focusListener: ViewTreeObserver.OnGlobalFocusChangeListener
    /**
     * City-keyboard key codes 101..137 index this array by code minus 101; for example, 101 gives
     * the first entry and 137 gives index 36, the last of the 37 entries.
     */
    val provinceNames = arrayOf("京", "津", "渝", "沪", "冀", "晋", "辽", "吉", "黑", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "琼", "川", "桂", "云", "陕", "甘", "青", "蒙", "贵", "宁", "新", "藏", "使", "领", "警", "学", "港", "澳")

    interface OnSureClickListener {
        // Returning true keeps the keyboard open; returning false, or having no listener, lets the
        // done button call hide().
        fun onSureClick(editText: EditText): Boolean
    }

    init {
        abcKeyboard = Keyboard(activity, R.xml.plate_abc_keyboard)
        cityKeyboard = Keyboard(activity, R.xml.plate_city_keyboard)
        keyboardContainer = LayoutInflater.from(activity).inflate(R.layout.layout_plate_keyboard, null) as ViewGroup
        keyboardContainer.findViewById<View>(R.id.tv_kb_done)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (clickListener?.onSureClick(editText) == true) {
                            return
                        }
                        hide()
                    }
                })
        // Uses reflection to stop the system input method from opening on focus. Each failure is
        // only printed, so the system keyboard may still appear on focus, although show() hides it
        // again.
        setSoftInputShowEnabled(false)
        cityKeyboardView = keyboardContainer.findViewById<View>(R.id.keyboard_view_city) as KeyboardView
        abcKeyboardView = keyboardContainer.findViewById<View>(R.id.keyboard_view_abc) as KeyboardView
        editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is consumed only on key-up while the keyboard is shown, so that press
                    // closes the keyboard instead of reaching the activity.
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        if (keyboardShown) {
                            hide()
                            return true
                        }
                    }
                }
                return false
            }
        })
        // A tap reopens the keyboard even when the field already has focus, because the focus
        // listener fires only when focus changes.
        editText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                show()
            }
        })
        contentView = activity.findViewById<View>(android.R.id.content) as FrameLayout
        contentChild = contentView.getChildAt(0)
        contentLayoutParams = contentChild.layoutParams as FrameLayout.LayoutParams
        focusListener = object : ViewTreeObserver.OnGlobalFocusChangeListener {
            override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
                Log.w("111Focus", "${(newFocus == editText)}:${keyboardShown}:${newFocus == null}")
                // A null new focus, as when focus is cleared, leaves the keyboard as it is.
                if (newFocus == null) return
                if (newFocus == editText && !keyboardShown) {
                    show()

                } else if (newFocus != editText && keyboardShown) {
                    hide()
                }
            }
        }
        setupCityKeyboard()
        setupAbcKeyboard()

        cityKeyboardView.isEnabled = true
        contentChild.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
    }

    fun setupCityKeyboard() {
        cityKeyboardView.setKeyboard(cityKeyboard);
        cityKeyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {

            }

            override fun onRelease(primaryCode: Int) {
            }

            // Every edit works at selectionStart; a selected range is never replaced, only
            // inserted into or deleted before.
            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                var editable = editText.text;
                var start = editText.selectionStart;
                if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                    showView(abcKeyboardView)
                    goneView(cityKeyboardView)
                    abcKeyboardView.setEnabled(true)
                } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    // Deletes the single character before the cursor, so nothing is deleted when
                    // the cursor is at 0.
                    if (editable != null && editable.length > 0) {
                        if (start > 0) {
                            editable.delete(start - 1, start)
                        }
                    }
                } else if (primaryCode == -10) {
                    // paste the clipboard text
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager;
                    val clip = clipboard.primaryClip
                    if (clip != null && clip.itemCount > 0) {
                        // Only the first clip item is used, turned into text and inserted at the
                        // cursor.
                        editable!!.insert(start, clip.getItemAt(0).coerceToText(activity));
                    }
                } else if (101 <= primaryCode && 137 >= primaryCode) {
                    editable!!.insert(start, provinceNames[primaryCode - 101]);
                }
            }

            override fun onText(text: CharSequence) {
            }

            override fun swipeLeft() {
            }

            override fun swipeRight() {
            }

            override fun swipeDown() {
            }

            override fun swipeUp() {
            }
        })
    }

    private fun setupAbcKeyboard() {
        abcKeyboardView.setKeyboard(abcKeyboard)
        abcKeyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {
                // Key preview is turned off for codes 73 and 79 ('I' and 'O'), which insert
                // nothing.
                abcKeyboardView.isPreviewEnabled = primaryCode != 73 && primaryCode != 79
            }

            override fun onRelease(primaryCode: Int) {
            }

            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                var editable = editText.text;
                var start = editText.selectionStart;
                when (primaryCode) {
                    Keyboard.KEYCODE_MODE_CHANGE -> {
                        showView(cityKeyboardView)
                        goneView(abcKeyboardView)
                        cityKeyboardView.setEnabled(true)
                    }
                    Keyboard.KEYCODE_DELETE -> {
                        if (editable != null && editable.length > 0) {
                            if (start > 0) {
                                editable.delete(start - 1, start)
                            }
                        }
                    }
                    -10 ->  {
                        // paste the clipboard text
                        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager;
                        val clip = clipboard.primaryClip
                        if (clip != null && clip.itemCount > 0) {
                            editable!!.insert(start, clip.getItemAt(0).coerceToText(activity));
                        }
                    }
                    73, 79 -> {
                    }
                    else -> {
                        // Any other code is inserted as its character; for example, 65 inserts
                        // "A".
                        editable!!.insert(start, primaryCode.toChar().toString());
                    }
                }
            }

            override fun onText(text: CharSequence) {

            }

            override fun swipeLeft() {
            }

            override fun swipeRight() {
            }

            override fun swipeDown() {
            }

            override fun swipeUp() {
            }
        })

        // the I and O keys insert nothing; keep them drawn as pressed
        abcKeyboard.keys.filter { it -> it.codes[0] == 73 || it.codes[0] == 79 }.onEach { it -> it.onPressed() }
    }

    /**
     * The order matters: the listener is notified, the system keyboard is hidden, the container is
     * added, and only then is the content resized.
     */
    fun show() {
        if (keyboardShown) {
            return
        }
        if (stateListener != null) {
            stateListener!!.change(true)
        }
        //隐藏系统软键盘
        hideSoftInput(activity, editText)
        //键盘高度288dp
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 288f))
        params.gravity = Gravity.BOTTOM
        //添加view到主界面
        contentView.addView(keyboardContainer, params)
        keyboardShown = true
        adjustHeightForKeyboard(activity)
    }

    fun setStateListener(listener: SoftInputListener) {
        this.stateListener = listener
    }

    private fun setSoftInputShowEnabled(enabled: Boolean) {
        try {
            val method = editText.javaClass.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
            method.isAccessible = true
            method.invoke(editText, enabled)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

    }

    fun setSureClickListener(sureClicklistener: OnSureClickListener) {
        this.clickListener = sureClicklistener
    }

    fun hide() {
        // Both checks must pass, so a repeated hide() or a container that is already detached does
        // nothing and does not notify the listener.
        if (keyboardShown && keyboardContainer.getParent() != null) {
            if (null != stateListener) {
                stateListener!!.change(false)
            }
            // The content height is restored before the keyboard view is removed.
            restoreHeight(activity)
            contentView.removeView(keyboardContainer)
            keyboardShown = false
        }
    }

    private fun adjustHeightForKeyboard(activity: Context) {
        val visibleHeight = getVisibleHeight(activity)
        // For example, a visible height of 1920px at density 3 gives 1920 - 864 = 1056px for the
        // content.
        contentLayoutParams.height = visibleHeight - DensityUtils.dp2px(activity, 288f)
        contentChild.requestLayout()
    }

    private fun restoreHeight(activity: Context) {
        val visibleHeight = getVisibleHeight(activity)
        contentLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        contentChild.requestLayout()
        // The computed visible height is only logged here; the height itself is reset to
        // MATCH_PARENT.
        Log.w("1112", visibleHeight.toString())
    }

    private fun getVisibleHeight(activity: Context): Int {
        val r = Rect()
        // 获取当前界面可视部分，得到屏幕的可见高度
        contentChild.getWindowVisibleDisplayFrame(r)
        // 获取屏幕的可见高度：最底端的值-最顶端的值
        return r.bottom - r.top + ScreenUtils.getStatusHeight(activity)
    }

    private fun hideSoftInput(context: Context, focus: View) {
        val manager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 asks for the input method to be hidden with no extra conditions.
        manager.hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
