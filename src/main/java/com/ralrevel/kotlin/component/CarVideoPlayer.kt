package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import com.ralrevel.price.R

class CarVideoPlayer : StandardGSYVideoPlayer {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.layout_car_video_player
    }

    override fun init(context: Context?) {
        super.init(context)
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        GSYVideoType.setShowType(0)
    }

    override fun updateStartImage() {
        super.updateStartImage()
        // The image is changed only when mStartButton is an ImageView; other view types are left as they
        // are.
        if (mStartButton is ImageView) {
            val view = mStartButton as ImageView
            // Only state 2 clears the image; 7 and every other value show the play icon.
            if (mCurrentState == 2) {
                view.setImageResource(android.R.color.transparent)
            } else if (mCurrentState == 7) {
                view.setImageResource(R.drawable.icon_video_play)
            } else {
                view.setImageResource(R.drawable.icon_video_play)
            }
        }
    }

    override fun changeUiToNormal() {
        super.changeUiToNormal()
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
    }
}
