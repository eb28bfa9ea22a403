package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.ralrevel.price.R

class CarVideoPlayer : com.shuyu.gsyvideoplayer.h.e_2 {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.layout_car_video_player
    }

    override fun a(context: Context?) {
        super.a(context)
        com.shuyu.gsyvideoplayer.e.e_2.a(tv.danmaku.ijk.media.exo2.b_2::class.java)
        com.shuyu.gsyvideoplayer.g.f.a(0)
    }

    override fun a() {
        super.a()
        // The image is changed only when aF is an ImageView; other view types are left as they
        // are.
        if (aF is ImageView) {
            val view = aF as ImageView
            // Only bg 2 clears the image; 7 and every other value show the play icon.
            if (bg == 2) {
                view.setImageResource(android.R.color.transparent)
            } else if (bg == 7) {
                view.setImageResource(R.drawable.icon_video_play)
            } else {
                view.setImageResource(R.drawable.icon_video_play)
            }
        }
    }

    override fun b() {
        super.b()
        a(aQ, View.INVISIBLE)
    }
}
