/*
 * Shows the images and an optional video for one record in a swipeable pager, with a strip of
 * thumbnail tabs kept in step with it. Intent extras supply the image list, the video URL and
 * thumbnail, the starting tab and a source type. The video, if any, is put in front of both the
 * page list and the thumbnail list, so tab i and page i always describe the same item. Selecting a
 * tab moves the pager, and swiping selects the matching tab. Scrolling the pager resumes or pauses
 * playback, and all videos are released when the screen is destroyed.
 */
package com.ralrevel.kotlin.component.loop_img_video

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.util.findPagerFragment
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.google.android.material.tabs.TabLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.layout_loop_video_img.*

class LoopVideoImgActivity : MVPActivity() {

    // True only when a video URL was passed; the video then sits at index 0 of both lists.
    private var hasVideo = false
    // Page sources; thumbList holds the matching tab images, filled in step so both lists have the
    // same size.
    val imageList = ArrayList<String>()
    val thumbList = ArrayList<String>()

    // Passed through unchanged to every page fragment.
    private var sourceType = 0

    override fun initViews(savedInstanceState: Bundle?) {

        titleBar.setTitle("车源视频和图片")

        // Starting page requested by the caller, replaced by 0 when there is a video.
        var tabIndex = intent.getIntExtra("tab_index", 0)

        val imgList = intent.getStringArrayListExtra("list")
        val videoUrl = intent.getStringExtra("video_url") ?: ""
        val thumb = intent.getStringExtra("video_thumb") ?: ""

        sourceType = intent.getIntExtra("src", 0)

        imgList?.let {
            imageList.addAll(it)
            thumbList.addAll(it)
        }

        // Example: list ["a","b"] and video_url "v" with no thumb give imageList ["v","a","b"] and
        // thumbList ["v?vframe/jpg/offset/1","a","b"].
        if (videoUrl.isNotEmpty()) {
            hasVideo = true
            imageList.add(0, videoUrl)

            if (thumb.isNotEmpty()) {
                thumbList.add(0, thumb)
            } else {
                // without a thumbnail, use a frame of the video itself
                val url = "${videoUrl}?vframe/jpg/offset/1"
                thumbList.add(0, url)
            }
        }

        // One tab per thumbnail, so tab positions match pager positions.
        thumbList.forEach {

            val tab = loop_tab_layout.newTab()

            val customView = LayoutInflater.from(this).inflate(R.layout.car_image_thumb_item, null)
            val iv = customView.findViewById<ImageView>(R.id.iv)
            ImageLoaderProvider.loader.loadImage(mContext, it, R.drawable.image_replace, R.drawable.image_replace, iv)
            tab.customView = customView

            loop_tab_layout.addTab(tab)
        }

        loop_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position ?: 0
                // Only the selected tab's badge is touched: tab 0 shows it when there is a video,
                // and any other selected tab hides its own.
                if (position == 0 && hasVideo) {
                    tab?.customView?.findViewById<ImageView>(R.id.iv_icon_video)?.showView()
                } else {
                    tab?.customView?.findViewById<ImageView>(R.id.iv_icon_video)?.goneView()
                }
                loop_vp.setCurrentItem(position)
            }
        })

        loop_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // While page 0 is the leftmost visible page the video is resumed; once the pager has
            // moved past it, playback is paused.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (position == 0) {
                    GSYVideoManager.onResume(false)
                } else {
                    GSYVideoManager.onPause()
                }
            }

            // Keeps the tab strip in step with swipes; selecting the tab goes through
            // onTabSelected, which sets the same pager item again.
            override fun onPageSelected(position: Int) {
                loop_tab_layout.setScrollPosition(position, 0f, true)
                val tab = loop_tab_layout.getTabAt(position)
                tab?.select()
            }
        })

        loop_vp.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                // Reuses a fragment the manager already holds for this position when
                // findPagerFragment finds one.
                val fragment = loop_vp.findPagerFragment(supportFragmentManager, position) as LoopVideoImgFragment?

                if (position == 0) {
                    // Only page 0 can carry the video flag.
                    return if (fragment != null) fragment else LoopVideoImgFragment.newInstance(imageList[position], thumbList[position], sourceType, hasVideo)
                } else {
                    // Every page after the first is created with the video flag false.
                    return if (fragment != null) fragment else LoopVideoImgFragment.newInstance(imageList[position], thumbList[position], sourceType, false)
                }
            }

            override fun getCount() = imageList.size
        }

        // Pages within 20 of the current one stay alive instead of being destroyed while swiping.
        loop_vp.offscreenPageLimit = 20

        // A video always opens first, whatever tab_index asked for.
        if (hasVideo) {
            tabIndex = 0
        }

        // With no pages there is nothing to select.
        if (imageList.isNotEmpty()) {
            // Tab selection and the badge on tab 0 are applied 200 ms later, while the pager moves
            // to the same index at once.
            loop_tab_layout.postDelayed({
                val tab = loop_tab_layout.getTabAt(tabIndex)
                tab?.select()
                if (hasVideo) {
                    loop_tab_layout.getTabAt(0)?.customView?.findViewById<ImageView>(R.id.iv_icon_video)?.showView()
                } else {
                    loop_tab_layout.getTabAt(0)?.customView?.findViewById<ImageView>(R.id.iv_icon_video)?.goneView()
                }
            }, 200)

            loop_vp.currentItem = tabIndex
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every video player held by GSYVideoManager once the screen is gone.
        GSYVideoManager.releaseAllVideos()
    }

    override fun getLayoutId() = R.layout.layout_loop_video_img

    override fun initData() {}
}
