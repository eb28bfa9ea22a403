/*
 * Shows a looping, auto-advancing pager of dealer cards followed by one invest card, with a page
 * counter and a row of dots. setShopRecommendInfo stores the data, rebuilds the pages and jumps to
 * the first real page. The adapter maps each pager position to either the invest card or a dealer.
 * Two extra pages at the ends copy the opposite end, and once scrolling stops the page callback
 * swaps them for the real page without animation, so paging seems endless. A Handler advances one
 * page every three seconds while autoScrollEnabled is set; dragging, window focus and attach state
 * toggle that flag.
 */
package com.ralrevel.kotlin.component

import org.jetbrains.anko.dip
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.util.loadCircleImage
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.data.ShopRecommendInfo
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import kotlin.math.max
import org.jetbrains.anko.dip

class ShopRecommendView : LinearLayout {
    private lateinit var currentPosView: TextView
    private lateinit var totalCountView: TextView
    private lateinit var viewPager: ViewPager2
    private lateinit var dotsContainer: LinearLayout
    /**
     * Pauses the scroll task without stopping it; cleared while the user drags or a scroll
     * settles, and set again when the pager goes idle or the window regains focus.
     */
    private var autoScrollEnabled = false
    /**
     * Non-null only while auto scroll runs; startAutoScroll checks it so the task is never posted
     * twice.
     */
    private var handler: Handler? = null
    private var listener: ShopRecommendListener? = null
    /**
     * Last selected pager position, copy pages included; read when scrolling goes idle to decide
     * the wrap jump.
     */
    private var currentPage = 0
    private val investViewType = 1
    private val dealerViewType = 2
    private var info: ShopRecommendInfo = ShopRecommendInfo()
    /**
     * The adapter reads this list directly, so it must be replaced before notifyDataSetChanged.
     */
    private var dealers = arrayListOf<ShopRecommendInfo.DealerInfo>()
    private val dotViews = arrayListOf<ImageView>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_shop_recommend, this, true)
        currentPosView = view.findViewById(R.id.tv_current_pos)
        totalCountView = view.findViewById(R.id.tv_total_count)
        viewPager = view.findViewById(R.id.vp2)
        dotsContainer = view.findViewById(R.id.ll_container)
        initPager()
    }

    private fun initPager() {
        viewPager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // The view type picks between the invest layout and the dealer card layout.
                return if (viewType == investViewType) {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_shop_recommend_default, parent, false)
                    InvestViewHolder(view)
                } else {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_shop_recommend_item, parent, false)
                    ItemViewHolder(view)
                }
            }

            override fun getItemCount(): Int {
                // With dealers the order is invest copy, dealers, invest, first-dealer copy. For 3
                // dealers that gives 6 positions: 0 invest copy, 1–3 dealers 0–2, 4 invest, 5
                // dealer 0. With no dealers only the invest card exists.
                return if (dealers.size > 0) 1 + dealers.size + 2 else 1
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The trailing copy page shows dealer 0, and other dealer pages use position - 1.
                // For 3 dealers, position 5 gives 0 and position 2 gives 1. max keeps invest
                // positions from going negative, though they take the other branch.
                val dealerIndex = if (position == dealers.size + 2) 0 else max(position - 1, 0)
                if (holder is ItemViewHolder) {
                    holder.itemView.setSingleClickListener { listener?.onDealerClick(dealers[dealerIndex].jump_url ?: "") }
                    holder.avatarView.loadCircleImage(dealers[dealerIndex].head_url ?: "", R.drawable.head_default)
                    holder.shopNameView.text = dealers[dealerIndex].name ?: ""
                    holder.cityView.text = dealers[dealerIndex].address ?: ""
                    holder.onSaleCountView.text = dealers[dealerIndex].sale_car_count ?: ""
                    holder.cityLayout.showOrGone(!dealers[dealerIndex].address.isNullOrBlank())
                    holder.saleCarLayout.showOrGone(!dealers[dealerIndex].sale_car_count.isNullOrBlank())
                    // A new three-column grid that never scrolls itself is set on every bind,
                    // replacing the one left on a recycled holder.
                    holder.carPicsView.layoutManager = object : GridLayoutManager(context, 3) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                    holder.carPicsView.adapter = RPAdapter<String>(context).setLayoutId(R.layout.layout_shop_recommend_car_item)
                        .withData(dealers[dealerIndex].car_img)
                        .setConverter(object : PositionItemConverter<String> {
                            override fun convert(helper: ViewHelper, item: String, position: Int) {
                                val view: ImageView = helper.findView(R.id.iv_car_item)
                                ImageLoaderProvider.getLoader().loadRound(context, item, 4, R.drawable.ic_shop_recom_default, R.drawable.ic_shop_recom_no_car, view)
                            }
                        })
                    //检测到recyclerview的touch事件时, 触发他外面的条目被点中事件, 实现思路为调用原来条目的performclick()
                    holder.carPicsView.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                            //只获取抬起的时候, 如果抬起, 触发
                            if (event != null) {
                                when (event.action) {
                                    MotionEvent.ACTION_UP -> holder.itemView.performClick()
                                }
                            }
                            // Returning false lets the inner RecyclerView still handle the event
                            // after the card click fires.
                            return false
                        }
                    })
                } else if (holder is InvestViewHolder) {
                    holder.itemView.setSingleClickListener { listener?.onInvestClick(info.invest_info.jump_url ?: "") }
                    // Falls back to fixed default texts when the title or subtitle is null or
                    // empty.
                    holder.titleView.text = if (info.invest_info.title.isNullOrEmpty()) "虚位以待" else info.invest_info.title
                    holder.subtitleView.text = if (info.invest_info.subtitle.isNullOrEmpty()) "期待更多的车商加入" else info.invest_info.subtitle
                }
            }

            override fun getItemViewType(position: Int): Int {
                // Position 0 and itemCount - 2 are the invest pages. With a single page itemCount
                // - 2 is -1, so only position 0 matches.
                return if (position == 0 || position == itemCount - 2) investViewType else dealerViewType
            }
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    ViewPager2.SCROLL_STATE_IDLE -> {
                        // Going idle resumes auto scroll, and a stop on a copy page is swapped
                        // without animation for the real page it mirrors. For 3 dealers, position
                        // 0 becomes 4 and 5 becomes 1.
                        autoScrollEnabled = true
                        if (currentPage == 0)
                            viewPager.setCurrentItem(dealers.size + 1, false)
                        else if (currentPage == dealers.size + 2)
                            viewPager.setCurrentItem(1, false)
                    }
                    ViewPager2.SCROLL_STATE_SETTLING, ViewPager2.SCROLL_STATE_DRAGGING -> autoScrollEnabled = false
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Stored here because the idle branch of onPageScrollStateChanged reads it to
                // decide the wrap jump.
                currentPage = position
                updatePosition(position)
            }
        })
    }

    fun setShopRecommendListener(listener: ShopRecommendListener) {
        this.listener = listener
    }

    fun setShopRecommendInfo(info: ShopRecommendInfo) {
        this.info = info
        // The cast requires dealer_info to be an ArrayList at runtime; the cast shares the same
        // list rather than copying it.
        dealers = info.dealer_info as ArrayList<ShopRecommendInfo.DealerInfo>
        //cache all pages
        viewPager.offscreenPageLimit = dealers.size + 2
        // The timer is stopped before rebuilding; otherwise startAutoScroll would return early
        // because the old handler still exists.
        stopAutoScroll()
        viewPager.adapter?.notifyDataSetChanged()
        if (dealers.isNotEmpty()) {
            // Lands on position 1, the first real dealer, rather than the copy at 0.
            viewPager.setCurrentItem(1, false)
            startAutoScroll()
            initDots()
        }
        // The total counts every dealer plus the invest card.
        totalCountView.text = (1 + dealers.size).toString()
    }

    private fun initDots() {
        // Clearing both the container and the list keeps exactly one dot per real page when this
        // runs again.
        dotsContainer.removeAllViews()
        dotViews.clear()
        for (i in 0 until (dealers.size + 1)) {
            val imageView = ImageView(context)
            val params = LinearLayout.LayoutParams(context.dip(5), context.dip(5))
            params.setMargins(5, 5, 5, 0)
            imageView.layoutParams = params
            dotsContainer.addView(imageView)
            dotViews.add(imageView)
        }
        // Dot 0 matches position 1, where setShopRecommendInfo places the pager.
        updateDotImages(0)
    }

    private fun updateDotImages(index: Int) {
        for (view in dotViews) {
            // index must lie within dotViews; updatePosition keeps it in 0..dealers.size.
            if (view == dotViews[index])
                view.setImageResource(R.drawable.shop_dots_focused)
            else
                view.setImageResource(R.drawable.shop_dots_unfocused)
        }
    }

    /**
     * 更新数字指示
     * @param pos position of first item show in viewPager
     */
    private fun updatePosition(pos: Int) {
        // Copy pages report the number of the real page they mirror, so the counter runs
        // 1..dealers.size + 1. For 3 dealers, pos 5 shows 1 and selects dot 0.
        val changedPos = when (pos) {
            0 -> dealers.size + 1
            dealers.size + 2 -> 1
            else -> pos
        }
        currentPosView.text = changedPos.toString()
        //1..(size + 1) -> dot index 0..size
        updateDotImages((changedPos - 1) % (1 + dealers.size))
    }


    private fun startAutoScroll() {
        // Returns early if a handler exists, so repeated attach or data calls do not stack timers.
        if (handler != null) return
        autoScrollEnabled = true
        handler = Handler()
        handler?.postDelayed(autoScrollTask, 3000L)
    }

    private fun stopAutoScroll() {
        autoScrollEnabled = false
        // Removing the callbacks before dropping the handler ends the self-reposting task.
        handler?.removeCallbacks(autoScrollTask)
        handler = null
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Only flips the flag; the task keeps running but skips its steps while the window lacks
        // focus.
        autoScrollEnabled = hasWindowFocus
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the timer that detach stopped; it starts even when there are no dealers.
        startAutoScroll()
    }

    private val autoScrollTask = object : Runnable {
        override fun run() {
            if (autoScrollEnabled)
                // Smooth-scrolls to the next position. Reaching a copy page then triggers the idle
                // wrap jump.
                viewPager.setCurrentItem(viewPager.currentItem + 1)
            // Reposts itself each time, so the loop ends only when stopAutoScroll removes the
            // callbacks and nulls the handler.
            handler?.postDelayed(this, 3000L)
        }
    }

    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.iv_shop_avatar)
        val shopNameView: TextView = itemView.findViewById(R.id.tv_shop_name)
        val cityView: TextView = itemView.findViewById(R.id.tv_shop_city)
        val onSaleCountView: TextView = itemView.findViewById(R.id.tv_on_sale_count)
        val carPicsView: RecyclerView = itemView.findViewById(R.id.rv_shop_pic)
        val cityLayout: LinearLayout = itemView.findViewById(R.id.ll_city)
        val saleCarLayout: LinearLayout = itemView.findViewById(R.id.ll_car_sale)
    }

    private inner class InvestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val knowMoreView: TextView = itemView.findViewById(R.id.tv_know_more)
        val titleView: TextView = itemView.findViewById(com.peldevia.amoycar.R.id.tv_title)
        val subtitleView: TextView = itemView.findViewById(R.id.tv_sub_title)
    }

    /**
     * Each click passes the card's jump_url, or an empty string when that field is null.
     */
    interface ShopRecommendListener {
        fun onInvestClick(url: String)
        fun onDealerClick(url: String)
    }
}
