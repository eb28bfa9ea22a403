/*
 * Binds a fixed list of videos to grid cells that show a thumbnail and an m:ss duration, and
 * reports taps to the listener. Cells use the stored thumbnail when there is one and otherwise
 * load the video path itself as the image, with the same placeholder for loading and error.
 */
package com.ralrevel.kotlin.modules.record_video.select_video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.data.VideoItem
import com.ralrevel.price.R

class SelectVideoAdapter(private val context: Context, private val videos: ArrayList<VideoItem>,
                         private val listener: OnVideoSelectListener) : RecyclerView.Adapter<SelectVideoAdapter.VideoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_video, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int = videos.size

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        if (videos[position].thumbNail.isNullOrEmpty()) {
            ImageLoaderProvider.getLoader().loadImage(context, videos[position].path,
                    R.drawable.image_replace, R.drawable.image_replace,
                    holder.thumbView)
        } else {
            ImageLoaderProvider.getLoader().loadImage(context, videos[position].thumbNail ?: "",
                    R.drawable.image_replace, R.drawable.image_replace,
                    holder.thumbView)
        }
        holder.durationView.text = formatDuration(videos[position].duration.toString())
        // The listener uses the position captured at bind time and passes an empty string when
        // thumbNail is null.
        holder.itemView.setOnClickListener {
            listener.onVideoSelected(videos[position].path, videos[position].thumbNail ?: "",
                    videos[position].duration)
        }
    }

    /**
     * Converts whole seconds to minutes plus a two-digit seconds part: 75 gives 1:15, 65 gives
     * 1:05 and 600 gives 10:00.
     */
    private fun formatDuration(durationText: String): String {
        if (durationText.isEmpty()) return ""
        val duration = Integer.parseInt(durationText)
        val min = duration / 60
        val sec = duration % 60
        val secStr = "0$sec"
        return "$min:${if (sec >= 10) sec else secStr}"
    }

    /**
     * Looks up the thumbnail and duration views once for each created cell.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbView: ImageView = itemView.findViewById(R.id.video_thumb)
        val durationView: TextView = itemView.findViewById(R.id.tv_thumb)
    }
}
