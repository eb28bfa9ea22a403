/*
 * Builds a centered brand-picker dialog. setBrands inflates the layout, binds each OeBrand name to
 * a row through RBAdapter and creates the Dialog. setCallback stores the listener, and show
 * displays the dialog. setBrands must run before show, because dialog is lateinit and is only
 * assigned there. setCallback may come before or after, since rows read tipWindow when tapped, not
 * when bound.
 */
package com.ralrevel.commonepc.widgets

import android.app.Dialog
import android.content.Context
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.data.OeBrand
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.adapter.RBAdapter
import org.jetbrains.anko.dip

class BrandDialog(private val context: Context) {

    /**
     * Listener told which brand was tapped; when null, a tap only closes the dialog.
     */
    private var tipWindow: BrandSelectCallback? = null
    private val display: Display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        .defaultDisplay
    private lateinit var dialog: Dialog

    private lateinit var recyclerView: RecyclerView

    fun setBrands(list: List<OeBrand>): BrandDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.epc_layout_brand_dialog, null)

        // 获取自定义Dialog布局中的控件
        recyclerView = (view.findViewById<View>(R.id.rl_content)) as RecyclerView

        // A row tap reports its brand first and then dismisses, so the callback runs while the
        // dialog is still open.
        recyclerView.adapter = RBAdapter<OeBrand>(context).withData(list)
            .setLayoutId(R.layout.epc_item_oem_brand)
            .setConverter(object : ItemConverter<OeBrand> {
                override fun convert(holder: ViewHelper, item: OeBrand) {
                    holder.setText(R.id.tv_name, item.name)
                    holder.itemView.singleClick {
                        tipWindow?.onBrandSelected(item)
                        dialog.dismiss()
                    }
                }

            })

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }

        // 定义Dialog布局和参数
        view.minimumWidth = context.dip(300)
        view.minimumHeight = context.dip(330)

        // Each setBrands call makes a new Dialog, so show always displays the latest list.
        dialog = Dialog(context, R.style.BootActionSheetDialogStyle)
        dialog.setContentView(view)

        // 居中显示dialog
        val dialogWindow = dialog.window
        dialogWindow?.setGravity(Gravity.CENTER)
        // Zero x and y offsets with CENTER gravity keep the window in the middle of the screen.
        val lp = dialogWindow?.attributes
        lp?.x = 0 // 新位置X坐标
        lp?.y = 0
        dialogWindow?.attributes = lp
        return this
    }

    fun setCallback(callback: BrandSelectCallback): BrandDialog {
        tipWindow = callback
        return this
    }

    fun show() {
        dialog.show()
    }

    interface BrandSelectCallback {

        fun onBrandSelected(brand: OeBrand)

    }
}
