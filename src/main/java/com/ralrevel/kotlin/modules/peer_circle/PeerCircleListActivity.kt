/*
 * An activity that hosts a SquareFragment and chooses its title from the intent extras owner,
 * dealer_id, tag and uuid. It forwards the same four values to the fragment as arguments. If none
 * of the personal filters is present (owner not "1", no dealer id, blank uuid), it adds a region
 * selector to the title bar instead. Tapping that selector asks the fragment to choose a city. A
 * non-blank "title" extra overrides any computed title.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.sdk27.coroutines.onClick

class PeerCircleListActivity : MVPActivity() {

    private var squareFragment: SquareFragment? = null
    /**
     * Lazy, so the TextView is only created when first accessed, which here happens in
     * addRegionTab.
     */
    val regionText by lazy{
        TextView(context)
    }
    
    override fun initViews(savedInstanceState: Bundle?) {

        squareFragment = SquareFragment()
        // Missing extras default to "0" for owner and "" for the rest, so the fragment always
        // receives non-null strings.
        val owner = intent.getStringExtra("owner") ?: "0"
        val dealerId = intent.getStringExtra("dealer_id") ?: ""
        val tagId = intent.getStringExtra("tag") ?: ""
        val uuid = intent.getStringExtra("uuid") ?: ""
        setTitleText("同行圈")

        // Example: owner "0", no dealer id and a uuid that differs from the stored uuid_key gives
        // "TA的同行圈"; owner "1" gives "我的同行圈" whatever the other extras hold.
        if (owner == "1" || isNotEmptyStr(dealerId) || uuid.isNotBlank()) {
            if (isNotEmptyStr(dealerId)) {
                setTitleText("本店的同行圈")
            }
            // When owner is "1", the title is always "我的同行圈". Otherwise a dealer id keeps the store
            // title, and without one it depends on whether uuid matches the stored user.
            setTitleText(if (owner != "1") {
                val uuidKey = SharedUtil.getString(context, "uuid_key") ?: ""
                if (isNotEmptyStr(dealerId)) "本店的同行圈" else if (uuid != uuidKey) "TA的同行圈" else "我的同行圈"
            } else {
                "我的同行圈"
            })
        }else addRegionTab()

        // Checked after all computed titles, so an explicit title always wins.
        val title2 = intent.getStringExtra("title")
        if (title2 != null && title2.isNotBlank()) {
            setTitleText(intent.getStringExtra("title"))
        }

        val bundle = Bundle()
        bundle.putString("owner", owner)
        bundle.putString("dealer_id", dealerId)
        bundle.putString("tag", tagId)
        bundle.putString("uuid", uuid)
        // Arguments are attached before the transaction is committed, so the fragment has them
        // when it is created.
        squareFragment?.arguments = bundle

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        squareFragment?.let { fragmentTransaction.replace(R.id.fl_square_fragment_content, it)}
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction can then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()

    }

    /**
     * Adds three views to the right of the title bar: a 100dp-wide blank view, the region text
     * 41dp from the right edge, and a 14x8dp arrow 15dp from the right edge. The blank view is
     * added first so the text and arrow sit above it. Only the blank view has a click listener, so
     * it is the tap target for the whole region.
     */
    private fun addRegionTab(){
        val view = View(context)
        val lp = RelativeLayout.LayoutParams(this.dip(100), ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        titleBar.addView(view,lp)

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.setMargins(0, 0, this.dip(41), 0)
        initRegionText()
        titleBar.addView(regionText,params)

        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.ic_arrow2down_white_28_16)
        val lpArror = RelativeLayout.LayoutParams(this.dip(14), this.dip(8))
        lpArror.addRule(RelativeLayout.CENTER_VERTICAL)
        lpArror.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lpArror.setMargins(0, 0, this.dip(15), 0)
        titleBar.addView(imageView,lpArror)

        view.onClick {
            // chooseCity is called only while the fragment is visible, so taps before it is shown,
            // or after it is hidden, do nothing.
            if(squareFragment!=null && squareFragment!!.isVisible){
                squareFragment!!.chooseCity()
            }
        }

    }

    private fun initRegionText() {
        regionText.textColor = Color.WHITE
        regionText.textSize = 14f
        regionText.gravity = Gravity.CENTER
        // The region label starts as "全国" (nationwide).
        regionText.text = "全国"
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_peer_circle
    }

    override fun initData() {

    }
}
