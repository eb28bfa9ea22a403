/*
 * Shows a full-screen gallery of NetPic images passed in the "list" extra, starting at the "index"
 * extra. A horizontal thumbnail strip and a zoomable pager share selectedIndex. Tapping a
 * thumbnail moves the pager. The pager's page-change listener then updates selectedIndex, the
 * "n/total" counter and the title, and redraws the strip so the highlight follows the current
 * page.
 */
package com.ralrevel.kotlin.modules.car_model

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ralrevel.kotlin.listener.onPageSelectedListener
import com.ralrevel.kotlin.util.castTo
import com.ralrevel.kotlin.util.loadImageWithPlaceholder
import com.ralrevel.kotlin.util.loadImageWithPlaceholderAndCallback
import com.ralrevel.price.R
import com.peldevia.viewlibrary.HorizontalListView
import com.ralrevel.kotlin.component.MultiTouchViewPager
import com.ralrevel.price.data.VinModelResult.Model.NetPic
import com.ralrevel.price.modules.MVPActivity
import com.branerio.imui.input.ViewPagerAdapter
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import org.jetbrains.anko.sdk27.coroutines.onClick
import uk.co.senab.photoview.PhotoViewAttacher

class CarNetImageActivity:MVPActivity() {
    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return com.ralrevel.price.R.layout.activity_car_net_image
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.showRightButton()
        rootLayout.setBackgroundColor(Color.BLACK)
        val list = intent.getSerializableExtra("list") as List<NetPic>
        findViewById<HorizontalListView>(R.id.lv_thumbnail).adapter = PositionListViewAdapter<NetPic>(mContext)
            .setLayoutId(R.layout.car_image_thumb_item)
            .withData(list)
            .setConverter({ holder: ViewHelper, data: NetPic, position: Int ->
                fun bindThumb(holder: ViewHelper, pic: NetPic, position: Int) {
                    val iv = holder.findView(R.id.iv)  as ImageView
                    iv.loadImageWithPlaceholder(pic.url_thumb)
                    // tapping a thumbnail shows that picture in the pager
                    holder.itemView.onClick {
                        // This only moves the pager; the listener added below updates the counter,
                        // title and highlight.
                        findViewById<MultiTouchViewPager>(R.id.view_pager).currentItem = position
                    }
                    // Rows are recycled, so a row that is not selected must have its background
                    // reset to 0. Otherwise it would keep an old highlight.
                    if (position == selectedIndex){
                        iv.setBackgroundResource(R.drawable.car_img_select_bg)
                    }else{
                        iv.setBackgroundResource(0)
                    }
                }
                bindThumb(holder,data as NetPic, position)
            })
        findViewById<MultiTouchViewPager>(R.id.view_pager).adapter = ViewPagerAdapter<NetPic>(mContext)
            .list(list)
            .layoutId(R.layout.preview_imgaeview)
            .bindViewData(object : ViewPagerAdapter.ViewBind<NetPic> { override fun convert(view: View, data: NetPic, position: Int) {
                fun bindPreview(view: View, pic: NetPic, position: Int) {
                    val iv=view.findViewById<ImageView>(R.id.pre_img)
                    // The attacher adds pinch zoom to the ImageView. update() runs once the image
                    // has loaded, so zoom is recalculated for the new drawable.
                    val attacher = PhotoViewAttacher(iv)
                    iv.loadImageWithPlaceholderAndCallback(pic.url){
                        attacher.update()
                    }
                }
                bindPreview(view, data as NetPic,position)
            } })
        // The page listener is added after this first currentItem is set. For that reason the
        // counter and title for the opening page are set by hand here.
        selectedIndex = intent.getIntExtra("index", 0)
        findViewById<MultiTouchViewPager>(R.id.view_pager).currentItem = selectedIndex
        // The counter is 1-based: index 2 in a list of 5 shows "3/5".
        titleBar.setRightButtonText((selectedIndex + 1).toString() + "/" + list.size)
        setTitleText(list[selectedIndex].title)
        findViewById<MultiTouchViewPager>(R.id.view_pager)
            .addOnPageChangeListener(onPageSelectedListener { position ->
                selectedIndex = position
                titleBar.setRightButtonText((selectedIndex + 1).toString() + "/" + list.size)
                setTitleText(list[position].title)
                findViewById<HorizontalListView>(R.id.lv_thumbnail).setSelection(position)
                findViewById<HorizontalListView>(R.id.lv_thumbnail).adapter.castTo<PositionListViewAdapter<NetPic>>().notifyDataSetChanged()
            })
    }
    /**
     * State shared by both adapters. It is written at launch and on each page change, and read by
     * the thumbnail binder.
     */
    var selectedIndex=0
}
