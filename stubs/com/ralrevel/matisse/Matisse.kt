// Stand-in for the maker's image picker library (Matisse fork): builds the system picker's intent and reads the chosen paths back.
package com.ralrevel.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.ralrevel.matisse.engine.ImageEngine

class Matisse private constructor(private val context: Context?) {
    private var types: Set<MimeType> = MimeType.ofImage()
    private var max = 1
    var engine: ImageEngine? = null
        private set

    fun choose(types: Set<MimeType>) = apply { this.types = types }
    fun countable(countable: Boolean) = this
    fun maxSelectable(max: Int) = apply { this.max = max }
    fun imageEngine(engine: ImageEngine) = apply { this.engine = engine }
    fun thumbnailScale(scale: Float) = this

    /** The intent to start for a result; the result goes through [obtainPathResult]. */
    fun createIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT)
        .setType(if (types.size == 1) types.first().type else "image/*")
        .putExtra(Intent.EXTRA_MIME_TYPES, types.map { it.type }.toTypedArray())
        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1)
        .addCategory(Intent.CATEGORY_OPENABLE)

    companion object {
        @JvmStatic fun from(activity: Activity) = Matisse(activity)
        @JvmStatic fun from(fragment: Fragment) = Matisse(fragment.context)

        /** File paths of the picked items: one in data, or several in clipData. */
        @JvmStatic fun obtainPathResult(data: Intent?): List<String> {
            data ?: return emptyList()
            val uris = ArrayList<Uri>()
            val clip = data.clipData
            if (clip != null) for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            else data.data?.let { uris.add(it) }
            return uris.map { it.path ?: it.toString() }
        }
    }
}
