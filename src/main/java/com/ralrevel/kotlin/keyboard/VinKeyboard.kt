/*
 * Shows a custom in-window keyboard, laid out from R.xml.engine_keyboard, in place of the system
 * soft keyboard for one EditText. The constructor wires the field's click, focus and back-key
 * events to show() and hide(), and routes key presses from the KeyboardView into the field's text
 * at the cursor. show() adds the keyboard container to the bottom of the activity's content
 * FrameLayout and shrinks the first content child so it ends above the keyboard, while hide()
 * restores that height and removes the container. The shown flag is the shared state that keeps
 * both calls from acting twice.
 */
package com.ralrevel.kotlin.keyboard

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.ralrevel.kotlin.util.gone
import com.ralrevel.price.R
import com.ralrevel.price.util.DensityUtils
import com.peldevia.utillibrary.ScreenUtils
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster.SoftInputListener
import java.lang.reflect.InvocationTargetException

class VinKeyboard(mActivity: Activity, mET: EditText) {
    @SuppressLint("InflateParams")
    private val keyboardContainer = LayoutInflater.from(mActivity).inflate(R.layout.layout_vin_keyboard, null) as ViewGroup
    private val activity: Activity
    private val editText: EditText
    private val contentFrame: FrameLayout
    private val contentView: View
    /**
     * True only between a completed show() and the next hide(); both return early on the wrong
     * value, and the back key and focus listener read it.
     */
    private var shown: Boolean = false
    private val contentLayoutParams: FrameLayout.LayoutParams
    private var changeListener: SoftInputListener? = null

    init {
        activity = mActivity
        editText = mET
        val tv_done: View = keyboardContainer.findViewById(R.id.tv_kb_done)
        tv_done.setOnClickListener {
            // A listener returning true keeps the keyboard open; false or no listener hides it.
            if (sureClickListener?.onSure(editText) != true) hide()
        }
        // Invokes setShowSoftInputOnFocus(false) so focusing the field does not raise the system
        // keyboard.
        setSoftInputShowOnFocus(false)
        val desc: View = keyboardContainer.findViewById(com.ralrevel.commonepc.R.id.tv_desc)
        desc.gone()
        editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.action == KeyEvent.ACTION_UP) {
                // The back release is consumed only while this keyboard is shown, so otherwise the
                // activity still handles back.
                if (shown) {
                    hide()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }

        editText.setOnClickListener {
            show()
        }



        val engineEquipmentKeyboard = Keyboard(mActivity, R.xml.engine_keyboard)
        val keyboardView = keyboardContainer.findViewById<View>(R.id.keyboard_view) as KeyboardView
        keyboardView.keyboard = engineEquipmentKeyboard
        keyboardView.isEnabled = true
        keyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun swipeRight() {
            }

            override fun swipeLeft() {
            }

            override fun swipeUp() {
            }

            override fun swipeDown() {
            }

            override fun onPress(primaryCode: Int) {
            }

            override fun onRelease(primaryCode: Int) {
            }

            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                val editable = editText.text
                val start = editText.selectionStart
                when (primaryCode) {
                    Keyboard.KEYCODE_DELETE// 回退
                    -> if (editable != null && editable.isNotEmpty()) {
                        if (start > 0) {
                            // Removes the one character before the cursor; at position 0 nothing
                            // is removed.
                            editable.delete(start - 1, start)
                        }
                    }
                    -10// 粘贴
                    -> {
                        val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // No clip at all ends onKey without inserting; otherwise only the first
                        // item's text is pasted at the cursor.
                        val clipData = cmb.primaryClip ?: return
                        if (clipData.itemCount > 0) {
                            editable.insert(start, clipData.getItemAt(0).coerceToText(activity))
                        }
                    }
                    else ->
                        // 输入键盘值
                        editable.insert(start, Character.toString(primaryCode.toChar()))
                }
            }

            override fun onText(text: CharSequence) {

            }
        })

        contentFrame = mActivity.findViewById(android.R.id.content)
        contentView = contentFrame.getChildAt(0)
        contentView.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            when {
                // Focus moving to nothing leaves the keyboard as it is; any other view gaining
                // focus hides it.
                newFocus == null -> return@addOnGlobalFocusChangeListener
                newFocus == editText -> when {
                    !shown -> show()
                }
                newFocus != editText -> when {
                    shown -> hide()
                }
            } }
        // The cast holds because contentView is a direct child of the content FrameLayout;
        // resizeForKeyboard and resetHeight change this same object.
        contentLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
    }

    fun show() {
        if (shown) return
        // The listener is told first, then the system keyboard is dismissed before this one is
        // added with a height of 256f through DensityUtils.dp2px, the same value later subtracted
        // from the content height.
        changeListener?.change(true)
        hideSoftInput(activity,editText)
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(activity, 256f))
        params.gravity = Gravity.BOTTOM
        contentFrame.addView(keyboardContainer, params)
        shown = true
        resizeForKeyboard(activity)
    }

    fun hide() {
        if (!shown) return
        changeListener?.change(false)
        // Height is restored before the container is removed so the content view is not left
        // shortened.
        resetHeight(activity)
        contentFrame.removeView(keyboardContainer)
        shown = false
    }

    private fun resizeForKeyboard(context: Context) {
        val windowHeight = getWindowHeight(context)
        // With a window height of 1920 and dp2px giving 768, the content gets 1152, so it ends
        // where the keyboard begins.
        contentLayoutParams.height = windowHeight - DensityUtils.dp2px(context, 256f)
        contentView.requestLayout()
    }

    private fun resetHeight(context: Context) {
        val windowHeight = getWindowHeight(context)
        contentLayoutParams.height = windowHeight
        contentView.requestLayout()
    }

    private fun getWindowHeight(context: Context): Int {
        val rect = Rect()
        contentView.getWindowVisibleDisplayFrame(rect)
        // Height of the visible display frame plus the ScreenUtils.getStatusHeight value; both
        // show and hide base the content height on it.
        return rect.bottom - rect.top + ScreenUtils.getStatusHeight(context)
    }

    private fun setSoftInputShowOnFocus(visible: Boolean) {
        // Any of the three caught exceptions is printed and otherwise ignored, leaving the field's
        // default behaviour.
        try {
            val editTextClass = this.editText.javaClass
            val setShowSoftInputOnFocus = editTextClass.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType!!)
            setShowSoftInputOnFocus.isAccessible = true
            setShowSoftInputOnFocus.invoke(this.editText, visible)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

    }

    /**
     * Dismisses the system keyboard for the window that holds the given view.
     */
    private fun hideSoftInput(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setChangeListener(listener: SoftInputListener) {
        changeListener = listener
    }
    private var sureClickListener : SureClickListener? = null
    fun setSureClickListener(sureClicklistener: SureClickListener) {
        sureClickListener = sureClicklistener
    }
    /**
     * Callback for the done key; see the return rule at the click handler.
     */
    interface SureClickListener {
        fun onSure(editText: EditText) : Boolean
    }
}
