/*
 * Shows the images passed in the "list" extra in a swipeable full-screen pager, where the user can
 * replace, mosaic, rotate or delete the current image and mark one as the first image. initData
 * reads the intent extras, attaches the adapter and installs a PageUpdater. Most edits change
 * imgList in place and then call notifyDataSetChanged; the adapter's override of that method calls
 * PageUpdater.refresh, which redraws the page counter and the first-image marker. firstIndex
 * follows the chosen image through deletions, and onBackPressed moves it to the head of the list
 * before returning the list with RESULT_OK.
 */
package com.ralrevel.kotlin.modules.cars

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.component.state.PathHolder
import com.ralrevel.kotlin.help.PhotoPicker
import com.ralrevel.kotlin.util._3m
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.EventTracker
import com.branerio.result.ActivityResultStarter
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_preview.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.sdk27.coroutines.onClick
import uk.co.senab.photoview.PhotoView

class PreviewActivity : MVPActivity() {
    /**
     * Filled in initData. getCount reads it, so the adapter must not be queried before initData
     * has run.
     */
    lateinit var imgList: ArrayList<ImgInfo>
    /**
     * Deletion is refused while imgList.size is at most this value; with 2 and two images left, no
     * image can be deleted.
     */
    var remainPicNum:Int = 0
    private var pageUpdater: PageUpdater? = null

    /**
     * Position in imgList of the image chosen as first. The list is only reordered in
     * onBackPressed.
     */
    public var firstIndex = 0
    /**
     * When false, page changes never toggle the set-first button or the tv_first marker, and
     * onBackPressed keeps the list order.
     */
    public var firstEnable = true


    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.apply {
            setRightButtonText("设为首图")
            setRightClickListener {
                EventTracker(mContext)
                        .putParam("来源", "发车-图片预览页")
                        .track("发车-设为首图")
                firstIndex = this@PreviewActivity.view_pager.currentItem
                this@PreviewActivity.tv_first.showView()
                hideRightButton()
            }
        }
        rootLayout.backgroundColor = Color.BLACK
    }


    /**
     * Each page gets a new PhotoView that loads url when it is non-empty, otherwise the local path
     * as a file URI. The view is registered with view_pager so getItemView can find it later.
     */
    val pagerAdapter: PagerAdapter = object : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return imgList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
            view_pager.removeItemView(position)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(this@PreviewActivity)
            val item = imgList.get(position)
            if (item.url.isNotEmptyStr()) {
                photoView.loadImage(item.url)
            } else {
                photoView.loadImage("file://${item.path}")
            }
            container.addView(photoView)
            view_pager.putItemView(photoView, position)
            return photoView
        }

        // refresh runs after super, so it reads the pager state after the data change.
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            pageUpdater?.refresh()
        }

        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
        // replaced, rotated or deleted images show up.
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preview
    }

    override fun initData() {
        imgList = intent.getParcelableArrayListExtra("list") ?: arrayListOf()
        // pageUpdater is still null at this point, so this call does no refresh.
        pagerAdapter.notifyDataSetChanged()
        firstEnable = intent.getBooleanExtra("firstEnable", true)
        remainPicNum = intent.getIntExtra("remainPicNum", 0)
        tv_mosaic.showOrGone(intent.getBooleanExtra("mosaicEnable", true))
        // Rotate and mosaic never show together: if rotation is enabled, mosaic is hidden whatever
        // mosaicEnable says.
        var rotateEnable = intent.getBooleanExtra("rotateEnable", false)
        tv_rotate.showOrGone(rotateEnable)
        if(rotateEnable){
            tv_mosaic.goneView()
        }

        view_pager.adapter = pagerAdapter
        // Repeats the onPageSelected logic but reads view_pager.currentItem, for use after data
        // changes.
        pageUpdater = object : PageUpdater {
            override fun refresh() {
                val currentItem = view_pager.currentItem
                setTitleText("${currentItem + 1}/${imgList.size}")
                if (!firstEnable) return
                if (currentItem == firstIndex) {
                    titleBar.hideRightButton()
                    tv_first.showView()
                } else {
                    titleBar.showRightButton()
                    tv_first.goneView()
                }
            }

        }
        // The page change listener is added only later, so the title and the first-image state are
        // set by hand just below. firstIndex is still 0 here, so the code compares with 0.
        view_pager.setCurrentItem(intent.getIntExtra("index", 0))
        setTitleText("${view_pager.currentItem + 1}/${imgList.size}")
        if(firstEnable){
            if (view_pager.currentItem != 0) {
                titleBar.showRightButton()
            } else {
                tv_first.showView()
            }
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                setTitleText("${position + 1}/${imgList.size}")
                if (!firstEnable) return
                if (position == firstIndex) {
                    titleBar.hideRightButton()
                    tv_first.showView()
                } else {
                    titleBar.showRightButton()
                    tv_first.goneView()
                }
            }

        })

        tv_replace.onClick {
            PhotoPicker.showLandscapePicker(rootLayout, this@PreviewActivity) {
                replaceCurrentPath(it)
            }
        }

        tv_mosaic.onClick {
            val item = imgList[view_pager.currentItem]
            ActivityResultStarter.with(this@PreviewActivity).request(Intent(this@PreviewActivity, MosaicActivity::class.java), "path" to (item.path.isNull()._3m(item.url, item.path)))
                    .compose(this@PreviewActivity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        // The path returned by MosaicActivity replaces the current image.
                        replaceCurrentPath(it.getStringExtra("path"))
                    }, {
                        it.printStackTrace()
                    })
        }
        tv_delete.onClick {
            // For example, with remainPicNum 1 and one image left, 1 < 2 and the delete is
            // refused.
            if(imgList.size < remainPicNum + 1){
                showToast("至少保留1张")
                return@onClick
            }

            val index = view_pager.currentItem
            val removeAt = imgList.removeAt(index)

            // 如果有替换前的原始路径，发出通知
            removeAt.orginalPath?.let {
                if(it.isNotBlank()){
                    EventBus.getDefault().post(PathHolder(it))
                }
            }

            if (firstEnable) {
                // If the deleted image was the chosen first image and not at 0, the choice falls
                // back to 0 and the set-first button shows again.
                if (index != 0 && index == firstIndex) {
                    firstIndex = 0
                    titleBar.showRightButton()
                }
                // Deleting an image before the chosen one shifts it left. For example, firstIndex
                // 3 with index 1 deleted gives 2.
                if (index < firstIndex) {
                    firstIndex -= 1
                }
            }

            // If the last image is deleted, the activity leaves through onBackPressed, which
            // returns the now empty list.
            if (imgList.size == 0) {
                onBackPressed()
                return@onClick
            }

            view_pager.adapter?.notifyDataSetChanged()
        }

        tv_rotate.setSingleClickListener {
            EventTracker(mContext)
                    .putParam("来源", "发车大图页")
                    .track("发车-旋转车辆图片")
            val imgPath = imgList[view_pager.currentItem]
            PhotoPicker.loadImage(this@PreviewActivity, imgPath.path.isNull()._3m(imgPath.url, imgPath.path)) {
                // An empty result leaves the image unchanged.
                if (it.isNullOrEmpty()) return@loadImage

                imgList[view_pager.currentItem].apply {
                    clear()
                    path=it
                }
                view_pager.adapter?.notifyDataSetChanged()
                // The page view registered by instantiateItem is redrawn.
                view_pager.getItemView(view_pager.currentItem).invalidate()
            }
        }
    }

    /**
     * Shared by replace and mosaic. The current entry is cleared, takes the new path, and the
     * pager rebuilds its pages.
     */
    private fun replaceCurrentPath(it: String) {
        val imgInfo = imgList[view_pager.currentItem]
        imgInfo.apply {
            clear()
            path = it
        }
        view_pager.adapter?.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        if (firstEnable && firstIndex != 0) {
            // Moves the chosen image to the head of the list. For example, [A,B,C,D] with
            // firstIndex 2 becomes [C,A,B,D].
            imgList.add(0, imgList.removeAt(firstIndex))
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("list", imgList))
        super.onBackPressed()
    }

    interface PageUpdater {
        fun refresh()
    }
}
