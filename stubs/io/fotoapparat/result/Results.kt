// Stand-in for Fotoapparat 2's results: a pending value delivered on the main thread; a photo result with no picture.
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

/** No camera frame is ever captured: a bitmap result is empty, a saved picture is a blank frame. */
class PhotoResult {
    fun toBitmap(transformer: (Resolution) -> Resolution = { it }): PendingResult<BitmapPhoto> = PendingResult(null)

    fun saveToFile(file: File): PendingResult<Unit> {
        file.outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return PendingResult(Unit)
    }
}
