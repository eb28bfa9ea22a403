/*
 * Replaces the system input method with an in-app keyboard for registered EditTexts, used for
 * plate and VIN-style entry. The init block adds a global focus listener to the activity's content
 * child. When a registered field gains focus, it becomes the current target, and its type selects
 * the key layout, the disabled letters and the tip. showKeyboard then attaches the keyboard layout
 * at the bottom of the content frame after a 200 ms delay and shrinks the content child to make
 * room. Focusing an unregistered view, pressing Back or tapping done detaches the keyboard and
 * restores full height; key presses become text inserted at the target's cursor.
 */
package com.ralrevel.keyboards

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.ralrevel.keyboards.utils.DensityUtils
import com.ralrevel.price.R
import com.ralrevel.keyboards.utils.KeyboardUtils
import com.ralrevel.keyboards.utils.ScreenUtils

import java.lang.reflect.InvocationTargetException

class PlateKeyboardHelper
/**
 * 构造 PlateKeyboardHelper
 */
(private val activity: Activity) {
    private val editTextTypes: HashMap<EditText, Int> = HashMap()
    private val abcKeyboard: Keyboard
    private val cityKeyboard: Keyboard
    private val commonKeyboard: Keyboard
    // Indexed by primaryCode minus PROVINCE_MIN_CHAR, so code 101 gives the first entry and 137
    // gives index 36, the last of these 37 entries; order and length must match the key codes.
    private val provinces = arrayOf("京", "津", "渝", "沪", "冀", "晋", "辽", "吉", "黑", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "琼", "川", "桂", "云", "陕", "甘", "青", "蒙", "贵", "宁", "新", "藏", "使", "领", "警", "学", "港", "澳")
    private val hasStatusBar: Boolean
    private val keyboardLayout: ViewGroup
    private val contentView: FrameLayout
    private val contentChild: View
    private val contentLayoutParams: FrameLayout.LayoutParams
    private val keyboardView: KeyboardView
    private val tipView: TextView
    private var sureClickListener: SureClickListener? = null
    // Set true before the delayed attach and false on hide; the delayed task rechecks it, so a
    // hide within 200 ms cancels the attach.
    private var keyboardShowing = false
    private var keyboardListener: KeyboardUtils.OnKeyboardStateListener? = null
    // Current target, assigned only when a registered field gains focus; bindListeners, the done
    // button and onKey dereference it with !!, so they rely on that having happened.
    private var editText: EditText? = null
    var keyboardType: Int = 0
        private set
    // When true, typed fields get the taller 288 dp keyboard and a tip line; when false, every
    // field uses 256 dp and the tip is not updated.
    private var expanded = true

    /**
     * 注册需要使用 plate_keyboard 的 editText
     *
     * @param type 0:常规，1:不含I和O
     */
    fun registerEditTexts(vararg type: Pair<EditText, Int>) {
        // Registering a field again replaces its earlier type.
        editTextTypes.putAll(type)
        editTextTypes.forEach {
            // Runs over every entry, including ones registered earlier, so focusing any of them
            // does not open the system keyboard.
            setSoftInputVisible(false, it.key)
        }
    }

    fun setDoneBackground(bg: Drawable) {
        keyboardLayout.findViewById<View>(R.id.tv_kb_done).background = bg
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    fun clearEditTexts() {
        editTextTypes.clear()
    }

    /**
     * 注册的 editText 会随着焦点的获取/失去显示/隐藏 plate_keyboard
     */
    private fun isEditTextRegistered(focus: View?): Boolean {
        return focus is EditText && editTextTypes.containsKey(focus)
    }

    private fun getEditTextType(focus: View?): Int {
        return if (focus is EditText) editTextTypes[focus] ?: 0 else 0
    }

    private fun bindListeners() {
        keyboardLayout.findViewById<View>(R.id.tv_kb_done).setOnClickListener {
            // The keyboard stays open only when a listener exists and validate returns true; no
            // listener, or a false result, hides it.
            if (sureClickListener == null || !sureClickListener!!.validate(editText!!)) {
                hideKeyboard()
            }
        }
        // Back is consumed only on ACTION_UP while the keyboard is showing; ACTION_DOWN and other
        // keys fall through with false.
        editText!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (keyboardShowing) {
                        hideKeyboard()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
        // Reopens the keyboard when the focused field is tapped again after being hidden.
        editText!!.setOnClickListener { showKeyboard() }
    }

    private fun applyKeyboardMode(keyboardMode: Int) {
        // Mode 1 shows the city layout first and mode-change keys switch it with abcKeyboard;
        // other modes use commonKeyboard, which has no switch.
        keyboardView.keyboard = if (keyboardMode == 1) cityKeyboard else commonKeyboard
        keyboardView.isEnabled = true
        keyboardView.isPreviewEnabled = true
        keyboardView.setOnKeyboardActionListener(KeyboardActionHandler())
        // Sets the pressed flag on the blocked letters of the keyboard each mode uses, and type 0
        // clears it on all common keys; onKey separately refuses to insert those letters.
        when (keyboardMode) {
            1 -> abcKeyboard.keys.filter { it.codes[0] == I_CHAR || it.codes[0] == O_CHAR }.forEach { it.pressed = true }
            2 -> commonKeyboard.keys.filter {
                it.codes[0] == I_CHAR || it.codes[0] == O_CHAR || it.codes[0] == Q_CHAR
            }.forEach { it.pressed = true }
            else -> commonKeyboard.keys.forEach { it.pressed = false }
        }
    }

    fun setKeyboardListener(l: KeyboardUtils.OnKeyboardStateListener) {
        keyboardListener = l
    }

    fun setKeyboardVisibilityListener(l: KeyboardUtils.KeyboardVisibilityListener) = setKeyboardListener(l)

    private fun setSoftInputVisible(visible: Boolean, target: EditText) {
        try {
            // Looked up by reflection and invoked with false on registration; if lookup or
            // invocation fails, the stack trace is printed and the field keeps its default
            // behaviour.
            val setShowSoftInputOnFocus = target.javaClass.getMethod("setShowSoftInputOnFocus", java.lang.Boolean.TYPE)
            setShowSoftInputOnFocus.isAccessible = true
            setShowSoftInputOnFocus.invoke(target, visible)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

    }

    fun setSureClickListener(listener: SureClickListener) {
        sureClickListener = listener
    }

    fun showKeyboard() {
        // Repeated calls while showing, or before any registered field has focus, do nothing.
        if (keyboardShowing) return
        if (editText == null) return
        // Height example: with expanded and type 2 the keyboard is 288 dp, which is 864 px at
        // density 3; type 0 or not expanded gives 256 dp.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(activity, if (expanded && keyboardType != 0) 288f else 256f))
        hideSoftInput(activity, editText!!)
        keyboardListener?.onKeyboardStateChanged(true)
        keyboardShowing = true
        params.gravity = Gravity.BOTTOM
        // Attaches only if the layout has no parent, is still meant to show and has no running
        // animation, so quick repeat calls cannot add it twice.
        Handler().postDelayed({
            if (keyboardLayout.parent == null && keyboardShowing && keyboardLayout.animation == null) {
                contentView.addView(keyboardLayout, params)
                adjustHeight(activity)
                keyboardLayout.startAnimation(
                    AnimationUtils.loadAnimation(
                        activity, R.anim.anim_bottom_in
                    )
                )
            }
        }, 200)
    }

    fun hideKeyboard() {
        if (!keyboardShowing) return
        keyboardListener?.onKeyboardStateChanged(false)
        // Gives the content child back its full height before the keyboard view is removed.
        restoreHeight(activity)
        contentView.removeView(keyboardLayout)
        keyboardShowing = false
    }

    private fun updateTipText() {
        when (keyboardType) {
            0 -> tipView.visibility = View.GONE
            1 -> {
                tipView.text = "常规车牌中不含I、O字母"
                tipView.visibility = View.VISIBLE
            }
            2 -> {
                tipView.text = "标准的VIN码中不含Q、I、O字母"
                tipView.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    private fun adjustHeight(activity: Activity) {
        val visibleHeight = getVisibleHeight(activity)
        // Example: a visible height of 1920 px and a 256 dp keyboard at density 3 (768 px) leave
        // the content child 1152 px tall.
        contentLayoutParams.height = visibleHeight - DensityUtils.dp2px(
            activity, if (expanded && keyboardType != 0) 288f else 256f
        )
        contentChild.requestLayout()
    }

    private fun restoreHeight(activity: Activity) {
        getVisibleHeight(activity)
        contentLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
        contentChild.requestLayout()
    }

    private fun getVisibleHeight(activity: Activity): Int {
        val rect = Rect()
        contentChild.getWindowVisibleDisplayFrame(rect)
        // The window's visible frame is measured and the status bar height is added when
        // ScreenUtils reports one.
        return rect.height() + if (hasStatusBar) ScreenUtils.getStatusHeight(
            activity
        ) else 0
    }

    private fun hideSoftInput(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    private inner class KeyboardActionHandler : KeyboardView.OnKeyboardActionListener {

        override fun onPress(primaryCode: Int) {
            // Previews are re-enabled on every press of an allowed key, since a blocked key turns
            // them off.
            var isEnabled = true
            // 被禁用的字母键不显示按键预览
            when (keyboardType) {
                1 -> if (primaryCode == I_CHAR || primaryCode == O_CHAR) {
                    isEnabled = false
                }

                2 -> if (primaryCode == Q_CHAR || primaryCode == I_CHAR || primaryCode == O_CHAR) {
                    isEnabled = false
                }
                else -> {
                }
            }
            keyboardView.isPreviewEnabled = isEnabled
        }

        override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
            val target = editText!!
            val editable = target.text
            val start = target.selectionStart
            // Mode change only toggles between city and abc layouts; on commonKeyboard it has no
            // effect.
            if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                if (keyboardView.keyboard == cityKeyboard) {
                    keyboardView.keyboard = abcKeyboard
                } else if (keyboardView.keyboard == abcKeyboard) {
                    keyboardView.keyboard = cityKeyboard
                }
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Removes the character before the cursor; at position 0 or on empty text nothing
                // changes.
                if (editable != null && editable.isNotEmpty() && start > 0) {
                    editable.delete(start - 1, start)
                }
            } else if (primaryCode == PASTE_CHAR) {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val pasteData = clipboard.primaryClip
                if (pasteData != null) {
                    if (pasteData.itemCount > 0) {
                        // Only the first clip item is inserted, converted to text at the cursor;
                        // an empty or missing clip inserts nothing.
                        editable.insert(start, pasteData.getItemAt(0).coerceToText(activity))
                    }
                }
            } else if (primaryCode == I_CHAR || primaryCode == O_CHAR) {
                when (keyboardType) {
                    0 -> editable.insert(start, Character.toString(primaryCode.toChar()))
                }
            } else if (primaryCode == Q_CHAR) {
                // 如果不是vin码输入键盘，插入
                if (keyboardType != 2) {
                    // Types 0 and 1 insert Q; type 2 drops it.
                    editable.insert(start, Character.toString(primaryCode.toChar()))
                }
            } else if (PROVINCE_MIN_CHAR > primaryCode || PROVINCE_MAX_CHAR < primaryCode) {
                editable.insert(start, Character.toString(primaryCode.toChar()))
            } else {
                // Inside the range the code is an index offset, e.g. 110 inserts provinces[9].
                editable.insert(start, provinces[primaryCode - PROVINCE_MIN_CHAR])
            }
        }

        override fun onRelease(primaryCode: Int) {

        }

        override fun onText(text: CharSequence?) {

        }

        override fun swipeLeft() {}

        override fun swipeRight() {}

        override fun swipeDown() {}

        override fun swipeUp() {}
    }

    // Returning true keeps the keyboard open after done; false lets it hide.
    interface SureClickListener {
        fun validate(editText: EditText): Boolean
    }

    companion object {
        private const val PROVINCE_MIN_CHAR = 101
        private const val PROVINCE_MAX_CHAR = 137
        private const val I_CHAR = 'I'.toInt()
        private const val O_CHAR = 'O'.toInt()
        /**
         * Negative key code that onKey treats as paste, kept clear of the character and province
         * ranges.
         */
        private const val PASTE_CHAR = -10
        private const val Q_CHAR = 'Q'.toInt()
    }

    init {
        abcKeyboard = Keyboard(activity, R.xml.plate_new_abc_keyboard)
        cityKeyboard = Keyboard(activity, R.xml.plate_new_city_keyboard)
        commonKeyboard = Keyboard(activity, R.xml.engine_new_keyboard)
        hasStatusBar = ScreenUtils.hasStatusBar(activity)
        // Inflated without a parent so it can be added to and removed from the content frame on
        // each show and hide.
        keyboardLayout = LayoutInflater.from(activity).inflate(R.layout.layout_new_vin_keyboard, null) as ViewGroup
        contentView = activity.findViewById(android.R.id.content)
        contentChild = contentView.getChildAt(0)
        // The cast requires the content child's params to be FrameLayout params; adjustHeight and
        // restoreHeight change its height through this object.
        contentLayoutParams = contentChild.layoutParams as FrameLayout.LayoutParams
        keyboardView = keyboardLayout.findViewById(R.id.keyboard_view)
        tipView = keyboardLayout.findViewById(R.id.tv_desc)
        // A null newFocus is ignored, so the keyboard stays as it was when focus is simply
        // cleared.
        contentChild.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            run {
                if (newFocus == null) return@run
                if (isEditTextRegistered(newFocus)) {
                    editText = newFocus as EditText
                    keyboardType = getEditTextType(newFocus)
                    bindListeners()
                    applyKeyboardMode(keyboardType)
                    if (expanded) {
                        updateTipText()
                        // When moving between registered fields the layout is already attached, so
                        // only its height and the content height are changed to suit the new type.
                        if (isEditTextRegistered(oldFocus)) {
                            // Moving between registered fields keeps the layout attached, so it is
                            // resized here using the new type.
                            val params = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                DensityUtils.dp2px(activity, if (keyboardType != 0) 288f else 256f))
                            params.gravity = Gravity.BOTTOM
                            keyboardLayout.layoutParams = params
                            keyboardLayout.postInvalidate()
                            if (keyboardShowing) adjustHeight(activity)
                        }
                    }
                    // When the keyboard is already showing this returns at once, and only the new
                    // mode, tip and size take effect.
                    showKeyboard()
                } else if (!isEditTextRegistered(newFocus) && keyboardShowing) {
                    hideKeyboard()
                }
            }
        }
    }
}
