/*
 * Shows either a looping video with a thumbnail or a single static image, depending on the
 * has_video flag. newInstance packs the url, thumbnail, source and flag into the fragment
 * arguments. onCreate copies them into fields, and onCreateView reads those fields to choose which
 * view to show and fill. Video playback is deferred until the main thread first goes idle.
 */
package com.ralrevel.kotlin.component.loop_img_video

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ralrevel.kotlin.component.CarVideoPlayer
import com.ralrevel.kotlin.component.image.ImageLoaderAdapter
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.price.R
import com.branerio.qqresult.BundleValues

class LoopVideoImgFragment : Fragment() {
    private var url = ""
    private var thumbUrl = ""
    private var source = 0
    private lateinit var image: ImageView
    private lateinit var videoPlayer: CarVideoPlayer
    private var hasVideo = false

    companion object {
        /**
         * These argument keys must match the keys read back in onCreate, or the values fall back
         * to their defaults.
         */
        fun newInstance(url: String, thumb: String, src: Int, hasVideo: Boolean) = LoopVideoImgFragment().apply {
            arguments = Bundle().apply {
                BundleValues.put(this, "url", url)
                BundleValues.put(this, "thumb", thumb)
                BundleValues.put(this, "src", src)
                BundleValues.put(this, "has_video", hasVideo)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, the fields become empty strings, 0 and false, so the image branch
        // runs with an empty url.
        url = arguments?.getString("url", "") ?: ""
        thumbUrl = arguments?.getString("thumb", "") ?: ""
        source = arguments?.getInt("src", 0) ?: 0
        hasVideo = arguments?.getBoolean("has_video", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.layout_loop_video_img_big, null)
        image = root.findViewById(R.id.pre_img)
        videoPlayer = root.findViewById(R.id.video_widget)
        if (hasVideo) {
            image.visibility = View.GONE
            videoPlayer.visibility = View.VISIBLE
            videoPlayer.setUp(url, true, null)
            videoPlayer.setLooping(true)
            // The thumbnail goes into the player's own thumbImage child, so videoPlayer must
            // already be found before this call.
            loadThumb(thumbUrl)
            // 主线程空闲后再开始播放
            Looper.myQueue().addIdleHandler {
                videoPlayer.startPlay()
                // Returning false removes the idle handler after its first run, so startPlay is
                // called once per view creation.
                false
            }
        } else {
            image.visibility = View.VISIBLE
            videoPlayer.visibility = View.GONE
            val loader: ImageLoaderAdapter = ImageLoaderProvider.getLoader()
            // The same drawable is passed for both placeholder arguments, so one image stands in
            // while loading and on failure.
            loader.loadImage(activity!!, url, R.drawable.image_replace, R.drawable.image_replace, image)
        }
        return root
    }

    private fun loadThumb(url: String) {
        // This looks the view up inside the player, not in the fragment root.
        val imageView: ImageView = videoPlayer.findViewById(R.id.thumbImage)
        val loader: ImageLoaderAdapter = ImageLoaderProvider.getLoader()
        loader.loadImage(activity!!, url, R.drawable.image_replace, R.drawable.image_replace, imageView)
    }

    override fun onPause() {
        super.onPause()
    }
}
