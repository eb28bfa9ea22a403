/*
 * Builds a full-width action sheet pinned to the bottom of the screen. builder() inflates the
 * layout, finds the title, content and cancel views and creates the dialog. It must run before
 * setCancelable, setTitle or show, because they read those lateinit fields. addSheetItem only
 * records labels and callbacks, and show() turns them into rows.
 */
package com.ralrevel.commonboot.widgets.action_sheet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralrevel.commonboot.R

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class ActionSheetDialog(private val context: Context) {
    /**
     * Items are kept in the order they were added, and the rows are rebuilt from this list on
     * every show.
     */
    private var sheetItemList: ArrayList<SheetItem> = arrayListOf()
    private val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    private lateinit var ll_content: LinearLayout
    private lateinit var tv_title: TextView
    private lateinit var tv_cancel: TextView
    private lateinit var dialog: Dialog

    fun builder(): ActionSheetDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.boot_layout_action_sheet, null)
        // Makes the root at least as wide as the screen, so the sheet spans it.
        view.minimumWidth = display.width
        ll_content = view.findViewById(R.id.ll_content)
        tv_title = view.findViewById(R.id.tv_title)
        tv_cancel = view.findViewById(R.id.tv_cancel)
        // The listener reads dialog only when it is tapped, and by then the next lines have
        // assigned it.
        tv_cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog = Dialog(context, R.style.BootActionSheetDialogStyle)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        // Start and bottom gravity with x and y offsets of zero pins the window to the bottom-left
        // corner.
        dialogWindow?.setGravity(Gravity.START or Gravity.BOTTOM)
        val lp = dialogWindow?.attributes
        lp?.x = 0
        lp?.y = 0
        dialogWindow?.attributes = lp
        return this
    }

    fun setCancelable(cancel: Boolean): ActionSheetDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCancelableOnTouchOutside(cancel: Boolean): ActionSheetDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setTitle(title: String): ActionSheetDialog {
        // This is the only place the title's visibility changes, so a sheet without setTitle keeps
        // whatever the layout sets.
        tv_title.visibility = View.VISIBLE
        tv_title.text = title
        return this
    }

    fun addSheetItem(label: String, f: (() -> Unit)?): ActionSheetDialog {
        sheetItemList.add(
            SheetItem(label, f)
        )
        return this
    }

    fun show() {
        setSheetItems()
        dialog.show()
    }

    private fun setSheetItems() {
        // Clears earlier rows so that calling show() again does not duplicate items.
        ll_content.removeAllViews()
        val size = sheetItemList.size
        for (i in 0 until size) {
            val tv = TextView(context).apply {
                textColor = ContextCompat.getColor(context, R.color.boot_action_sheet_content)
                textSize = 16f
                text = sheetItemList[i].label
                gravity = Gravity.CENTER
                paint.isFakeBoldText = true
                // Each row fills the width and is 48 dp tall.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(48))
                setOnClickListener {
                    // The item's callback runs first and then the sheet closes. A null callback
                    // just closes it.
                    sheetItemList[i].f?.invoke()
                    dialog.dismiss()
                }
            }
            ll_content.addView(tv)
            // divider between items, not added after the last one
            val line = View(context).apply {
                backgroundColor = Color.parseColor("#f0f0f0")
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dip(1))
            }
            // With three items, dividers follow rows 0 and 1 only.
            if (i != sheetItemList.size - 1) ll_content.addView(line)
        }
    }
}
