/*
 * Shows a post's pictures as a non-scrolling grid whose cell size is worked out from the screen
 * width. setImgs stores the list and calls refreshLayout. refreshLayout picks the column count,
 * works out the cell size into layoutWidth and layoutHeight, sets a grid layout manager, adds the
 * spacing decoration once and builds a fresh adapter. bindPositionData then gives every item that
 * shared size, loads the low-quality URL and passes clicks to onPicListener.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.PeerCircleItem
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.utillibrary.json.ScreenUtils2
import org.jetbrains.anko.dip


public class PeerCircleMultiImageView : RecyclerView {
    var innerAdapter: RPAdapter<PeerCircleItem.PicBean>? = null


    constructor(mContext: Context, attrs: AttributeSet?) : super(mContext, attrs){
        this.mContext = mContext
        // Starting cell size is a third of the screen width minus 30dp. refreshLayout replaces it.
        layoutWidth = ((ScreenUtils2.getScreenWidth(mContext) - context.dip(30)).toFloat() / 3.toFloat()).toDouble()
        layoutHeight = layoutWidth
        this.isNestedScrollingEnabled = false

    }

    fun refreshLayout() {
        // Column count: four pictures give a 2×2 grid, one picture gives a single cell, and any
        // other count gives three columns.
        val size = if ( imgItem.size == 4)
            2
        else if (imgItem.size == 1)
            1
        else
            3
        if (imgItem.size!=1) {
            // Takes away another 3dp per column for the decoration gaps but still divides by 3.
            // For example, a 1080px screen at density 3 with 3 columns gives (1080 − 117) / 3 =
            // 321px.
            layoutWidth = ((ScreenUtils2.getScreenWidth(mContext) - context.dip(size * 3 + 30)).toFloat() / 3.toFloat()).toDouble()
            layoutHeight = layoutWidth
        } else {
            this.resizeForPic(imgItem[0])
        }

        layoutManager = GridLayoutManager(mContext, size)
        // The flag stops a new spacing decoration from being added on every call to setImgs.
        if(!ownDecoration){
            addItemDecoration(ItemColorDecoration(context.dip(3)))
            ownDecoration = true
        }

        this.innerAdapter = RPAdapter<PeerCircleItem.PicBean>(mContext)
            .setLayoutId(R.layout.item_show_img_list)
            .withData(this.imgItem)
            .setConverter { h, b, i -> bindPositionData(h as Holder, b, i) }
        this.adapter = this.innerAdapter


    }

    private fun bindPositionData(holder: Holder, bean_: PeerCircleItem.PicBean, i: Int) {
        val flNineMedia = holder.getView<FrameLayout>(R.id.fl_parent)
        // Every cell reads the shared size fields, so it matches the most recent refreshLayout.
        flNineMedia.layoutParams.width = layoutWidth.toInt()
        flNineMedia.layoutParams.height = layoutHeight.toInt()
        val imageView = holder.getView<ImageView>(R.id.iv_img)
        // A single picture keeps the scale type set in the item layout.
        if (this@PeerCircleMultiImageView.imgItem.size > 1) imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        loadImage(
            imageView,
            bean_.low_quality_url
        )
        holder.itemView.setOnClickListener {
            if (onPicListener != null) {
                onPicListener!!.onPicClick(i, bean_)
            }
        }
    }

    var imgItem: List<PeerCircleItem.PicBean> = ArrayList()
    lateinit var mContext: Context
    var layoutWidth = 0.toDouble()
    var layoutHeight = 0.toDouble()


    fun resizeForPic(pic: PeerCircleItem.PicBean) {
        // Unit u is a third of the usable width. A 1600×900 picture (ratio 1.78) comes out 2u wide
        // and 1.125u tall. If both sides are zero the ratio is NaN, no branch matches, and the
        // cell stays u×u.
        val onShote =  ((ScreenUtils2.getScreenWidth(mContext) - context.dip(30)).toFloat() / 3.toFloat()).toDouble()
        val Whradio = pic.width.toDouble() / pic.height.toDouble()
        //scale width screen 1/3
        layoutWidth = onShote
        layoutHeight = onShote
        if (Whradio > 2) {
            layoutWidth = 2 * onShote
            layoutHeight = onShote
        } else if (Whradio > 1) {
            layoutWidth = 2 * onShote
            layoutHeight = 2 * onShote * (pic.height.toDouble() / pic.width.toDouble())
        } else if (Whradio > 0.5) {
            layoutHeight = 2 * onShote
            layoutWidth = 2 * onShote * (pic.width.toDouble() / pic.height.toDouble())
        } else if (Whradio > 0) {
            layoutWidth = onShote
            layoutHeight = 2 * onShote
        }
    }

    fun setImgs(imgItem: List<PeerCircleItem.PicBean>){
        this.imgItem = imgItem
        this.refreshLayout()
    }



    interface PicClickListener {
        fun onPicClick(position: Int, bean: PeerCircleItem.PicBean)
    }
    /**
     * Set once the spacing decoration has been added.
     */
    var ownDecoration = false

    var onPicListener: PicClickListener? = null
}
