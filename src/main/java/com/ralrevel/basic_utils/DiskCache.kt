/*
 * Stores values as files in an obj_cache folder under the app cache directory, which is created on
 * first use. Serializable values go through Java object streams, while Parcelables, lists and maps
 * are flattened with Parcel.marshall and rebuilt with unmarshall. Each public method builds its
 * file name from its own method name plus the caller's key, so a put and get of the same kind
 * address one file. Saving null or empty bytes deletes the file. Reading a missing file yields the
 * default, an empty list or the given map unchanged.
 */
package com.ralrevel.basic_utils

import android.os.Parcel
import android.os.Parcelable
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object DiskCache {

    private val PREFIX_REGEX = Regex("^(get)|(put)")
    private const val CACHE_DIR_NAME = "obj_cache"

    @Suppress("IfThenToElvis")
    private val cacheDir: File by lazy {
        // Resolved on first access and then reused by every later call.
        ContextGetter.getAppContext().run {
            File(this.cacheDir, CACHE_DIR_NAME)
        }.apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    private fun saveBytes(key: String, bytes: ByteArray?): Boolean {
        val file = File(cacheDir, key)
        // Empty bytes are treated like null and remove the entry; delete's result is returned, so
        // removing an absent file reports false.
        return if (bytes == null || bytes.isEmpty()) {
            file.delete()
        } else {
            file.writeBytes(bytes)
            true
        }
    }

    private fun readBytes(key: String): ByteArray? {
        val file = File(cacheDir, key)
        return if (file.exists()) file.readBytes() else null
    }

    private fun Parcel.save(key: String): Boolean {
        val bytes = marshall()
        // The parcel is recycled right after marshalling, so callers must not use it after save.
        recycle()
        return saveBytes(key, bytes)
    }

    private fun read(key: String): Parcel? {
        readBytes(key)?.let { bytes ->
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            // Rewinds so reading starts at the first byte; the caller owns the returned parcel and
            // must recycle it.
            parcel.setDataPosition(0)
            return parcel
        }
        return null
    }

    // The file name is built from the calling method's name without its get/put prefix,
    // so a getter and its putter share the same file.
    private fun getFileKey(key: String): String {
        // Frame 0 is getFileKey itself, so frame 1 is the public method that called it; this holds
        // only while each public method calls getFileKey directly.
        val methodName = Exception().stackTrace[1].methodName
        val fieldKey = methodName.replaceFirst(PREFIX_REGEX, "")
        // For example, putParcelableList("orders") and getParcelableList("orders") both map to
        // ParcelableList_orders; the regex matches get only at the start but put anywhere, and
        // only the first match is removed.
        return "${fieldKey}_$key"
    }

    @JvmStatic
    fun clear() {
        // listFiles gives null if the folder cannot be listed, and then nothing is deleted.
        cacheDir.listFiles()?.forEach {
            it.delete()
        }
    }

    @JvmStatic
    fun putSerializable(key: String, serializable: Serializable?): Boolean {
        val fileKey = getFileKey(key)
        if (serializable == null) {
            return saveBytes(fileKey, null)
        }
        ByteArrayOutputStream().use { byteArrayOutputStream ->
            ObjectOutputStream(byteArrayOutputStream).apply {
                writeObject(serializable)
            }
            return saveBytes(fileKey, byteArrayOutputStream.toByteArray())
        }
    }

    @JvmStatic
    @JvmOverloads
    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable> getSerializable(key: String, default: T? = null): T? {
        val fileKey = getFileKey(key)
        readBytes(fileKey)?.let { bytes ->
            ObjectInputStream(ByteArrayInputStream(bytes)).apply {
                // A stored null object falls back to default.
                return (readObject() as? T ?: default)
            }
        }
        return default
    }

    @JvmStatic
    fun putParcelable(key: String, parcelable: Parcelable?): Boolean {
        val fileKey = getFileKey(key)
        if (parcelable == null) {
            return saveBytes(fileKey, null)
        }
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        return parcel.save(fileKey)
    }

    @JvmStatic
    @JvmOverloads
    fun <T : Parcelable> getParcelable(key: String, creator: Parcelable.Creator<T>, default: T? = null): T? {
        val fileKey = getFileKey(key)
        read(fileKey)?.let { parcel ->
            return (creator.createFromParcel(parcel) ?: default).also {
                parcel.recycle()
            }
        }
        return default
    }

    @JvmStatic
    fun putParcelableList(key: String, list: List<Parcelable>?): Boolean {
        val fileKey = getFileKey(key)
        val parcel = Parcel.obtain()
        // A null list is still written, so the file is kept rather than deleted, and reading it
        // back leaves the list empty.
        parcel.writeTypedList(list)
        return parcel.save(fileKey)
    }

    @JvmStatic
    fun <T> getParcelableList(key: String, creator: Parcelable.Creator<T>): MutableList<T> {
        val fileKey = getFileKey(key)
        val list = mutableListOf<T>()
        read(fileKey)?.let { parcel ->
            parcel.readTypedList(list, creator)
            parcel.recycle()
        }
        return list
    }

    @JvmStatic
    fun putParcelableMap(key: String, map: Map<String, Parcelable>?): Boolean {
        val fileKey = getFileKey(key)
        val parcel = Parcel.obtain()
        // writeMap records each Parcelable value with its class name, which is why reading back
        // needs a class loader.
        parcel.writeMap(map)
        return parcel.save(fileKey)
    }

    @JvmStatic
    fun <V : Parcelable> getParcelableMap(
        key: String,
        map: Map<String, V>,
        loader: ClassLoader?,
    ): Map<String, V> {
        val fileKey = getFileKey(key)
        read(fileKey)?.let { parcel ->
            parcel.readMap(map, loader)
            parcel.recycle()
        }
        return map
    }
}
