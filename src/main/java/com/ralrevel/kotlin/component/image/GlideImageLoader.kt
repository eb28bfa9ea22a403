/*
 * Implements ImageLoader by building requests on ImageLoader2, and by calling Glide directly to
 * clear caches and restart loads. Most methods first return silently when the context is an
 * Activity that is finishing or destroyed; other contexts always go ahead. Each path load passes
 * the model, then any of the placeholder, error, blur, crop or corner options, and ends with
 * loadInto on the view. Callback loads call onLoadStart before the request and pass one of the two
 * nested Predicate classes as the listener. The class has no fields, so calls share no state.
 */
package com.ralrevel.kotlin.component.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.privetor.imgloader.filter.Predicate
import com.ralrevel.price.ComstonedCamera.BitmapCompressor

/**
 * ImageLoaderProvider builds a new instance on every access, so nothing here may depend on state
 * kept between calls.
 */
class GlideImageLoader : ImageLoader {

    /**
     * 检查Activity是否可用
     */
    private fun isActivityUnavailable(activity: Activity?): Boolean {
        // Finishing counts as unavailable too, so a load started after finish() is dropped before
        // it reaches the view.
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    override fun load(context: Context, path: String, imageView: ImageView) {
        // Only Activity contexts are tested, so an Application or Service context skips the check.
        // On an unavailable Activity the method returns without touching imageView, and the view
        // keeps its current image.
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .loadInto(imageView)
    }

    override fun loadResource(context: Context, resId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }

        // Sets the drawable directly on the calling thread and bypasses ImageLoader2, so no crop
        // applies; like any ImageView change, this must run on the main thread.
        imageView.setImageResource(resId)
    }

    override fun loadAsBitmap(context: Context, path: String, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        // Same request as load with centerCrop added, and still built with asDrawable.
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .centerCrop()
            .loadInto(imageView)
    }

    override fun loadResourceAsBitmap(context: Context, resId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(resId)
            .centerCrop()
            .loadInto(imageView)
    }


    override fun loadWithPlaceholder(context: Context, path: String, blurRadius: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        // Only blurRadius is applied; no placeholder resource is set.
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .blurRadius(blurRadius)
            .loadInto(imageView)
    }

    override fun loadBasic(context: Context, path: String, value: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        // The value argument is never read, so this request matches load exactly.
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .loadInto(imageView)
    }

    override fun loadWithError(context: Context, path: String, errorId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .errorRes(errorId)
            .loadInto(imageView)
    }

    override fun loadWithSize(context: Context, path: String, placeholderId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        // Only a placeholder is set; no size goes into the request.
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .placeholderRes(placeholderId)
            .loadInto(imageView)
    }

    override fun loadWithSizeAndError(
        context: Context,
        path: String,
        errorId: Int,
        placeholderId: Int,
        imageView: ImageView
    ) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        // Sets both the placeholder and the error image; the parameters take errorId before
        // placeholderId.
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .placeholderRes(placeholderId)
            .errorRes(errorId)
            .loadInto(imageView)
    }

    override fun loadAsBitmapWithSizeAndError(
        context: Context,
        path: String,
        errorId: Int,
        placeholderId: Int,
        imageView: ImageView
    ) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .errorRes(errorId)
            .placeholderRes(placeholderId)
            .centerCrop()
            .loadInto(imageView)
    }

    override fun loadWithPlaceholderAndError(context: Context, path: String, blurRadius: Int, errorId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .errorRes(errorId)
            .blurRadius(blurRadius)
            .loadInto(imageView)
    }

    override fun loadWithSizePlaceholder(context: Context, path: String, blurRadius: Int, placeholderId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .placeholderRes(placeholderId)
            .blurRadius(blurRadius)
            .loadInto(imageView)
    }

    override fun loadWithOptions(
        context: Context,
        path: String,
        blurRadius: Int,
        errorId: Int,
        placeholderId: Int,
        imageView: ImageView
    ) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .errorRes(errorId)
            .placeholderRes(placeholderId)
            .blurRadius(blurRadius)
            .loadInto(imageView)
    }

    override fun loadWithErrorCenterCrop(context: Context, path: String, errorId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .errorRes(errorId)
            .centerCrop()
            .loadInto(imageView)
    }

    override fun loadWithPlaceholderCenterCrop(context: Context, path: String, placeholderId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .placeholderRes(placeholderId)
            .centerCrop()
            .loadInto(imageView)
    }

    override fun loadWithCallback(context: Context, path: String, imageView: ImageView, callback: LoadCallback) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        // Runs synchronously and only after the Activity check, so a dropped call never reports a
        // start. Its Boolean result is ignored and cannot stop the load.
        callback.onLoadStart()
        // Built with asBitmap, so the listener receives a Bitmap and BitmapCallbackWrapper reports
        // success through the callback.
        com.privetor.imgloader.ImageLoader2.asBitmap(context)
            .model(path)
            .listener(BitmapCallbackWrapper(callback))
            .loadInto(imageView)
    }

    override fun loadAsBitmapWithCallback(context: Context, path: String, imageView: ImageView, callback: LoadCallback) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        callback.onLoadStart()
        // Same as loadWithCallback plus centerCrop, with BitmapCallbackAdapter as the listener.
        com.privetor.imgloader.ImageLoader2.asBitmap(context)
            .model(path)
            .centerCrop()
            .listener(BitmapCallbackAdapter(callback))
            .loadInto(imageView)
    }

    override fun loadBitmap(activity: Activity?, bitmap: Bitmap, imageView: ImageView) {
        // Only a null Activity stops this call; a finishing or destroyed one is not checked here.
        activity ?: return
        // The bitmap goes through BitmapCompressor and the resulting bytes become the model, so
        // ImageLoader2 decodes them again instead of showing the given Bitmap object.
        val out = BitmapCompressor.compress(bitmap, 100)
        com.privetor.imgloader.ImageLoader2.asDrawable(activity)
            .model(out.toByteArray())
            .loadInto(imageView)
    }

    override fun pauseRequests(context: Context) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context).pause()
    }

    override fun clearCache(context: Context) {
        // Glide.get returns the process-wide singleton, so this clears caches shared by every
        // context, and no Activity check is made.
        val glide = com.bumptech.glide.Glide.get(context)
        // Glide clears memory on the main thread only and the disk off it.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            glide.clearMemory()
            // In this branch the method returns before the disk cache is empty.
            Thread { glide.clearDiskCache() }.start()
        } else {
            // Off the main thread the memory clear is posted and runs after this method returns,
            // while the disk clear below blocks the calling thread.
            android.os.Handler(android.os.Looper.getMainLooper()).post { glide.clearMemory() }
            glide.clearDiskCache()
        }
    }

    override fun cancelLoading(context: Context) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        // Glide.with throws for a destroyed Activity, and the guard above keeps that from
        // happening.
        val requests = com.bumptech.glide.Glide.with(context)
        requests.pauseAllRequests()
        requests.resumeRequests()
    }

    override fun resumeRequests(context: Context) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context).resume()
    }

    override fun loadCircle(context: Context, path: String, placeholderId: Int, errorId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .placeholderRes(placeholderId)
            .errorRes(errorId)
            .circleCrop(true)
            .loadInto(imageView)
    }

    override fun loadRound(context: Context, path: String, radius: Int, placeholderId: Int, errorId: Int, imageView: ImageView) {
        if ((context is Activity) && isActivityUnavailable(context)) {
            return
        }
        // The Int is widened to a Float with no unit conversion, so 8 goes in as 8.0f whatever the
        // screen density.
        com.privetor.imgloader.ImageLoader2.asDrawable(context)
            .model(path)
            .placeholderRes(placeholderId)
            .errorRes(errorId)
            .cornerRadius(radius.toFloat())
            .loadInto(imageView)
    }

    /**
     * Nested rather than inner, so it holds only the callback. isAvailable hands back
     * callback.isCancelled() unchanged, and test calls onLoadSuccess for each Bitmap it gets and
     * returns false.
     */
    class BitmapCallbackAdapter(private val callback: LoadCallback) : Predicate<Bitmap>() {
        override fun isAvailable(): Boolean {
            return callback.isCancelled()
        }

        override fun test(t: Bitmap): Boolean {
            callback.onLoadSuccess()
            return false
        }
    }

    /**
     * Same body as BitmapCallbackAdapter; loadWithCallback uses this one.
     */
    class BitmapCallbackWrapper(private val callback: LoadCallback) : Predicate<Bitmap>() {
        override fun isAvailable(): Boolean {
            return callback.isCancelled()
        }

        override fun test(t: Bitmap): Boolean {
            callback.onLoadSuccess()
            return false
        }
    }
}
