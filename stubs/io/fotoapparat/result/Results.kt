// Stand-in for Fotoapparat 2's results: a pending value delivered on the main thread; a photo taken is a blank frame.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import io.fotoapparat.parameter.Resolution
import java.io.File

class PendingResult<T>(private val value: T?) {
    fun <R> transform(transformer: (T) -> R?): PendingResult<R> = PendingResult(value?.let(transformer))

    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(value) }
    }
}

class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

/** No camera frame is ever captured: a picture taken, as a bitmap (of the size asked) or saved, is a blank frame. */
class PhotoResult {
    fun toBitmap(transformer: (Resolution) -> Resolution = { it }): PendingResult<BitmapPhoto> =
        PendingResult(transformer(Resolution(640, 480)).let { BitmapPhoto(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.RGB_565), 0) })

    fun saveToFile(file: File): PendingResult<Unit> {
        file.outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return PendingResult(Unit)
    }
}
