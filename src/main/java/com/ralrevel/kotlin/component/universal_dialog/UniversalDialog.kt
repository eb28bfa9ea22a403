/*
 * Shows a centered dialog with an optional title, an optional description with bold words, and a
 * row or list of buttons. Callers configure the fields and buttons, then call show. onCreateView
 * fills the header in bindHeader and builds the buttons through ButtonAdapter, whose layout
 * depends on how many buttons there are. onStart sizes the window to 90% of the screen width and
 * lets the dialog be cancelled only when there are no buttons. Each button click may log an event,
 * then runs the action for its type and dismisses the dialog.
 */
package com.ralrevel.kotlin.component.universal_dialog

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.basic_utils.setMargins
import com.ralrevel.kotlin.data.UniversalButton
import com.ralrevel.kotlin.help.CustomerServiceLauncher
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.visible
import com.ralrevel.price.R
import com.chenenyu.router.Router
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import org.jetbrains.anko.dip
import java.util.ArrayList

/**
 * Build the dialog with newInstance. Set title, desc, highlightItems and the buttons before show,
 * because onCreateView reads them when the view is built. They are not saved, so a dialog the
 * system rebuilds closes itself.
 */
class UniversalDialog : DialogFragment() {
    /**
     * Buttons appear in the order they were added, and both onStart and ButtonAdapter read this
     * list.
     */
    private val buttons = mutableListOf<UniversalButton>()

    var title: String? = null

    var desc: String? = null

    var highlightItems: ArrayList<String>? = null

    /**
     * Creates a new UniversalButton and runs the given block on it, so the caller sets its fields
     * with receiver syntax.
     */
    fun addButton(universalButton: UniversalButton.() -> Unit) = buttons.add(UniversalButton().apply { universalButton.invoke(this) })

    fun addButton(universalButton: UniversalButton) = buttons.add(universalButton)

    fun addButtons(list: List<UniversalButton>) = buttons.addAll(list)

    /**
     * 按钮未设置 buttonHandler 时的点击回调，参数为按钮 type
     */
    var buttonClickListener: ((type: Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // The back key and touches outside the window dismiss the dialog only when it has no buttons.
        dialog?.setCancelable(buttons.isEmpty())
        dialog?.setCanceledOnTouchOutside(buttons.isEmpty())
        dialog?.window?.apply {
            // The transparent window background leaves only the inflated layout's own background
            // visible.
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes?.let { wlp ->
                wlp.gravity = Gravity.CENTER
                // The width is 90% of the display width; for example, a 1080 px wide screen gives
                // a 972 px dialog.
                wlp.width = (dm.widthPixels * 0.9).toInt()
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_universal_dialog, null)

        val rvButtons = view.findViewById<RecyclerView>(R.id.dialog_buttons)
        val dialogTitle = view.findViewById<TextView>(R.id.dialog_title)
        val dialogDesc = view.findViewById<TextView>(R.id.dialog_desc)
        val divider = view.findViewById<View>(R.id.v_dialog_divider)
        bindHeader(dialogTitle, dialogDesc)
        setupButtons(rvButtons, divider)
        return view
    }

    private fun bindHeader(dialogTitle: TextView, dialogDesc: TextView) {
        // When the title is empty it is hidden, and the description gets 25 dp margins on every
        // side instead.
        if (!title.isNullOrEmpty()) {
            dialogTitle.visibility = View.VISIBLE
            dialogTitle.setText(title)
        } else {
            dialogTitle.visibility = View.GONE
            // dip needs a Context receiver, which is why the margin call runs inside apply on the
            // context.
            dialogDesc.context.apply { dialogDesc.setMargins(dip(25), dip(25), dip(25), dip(25)) }
        }

        if (!desc.isNullOrEmpty()) {
            dialogDesc.visibility = View.VISIBLE
            // Bold spans are built only when there is at least one highlight word; otherwise the
            // plain text is set.
            if (highlightItems.isNullOrEmpty()) {
                dialogDesc.setText(desc)
            } else {
                dialogDesc.setHighlightText(desc ?: "", highlightItems ?: arrayListOf())
            }
        } else {
            dialogDesc.visibility = View.GONE
        }
    }

    // 将文本中每个高亮词的所有出现位置加粗
    private fun TextView.setHighlightText(text: String, items: ArrayList<String>) {
        val builder = SpannableString(text)
        items.forEach {
            // Empty words are skipped, because Java's indexOf finds an empty string at every index
            // and never returns -1, so the loop would not end.
            if (it.isEmpty()) return@forEach

            // The search is case-sensitive and starts at index 0.
            val indexOfNextHighlightText = text.indexOf(it, 0, false)
            var nextHighlightTextEndIndex = indexOfNextHighlightText + it.length
            var indexFlag = indexOfNextHighlightText

            while (indexFlag != -1) {
                builder.setSpan(StyleSpan(Typeface.BOLD), indexFlag, nextHighlightTextEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Each search resumes one character after the previous match start, so overlapping
                // matches are also bolded; for example, "aa" in "aaa" bolds 0–2 and 1–3, then the
                // next search returns -1 and the loop stops.
                indexFlag = text.indexOf(it, indexFlag + 1, false)
                nextHighlightTextEndIndex = indexFlag + it.length
            }
        }
        setText(builder)
    }

    private fun setupButtons(recyclerView: RecyclerView, divider: View) {
        if (buttons.size > 0) {
            recyclerView.adapter = ButtonAdapter()
            // One or two buttons sit side by side in a grid with that many columns; three or more
            // stack in a vertical list.
            if (buttons.size <= 2) {
                recyclerView.layoutManager = object : GridLayoutManager(recyclerView.context, buttons.size, LinearLayoutManager.VERTICAL, false) {
                    override fun canScrollHorizontally() = false
                }
            } else {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            }
        } else {
            // With no buttons there is nothing to close the dialog, so back and outside touches
            // are allowed to cancel it, and the divider and list are hidden.
            dialog?.setCancelable(true)
            dialog?.setCanceledOnTouchOutside(true)
            divider.gone()
            recyclerView.gone()
        }
    }

    inner class ButtonAdapter : RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder>() {
        override fun getItemCount() = buttons.size

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ButtonViewHolder {
            return ButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_button, parent, false))
        }

        override fun onBindViewHolder(itemViewHolder: ButtonViewHolder, i: Int) {
            // If the fragment has no context, the row is left unbound.
            val context = context ?: return
            val button = buttons[i]
            val buttonText = itemViewHolder.textView
            val layout = itemViewHolder.layout
            val verticalDivider = itemViewHolder.verticalDivider
            val horizontalDivider = itemViewHolder.horizontalDivider
            // A single button gets the background rounded on both its start and end.
            if (buttons.size == 1) {
                layout.background = ContextCompat.getDrawable(context, R.drawable.selector_universal_dialog_start_end_radius)
            } else {
                updateBackground(layout, context, buttons.size, i, verticalDivider, horizontalDivider)
            }
            buttonText.text = button.name
            // A color_type other than 1, 2 or 3 leaves the text color from the item layout.
            when (button.color_type) {
                1 -> buttonText.setTextColor(ContextCompat.getColor(context, R.color.color_uni_dialog_normal))
                2 -> buttonText.setTextColor(ContextCompat.getColor(context, R.color.color_uni_dialog_alert))
                3 -> buttonText.setTextColor(ContextCompat.getColor(context, R.color.color_uni_dialog_theme))
            }
            layout.setSingleClickListener {
                // The event is tracked only when key, value and name are all non-empty, and it is
                // sent before the button's action runs.
                button.zhugeio?.let {
                    if (it.key.isNotEmpty() && it.value.isNotEmpty() && it.name.isNotEmpty()) {
                        EventTracker(context).put(it.key, it.value).track(it.name)
                    }
                }
                handleButton(button, context)
                // The dialog is dismissed after every click, whatever the button type.
                dismissAllowingStateLoss()
            }
        }

        /**
         * With two buttons, the first gets the start-radius background, and the second shows the
         * horizontal divider and gets the end-radius one. With three or more, every row after the
         * first shows the vertical divider and only the last row is rounded; for example, with 3
         * buttons, rows 0 and 1 are plain and row 2 is rounded.
         */
        private fun updateBackground(layout: LinearLayout, context: Context, size: Int, position: Int, verticalDivider: View, horizontalDivider: View) {
            when (size) {
                2 -> {
                    if (position == 0) {
                        layout.background = ContextCompat.getDrawable(context, R.drawable.selector_universal_dialog_start_radius)
                    } else {
                        horizontalDivider.visible()
                        layout.background = ContextCompat.getDrawable(context, R.drawable.selector_universal_dialog_end_radius)
                    }
                }
                else -> {
                    if (position != 0) {
                        verticalDivider.visible()
                    }
                    layout.background = when (position) {
                        size - 1 -> ContextCompat.getDrawable(context, R.drawable.selector_universal_dialog_start_end_radius)
                        else -> ContextCompat.getDrawable(context, R.drawable.selector_universal_dialog)
                    }
                }
            }
        }

        private fun handleButton(button: UniversalButton, context: Context) {
            // Type 1 opens customer service from the login check's callback. Type 2 routes to the
            // button url when it is not empty. Any other type calls the button's own buttonHandler
            // if set, otherwise the dialog-wide buttonClickListener, passing the type in both
            // cases.
            when (button.type) {
                1 -> {
                    LoginUtils.checkLogin(context, object : LoginUtils.Callback {
                        override fun callBack() {
                            CustomerServiceLauncher.openCustomerService(context)
                        }
                    })
                }
                2 -> button.url.takeIf { it.isNotEmpty() }?.run {
                    Router.build(this).go(context)
                }
                else -> {
                    if (button.buttonHandler != null) {
                        button.buttonHandler?.invoke(button.type)
                    } else {
                        buttonClickListener?.invoke(button.type)
                    }
                }
            }
            // Whatever the type, close finishes the host activity right after the action has been
            // started.
            if (button.close) {
                activity?.finish()
            }
        }

        /**
         * Looks up the row's text, container and two dividers once when the holder is created, so
         * binding does not search the view again.
         */
        inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView = itemView.findViewById(R.id.tv_button)
            val layout: LinearLayout = itemView.findViewById(R.id.ll_button)
            val verticalDivider: View = itemView.findViewById(R.id.v_vertical_divider)
            val horizontalDivider: View = itemView.findViewById(R.id.v_horizontal_divider)
        }
    }

    /**
     * Any exception from super.show, such as an IllegalStateException thrown when the host state
     * is already saved, is printed and swallowed, so the dialog is simply not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val TAG = "UniversalDialog"

        /**
         * Returns an unconfigured dialog; set its fields and add buttons before calling show.
         */
        fun newInstance() = UniversalDialog()
    }
}
