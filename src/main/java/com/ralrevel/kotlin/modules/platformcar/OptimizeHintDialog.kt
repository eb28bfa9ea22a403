/*
 * Shows a bottom-anchored dialog listing title/content pairs taken from its arguments. newInstance
 * packs the image string and the list into a Bundle, and onCreate unpacks them. onCreateView
 * inflates the layout, binds the list through DialogContentConverter, caps the list height and
 * starts a slide-up animation. onStart then pins the window to the bottom at full width.
 */
package com.ralrevel.kotlin.modules.platformcar

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.amoycar.data.CarBaseInfo
import org.jetbrains.anko.dip

class OptimizeHintDialog : DialogFragment() {
  override fun onStart() {
    super.onStart()
    // The window exists only once the dialog is shown, hence onStart; with no dialog nothing is
    // changed.
    val window = dialog?.window ?: return
    val windowParams = window.attributes
    windowParams.gravity = Gravity.BOTTOM
    windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    window.attributes = windowParams
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
  }


  private var imageUrl = ""
  private var dialogContents = arrayListOf<CarBaseInfo.CarDetailTag.DialogContent>()
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.apply {
      imageUrl = getString("img") ?: ""
      // If arguments exist without "list", the null result fails this non-null cast; newInstance
      // always sets it.
      dialogContents = getSerializable("list") as ArrayList<CarBaseInfo.CarDetailTag.DialogContent>
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    dialog?.requestWindowFeature(1)
    // Inflated without a parent, so the root's XML layout params aren't resolved against a
    // container.
    val root = inflater.inflate(R.layout.layout_optimize_hint_dialog, null)
    val rvItems = root.findViewById<RecyclerView>(R.id.rv_items)
    // 列表高度随内容变化，最高 305dp
    limitListHeight(rvItems)
    rvItems.layoutManager = LinearLayoutManager(context)


    val adapter2 = RBAdapter<CarBaseInfo.CarDetailTag.DialogContent>(activity)
        .setLayoutId(R.layout.layout_item_optimize_desc)
        .withData(dialogContents)
        .setConverter(DialogContentConverter)

    rvItems.adapter = adapter2

    // Dismissal allows state loss, so a click after the state is saved doesn't throw.
    root.findViewById<TextView>(com.ralrevel.commonepc.R.id.tv_cancel).setSingleClickListener { dismissAllowingStateLoss() }
    startSlideIn(root)
    return root
  }


  private fun limitListHeight(list: RecyclerView) {
    // The listener removes itself on its first callback, so the cap is applied once, from the
    // first measured height. At density 2 the cap is 610 px: a 400 px list stays 400, and an 800
    // px list becomes 610.
    list.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        val params = list.layoutParams
        list.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val maxHeight = requireActivity().dip(305)
        if (list.height < maxHeight)
          params.height = list.height
        else
          params.height = maxHeight
        list.layoutParams = params
      }

    })
  }

  private fun startSlideIn(root: View) {
    // Moves the root up from one own height below its place over 500 ms; fill-after keeps it at
    // the end position.
    val mHiddenAction = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
        0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f)
    mHiddenAction.setDuration(500)
    mHiddenAction.setFillAfter(true)
    mHiddenAction.setFillEnabled(true);
    root.startAnimation(mHiddenAction)
  }

  companion object {
    private var TAG = "OptimizeHintDialog"

    fun getTag(): String {
      return TAG
    }

    /**
     * Held in the companion, so one flag is shared by every instance and lives only in memory.
     */
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
      this.enabled = enabled
    }

    fun isEnabled(): Boolean {
      return enabled
    }

    fun newInstance(img: String, dialogContent: ArrayList<CarBaseInfo.CarDetailTag.DialogContent>): OptimizeHintDialog {
      val bundle = Bundle()
      bundle.putString("img", img)
      bundle.putSerializable("list", dialogContent)
      val fragment = OptimizeHintDialog()
      fragment.arguments = bundle
      return fragment
    }
  }
}
