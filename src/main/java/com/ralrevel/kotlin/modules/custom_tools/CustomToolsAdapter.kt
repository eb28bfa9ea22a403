/*
 * Shows a flat list of tool rows, all built from one layout. The caller can decorate each row's
 * option icon and tip text through an option listener and receives taps through a click listener.
 * addTool and removeTool change the backing list directly, so the caller must notify the adapter
 * after each change.
 */
package com.ralrevel.kotlin.modules.custom_tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.util.findChild
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.loadImageWithPlaceholder
import com.ralrevel.price.R
import com.ralrevel.price.data.home.HomeInfo

class CustomToolsAdapter(private var data: ArrayList<HomeInfo.ToolsBtnBean>, private var context: Context) : RecyclerView.Adapter<CustomToolsAdapter.VH>() {
    private var clickListener: ToolClickListener? = null
    private var optionListener: ToolOptionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_tools_list, parent, false)
        return VH(view)
    }

    /**
     * Appends to the end of the list; no notify call is made here.
     */
    fun addTool(item: HomeInfo.ToolsBtnBean) {
        data.add(item)
    }

    fun removeTool(item: HomeInfo.ToolsBtnBean) {
        // Removes the first element equal to item; if no element matches, the list stays as it is.
        data.remove(item)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val tool: HomeInfo.ToolsBtnBean = data[position]
        holder.findView<TextView>(R.id.tv_text).text = tool.text
        holder.findView<ImageView>(R.id.iv_icon).loadImageWithPlaceholder(tool.pic_url, R.drawable.ic_home_tool_default)
        val text = holder.findView<TextView>(R.id.v_tip)
        // The listener is looked up at tap time, so one set after binding is still used.
        holder.itemView.setOnClickListener {
            if (clickListener.isNotNull) {
                clickListener!!.onToolClick(tool)
            }
        }
        val option = holder.findView<ImageView>(R.id.v_option)
        // Called on every bind, including for recycled holders, so the listener must set every
        // state of the option and tip views.
        if (optionListener.isNotNull) {
            optionListener!!.onBindOption(option, text, tool)
        }
    }

    class VH(val view: View) : RecyclerView.ViewHolder(view) {
        fun <T : View> findView(id: Int): T {
            return view.findChild(id)
        }
    }

    fun setOnToolClickListener(listener: ToolClickListener) {
        this.clickListener = listener
    }

    fun setOptionListener(listener: ToolOptionListener) {
        this.optionListener = listener
    }

    interface ToolClickListener {
        fun onToolClick(tool: HomeInfo.ToolsBtnBean)
    }

    interface ToolOptionListener {
        /**
         * @param option 选项按钮添加位置
         */
        fun onBindOption(option: ImageView, tip: TextView, tool: HomeInfo.ToolsBtnBean)
    }
}
