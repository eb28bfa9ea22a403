/*
 * Shows tool entries in a RecyclerView, mixing title rows and tool rows in one list.
 * getItemViewType picks the row type from each bean's title, and onCreateViewHolder inflates the
 * layout for that type. onBindViewHolder fills tool rows and passes control to two optional
 * listeners set from outside. The option listener lets the caller decorate each tool row's option
 * icon and tip text. The click listener receives the tapped tool.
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
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImageWithPlaceholder
import com.ralrevel.price.R
import com.ralrevel.price.data.home.HomeInfo

class AllToolsAdapter(private var data: ArrayList<HomeInfo.ToolsBtnBean>, private var context: Context) : RecyclerView.Adapter<AllToolsAdapter.VH>() {
    /**
     * The type values only need to differ, because onCreateViewHolder sends 0 to the tool layout
     * and any other value to the title layout.
     */
    private val viewTypeTitle = 1
    private var viewTypeItem = 0
    private var clickListener: ToolClickListener? = null
    private var optionListener: ToolOptionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            viewTypeItem -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_tools_list, parent, false)
                ToolVH(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_tools_title, parent, false)
                TitleVH(view)
            }
        }

    }

    override fun getItemCount(): Int {
        return if (data.isNull()) 0 else data.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val tool: HomeInfo.ToolsBtnBean = data[position]
        // Title rows fill only the name and return early, so they get no option binding and no
        // click handler.
        if (getItemViewType(position) == viewTypeTitle) {
            holder.findView<TextView>(R.id.tv_tool_name).text = tool.title
            return
        }
        holder.findView<TextView>(R.id.tv_text).text = tool.text
        holder.findView<ImageView>(R.id.iv_icon).loadImageWithPlaceholder(tool.pic_url, R.drawable.ic_home_tool_default)
        val text = holder.findView<TextView>(R.id.v_tip)
        val option = holder.findView<ImageView>(R.id.v_option)
        // This runs on every bind, so the listener must fully reset recycled option and tip views
        // rather than assume they are fresh.
        if (optionListener.isNotNull) {
            optionListener!!.onBindOption(option, text, tool)
        }
        // The listener is read when the row is tapped, not when it is bound, so a listener set
        // after binding still takes effect.
        holder.itemView.setOnClickListener {
            if (clickListener.isNotNull) {
                clickListener!!.onToolClick(tool)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null title gives null, which is not true, so the row is a tool; a title of "  " is
        // blank, so it is also a tool row.
        val isTitle = data[position].title?.isNotBlank()
        return if (isTitle == true) {
            viewTypeTitle
        } else {
            viewTypeItem
        }
    }

    /**
     * Open so that ToolVH and TitleVH share findView; the subclasses only carry the view under
     * another name.
     */
    open class VH(val view: View) : RecyclerView.ViewHolder(view) {
        fun <T : View> findView(id: Int): T {
            return view.findChild(id)
        }
    }
    class ToolVH(val toolView: View) : VH(toolView)
    class TitleVH(val titleView: View) : VH(titleView)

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
