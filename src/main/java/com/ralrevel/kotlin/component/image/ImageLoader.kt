/*
 * Declares the loading contract: abstract methods that an implementation supplies, plus default
 * overloads that only forward to them. Defaults that take a nullable path turn null into an empty
 * string with orEmpty, so implementations always get a non-null path. Some defaults also reorder
 * arguments before forwarding.
 */
package com.ralrevel.kotlin.component.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

interface ImageLoader {
    fun pauseRequests(context: Context)
    fun resumeRequests(context: Context)
    /** Drops the memory and disk caches, so a file rewritten under the same path loads anew. */
    fun clearCache(context: Context)
    /** Stops the context's loads in flight and starts them over from their source. */
    fun cancelLoading(context: Context)

    // 基础加载
    fun load(context: Context, path: String, imageView: ImageView)
    fun loadAsBitmap(context: Context, path: String, imageView: ImageView)
    fun loadResourceAsBitmap(context: Context, resId: Int, imageView: ImageView)
    fun loadResource(context: Context, resId: Int, imageView: ImageView)
    // 带回调的加载
    fun loadWithCallback(context: Context, path: String, imageView: ImageView, callback: LoadCallback)
    fun loadAsBitmapWithCallback(context: Context, path: String, imageView: ImageView, callback: LoadCallback)

    // 加载位图
    fun loadBitmap(activity: Activity?, bitmap: Bitmap, imageView: ImageView)

    // 各种加载选项
    fun loadWithPlaceholder(context: Context, path: String, blurRadius: Int, imageView: ImageView)
    /**
     * The interface gives value no meaning, and GlideImageLoader ignores it.
     */
    fun loadBasic(context: Context, path: String, value: Int, imageView: ImageView)
    fun loadWithError(context: Context, path: String, errorId: Int, imageView: ImageView)
    /**
     * The Int here is a placeholder resource id.
     */
    fun loadWithSize(context: Context, path: String, placeholderId: Int, imageView: ImageView)
    /**
     * errorId comes before placeholderId here; the five-argument loadImage below takes them in the
     * other order and swaps them when it forwards.
     */
    fun loadWithSizeAndError(context: Context, path: String, errorId: Int, placeholderId: Int, imageView: ImageView)
    fun loadAsBitmapWithSizeAndError(context: Context, path: String, errorId: Int, placeholderId: Int, imageView: ImageView)
    fun loadWithPlaceholderAndError(context: Context, path: String, blurRadius: Int, errorId: Int, imageView: ImageView)
    fun loadWithSizePlaceholder(context: Context, path: String, blurRadius: Int, placeholderId: Int, imageView: ImageView)
    fun loadWithOptions(context: Context, path: String, blurRadius: Int, errorId: Int, placeholderId: Int, imageView: ImageView)
    fun loadWithErrorCenterCrop(context: Context, path: String, errorId: Int, imageView: ImageView)
    fun loadWithPlaceholderCenterCrop(context: Context, path: String, placeholderId: Int, imageView: ImageView)

    fun loadCircle(context: Context, path: String, placeholderId: Int, errorId: Int, imageView: ImageView)
    fun loadRound(context: Context, path: String, radius: Int, placeholderId: Int, errorId: Int, imageView: ImageView)

    /**
     * The defaults below add no behavior, so overriding a target method changes every alias that
     * maps to it.
     */
    fun loadImage(context: Context, path: String, imageView: ImageView) = load(context, path, imageView)
    fun loadImage(context: Context, path: String, placeholderId: Int, imageView: ImageView) = loadWithSize(context, path, placeholderId, imageView)
    /**
     * Example: loadImage(ctx, null, R.drawable.a, R.drawable.b, iv) becomes
     * loadWithSizeAndError(ctx, "", R.drawable.b, R.drawable.a, iv).
     */
    fun loadImage(context: Context, path: String?, placeholderId: Int, errorId: Int, imageView: ImageView) =
        loadWithSizeAndError(context, path.orEmpty(), errorId, placeholderId, imageView)
    fun loadImageWithPlaceholder(context: Context, path: String?, placeholderId: Int, imageView: ImageView) =
        loadWithSize(context, path.orEmpty(), placeholderId, imageView)
    fun loadCircleImage(context: Context, path: String?, placeholderId: Int, errorId: Int, imageView: ImageView) =
        loadCircle(context, path.orEmpty(), placeholderId, errorId, imageView)
    /**
     * loadRoundImage and loadRoundedImage are identical; both forward straight to loadRound.
     */
    fun loadRoundImage(context: Context, path: String, radius: Int, placeholderId: Int, errorId: Int, imageView: ImageView) =
        loadRound(context, path, radius, placeholderId, errorId, imageView)
    fun loadRoundedImage(context: Context, path: String, radius: Int, placeholderId: Int, errorId: Int, imageView: ImageView) =
        loadRound(context, path, radius, placeholderId, errorId, imageView)
    /**
     * Keeps the nullable Activity, so a null reaches loadBitmap, which GlideImageLoader answers by
     * returning early.
     */
    fun showBitmap(activity: Activity?, bitmap: Bitmap, imageView: ImageView) = loadBitmap(activity, bitmap, imageView)
}
