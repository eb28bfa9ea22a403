/*
 * Builds a bottom-anchored dialog that lists tappable text rows, each running an optional action
 * and then closing the dialog. create() inflates the layout, wires the cancel row and positions
 * the window. It has to run before setCancelable, setCanceledOnTouchOutside or show, because they
 * use the lateinit dialog. addItem only queues entries, and show() turns the queue into views each
 * time it is called.
 */
package com.ralrevel.kotlin.component.actionsheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.price.R
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class ActionSheet(private val context: Context) {

    private lateinit var contentLayout: LinearLayout
    private lateinit var cancelView: TextView
    private lateinit var dialog: Dialog
    /**
     * The context's default display, read once at construction; its width sets the sheet's minimum
     * width.
     */
    private val display: Display

    private val items = ArrayList<SheetItem>()

    init {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        display = windowManager.defaultDisplay
    }

    fun create(): ActionSheet {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_action_sheet, null)

        // 设置Dialog最小宽度为屏幕宽度
        view.minimumWidth = display.width

        // 获取自定义Dialog布局中的控件
        contentLayout = view.findViewById(R.id.ll_content)
        cancelView = view.findViewById(com.ralrevel.commonepc.R.id.tv_cancel)
        // The cancel row closes the dialog without running any item action.
        cancelView.setOnClickListener { dialog.dismiss() }

        // 定义Dialog布局和参数
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)

        // 调整底部Dialog的参数
        val dialogWindow = dialog.window
        // Anchoring to the bottom-start corner with a zero offset pins the sheet flush to the
        // screen's lower edge.
        dialogWindow?.setGravity(Gravity.START or Gravity.BOTTOM)
        val lp = dialogWindow?.attributes
        lp?.x = 0 // 新位置X坐标
        lp?.y = 0 // 新位置Y坐标
        dialogWindow?.attributes = lp
        return this
    }

    fun setCancelable(cancelable: Boolean): ActionSheet {
        dialog.setCancelable(cancelable)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ActionSheet {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun addItem(label: String, function: (() -> Unit)?): ActionSheet {
        items.add(SheetItem(label, function))
        return this
    }

    fun show() {
        populateItems()
        dialog.show()
    }

    private fun populateItems() {
        // Clearing first keeps repeated show() calls from stacking duplicate rows.
        contentLayout.removeAllViews()
        for (i in items.indices) {
            //  dialog内容 TextView
            val tmpView = TextView(context)
            tmpView.textColor = ContextCompat.getColor(tmpView.context, R.color.gray_333333)
            tmpView.textSize = 16f
            tmpView.text = items[i].label
            tmpView.gravity = Gravity.CENTER
            tmpView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dip(48)
            )
            // Runs the item's action, if there is one, before dismissing; a null action just
            // closes the sheet.
            tmpView.setOnClickListener {
                items[i].f?.invoke()
                dialog.dismiss()
            }
            contentLayout.addView(tmpView)

            // 添加 divider
            val divider = View(context)
            divider.backgroundColor = Color.parseColor("#e5e5e5")
            divider.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dip(1)
            )
            // Dividers go only between rows: with three items, two dividers are added, after rows
            // 0 and 1.
            if (i != items.size - 1) {
                contentLayout.addView(divider)
            }
        }
    }
}
