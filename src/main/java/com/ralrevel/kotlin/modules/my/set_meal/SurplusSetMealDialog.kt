/*
 * Shows remaining package items in a centered, non-cancelable, two-column grid dialog that the
 * user closes with the confirm button. The items pass through the fragment arguments: newInstance
 * stores the serializable list, onCreate copies it into items, and onCreateView binds that list to
 * the adapter. A dialog that is not built through newInstance therefore shows an empty grid.
 * onStart then sizes and styles the window, while the companion's loadRemain separately builds the
 * GET request for the remaining packages.
 */
package com.ralrevel.kotlin.modules.my.set_meal

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.data.SetMealItem
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import rx.Observable

class SurplusSetMealDialog : DialogFragment() {

    private val items = ArrayList<SetMealItem>()

    companion object {

        val tag: String = "SurplusSetMealDialog"
        // Arguments key under which newInstance stores the items and onCreate reads them.
        val dataKey = "data"

        fun newInstance(data: ArrayList<SetMealItem>): SurplusSetMealDialog {
            val bundle = Bundle()
            bundle.putSerializable(dataKey, data)
            val fragment = SurplusSetMealDialog()
            fragment.arguments = bundle
            return fragment
        }

        fun loadRemain(view: BaseView): Observable<BaseModel> {
            return HttpUtil.Builder("pro/v2/optional-package/remain")
                .Obget()
                .applySchedulersLifeLoading(view)
                .map(RemainModelMapper)
        }
    }

    /** Shows the dialog unless the manager has already saved its state. */
    fun showSafely(manager: FragmentManager, tag: String?) {
        if (!manager.isStateSaved) show(manager, tag)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)

        val params = dialog?.window?.attributes
        params?.gravity = Gravity.CENTER
        val width = dm.widthPixels
        // Width is three quarters of the screen width; for example, 1080 px gives 810 px.
        params?.width = (width * 3.0 / 4).toInt()

        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params

        // Back presses and outside taps do not close it, leaving tv_confirm as the user's way out.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val _data = it.getSerializable(dataKey) as ArrayList<SetMealItem>
            // Cleared first so that a repeated onCreate does not duplicate items.
            items.clear()
            items.addAll(_data)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature must be requested before the dialog's content is set, which is why
        // this call comes here.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = inflater.inflate(R.layout.dialog_surplus_set_meal, null)
        //Confirm
        val tvConfirm = root.findViewById<TextView>(R.id.tv_confirm)
        tvConfirm.setSingleClickListener {
            // Allowing state loss lets the dismissal go through even after state is saved.
            dismissAllowingStateLoss()
        }
        //Items
        val recyclerView = root.findViewById<RecyclerView>(R.id.rv_items)
        // Vertical scrolling is turned off, so all rows lay out inside the wrap-content dialog.
        recyclerView.layoutManager = object : GridLayoutManager(context, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.adapter = RBAdapter<SetMealItem>(activity)
            .setLayoutId(R.layout.item_surplus_set_meal)
            .withData(items)
            .setConverter(SetMealItemBinder)
        return root
    }

    fun showAllowingStateLoss(supportFragmentManager: FragmentManager, tag: String) {
        val ft = supportFragmentManager.beginTransaction()
        // Adds the fragment directly and commits with state loss allowed, so unlike showSafely it
        // still shows after state is saved.
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
