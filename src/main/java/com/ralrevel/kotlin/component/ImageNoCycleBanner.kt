/*
 * Shows a vehicle model lookup result as a swipeable image banner. setBanner fills a ViewPager
 * with one page per entry in info.lists. It then re-renders the title, picture-count row and dot
 * indicators from the first model, and again from each newly selected model. The dots are rebuilt
 * from scratch on every selection. An optional OnPageSelectedListener receives the selected
 * position, but only when there are two or more models.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.modules.car_model.CarNetImageActivity
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.data.VinModelResult
import com.branerio.imui.input.ViewPagerAdapter
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class ImageNoCycleBanner : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Inflating with attachToRoot true adds the layout as a child of this frame, so every later
     * view.findViewById lookup searches this banner's own children.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_img_no_cycle_banner
            ,this,true)

    var mIndicatorUnselectedResId: Int //未选中指示点
    var mIndicatorSelectedResId: Int   //选中指示点

    init {
        mIndicatorUnselectedResId = R.drawable.vin_dots_unfocused
        mIndicatorSelectedResId = R.drawable.vin_dots_focused
    }

    /**
     * info.lists must be non-empty, because lists[0] throws otherwise. Each call sets a new
     * adapter and adds another page-change listener to the same ViewPager.
     */
    fun setBanner(info: VinModelResult) {
        val model = info.lists[0]
        setModelNum(model)
        bindBannerTitle(model, info.lists.size)
        showOrGone(view.findViewById<LinearLayout>(R.id.ll_indicator), info.lists.size > 1)
        // A single model gets no dots: the row stays gone and bindIndicators is skipped.
        if (info.lists.size > 1) {
            bindIndicators(info, 0)
        }
        view.findViewById<ViewPager>(R.id.vp_result)
            .setAdapter(ViewPagerAdapter<VinModelResult.Model>(context)
                .list(info.lists)
                .layoutId(R.layout.item_img_pager)
                .bindViewData(object : ViewPagerAdapter.ViewBind<VinModelResult.Model> {
                    override fun convert(v: View, item: VinModelResult.Model, position: Int) {
                        val img = v.findViewById<ImageView>(R.id.img)
                        img.loadImageWithError(item!!.pic, R.drawable.img_vin_banner_default)
                        img.setSingleClickListener {
                            // An empty net_pic list makes the tap do nothing.
                            if (item.net_pic.size > 0) {
                                context.startActivity<CarNetImageActivity>("list" to item.net_pic)
                            }
                        }
                    }
                }))
        view.findViewById<ViewPager>(R.id.vp_result).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                val model1 = info.lists[position]
                bindBannerTitle(model1, info.lists.size)
                setModelNum(model1)
                // With fewer than two models this returns before the dots are redrawn and before
                // the external listener runs, so onPageSelected2 never fires for a single page.
                if (info.lists.size < 2) {
                    return
                }
                bindIndicators(info, position)
                if (onPageChangeListener.isNotNull()) {
                    onPageChangeListener!!.onPageSelected2(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })
    }

    var onPageChangeListener: OnPageSelectedListener? = null

    interface OnPageSelectedListener {
        fun onPageSelected2(pos: Int)
    }

    fun bindOnPageChangeListener(onPageChangeListener: OnPageSelectedListener) {
        this.onPageChangeListener = onPageChangeListener
    }

    var indicatorImages = ArrayList<ImageView>()

    /**
     * Clears the list and the indicator row, then adds one dot per model. The selected dot is 11dp
     * by 4dp and the others are 4dp square, each with 3dp side margins. For example, three models
     * at pos 1 give dot widths 4, 11 and 4, plus 6dp of margin around each dot.
     */
    private fun bindIndicators(result: VinModelResult, pos: Int) {
        indicatorImages.clear()
        view.findViewById<LinearLayout>(R.id.ll_indicator).removeAllViews()
        for (i in 0 until result.lists.size) {
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            var params = LinearLayout.LayoutParams(context.dip(4), context.dip(4))
            if (i == pos) {
                image.setImageResource(mIndicatorSelectedResId)
                params = LinearLayout.LayoutParams(context.dip(11), context.dip(4))
            } else {
                image.setImageResource(mIndicatorUnselectedResId)
            }
            params.leftMargin = context.dip(3)
            params.rightMargin = context.dip(3)
            indicatorImages.add(image)
            view.findViewById<LinearLayout>(R.id.ll_indicator).addView(image, params)
        }
    }

    private fun setModelNum(model: VinModelResult.Model) {
        // The count row shows only when the model has more than one picture, so one picture hides
        // it even though the text is still set.
        showOrGone(view.findViewById<LinearLayout>(R.id.ll_result_num), model.net_pic.size > 1)
        view.findViewById<TextView>(R.id.tv_result_num).text = "共${model.net_pic.size}张图"
    }

    private fun bindBannerTitle(model: VinModelResult.Model, count: Int) {
        // The title gets a 15dp bottom padding only when there are two or more models, which is
        // when the indicator row is shown.
        if (count < 2) {
            view.findViewById<TextView>(R.id.tv_banner_title).setPadding(0, 0, 0, 0)
        } else {
            view.findViewById<TextView>(R.id.tv_banner_title).setPadding(0, 0, 0, context.dip(15))
        }
        view.findViewById<TextView>(R.id.tv_banner_title).text = model.model_name
    }
}
