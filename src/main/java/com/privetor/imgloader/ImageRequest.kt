/*
 * Copies a Builder's settings into a request and runs it through Glide, either showing the image
 * in an ImageView or fetching a File synchronously. Builder setters only record values. Each
 * terminal call on the Builder (loadInto, loadFile, pause, resume) creates a new ImageRequest from
 * the builder's current state, so a builder can be reused and later changes affect only later
 * calls. loadInto turns the flags into an ordered list of bitmap transformations plus
 * RequestOptions, then picks Glide's bitmap, GIF or default drawable pipeline from the type code.
 * Throughout, -1 marks an unset numeric option.
 */
package com.privetor.imgloader

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.privetor.imgloader.filter.Predicate
import com.privetor.imgloader.transform.CircleCornerTransformation
import com.privetor.imgloader.transform.RotateTransformation
import java.io.File
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * T is the result type handed to the listener. Each result is cast to T without a check, so the
 * builder's type code and T must agree, as ImageLoader2 pairs them.
 */
class ImageRequest<T : Any?> (
    var context: Context?,
    builder: Builder<T>
) {
    var model: Any = 0
    var centerCrop: Boolean = false
    /**
     * init always replaces this true default with the builder's value, and the builder's own
     * default is false.
     */
    var circleCrop: Boolean = true
    var grayscale: Boolean = false
    /**
     * Applied only when its integer part is above 0. For example, 0.5f truncates to 0, so no
     * rounding is added.
     */
    var cornerRadius: Float = -1f
    var degrees: Float = 0f
    /**
     * Any value other than -1, including 0, turns blur on in loadInto.
     */
    var blurRadius: Int = -1
    var placeholderId: Int = -1
    var errorId: Int = -1
    var placeholderDrawable: Drawable? = null
    var errorDrawable: Drawable? = null
    var crossFade: Boolean = false
    /**
     * bitmap, gif and file all come from one type int, so at most one of them is true.
     */
    var bitmap: Boolean = false
    var gif: Boolean = false
    var file: Boolean = false
    /**
     * width and height work as a pair: an override applies only when neither is -1.
     */
    var width: Int = -1
    var height: Int = -1
    /**
     * On failure, isAvailable() is called; on success, test() is called. The Boolean goes back to
     * Glide as the RequestListener result, and true tells Glide the event was handled, so Glide
     * does not update the target itself.
     */
    var listener: Predicate<T>? = null

    init {
        model = builder.model
        centerCrop = builder.centerCrop
        circleCrop = builder.circleCrop
        grayscale = builder.grayscale
        cornerRadius = builder.cornerRadius
        degrees = builder.degrees
        blurRadius = builder.blurRadius
        errorId = builder.errorId
        placeholderDrawable = builder.placeholderDrawable
        placeholderId = builder.placeholderId
        errorDrawable = builder.errorDrawable
        height = builder.height
        width = builder.width
        listener = builder.listener
        // Type codes map 2 to bitmap, 3 to gif and 4 to file. Code 1, or any other value, leaves
        // all three false.
        bitmap = builder.type == 2
        gif = builder.type == 3
        file = builder.type == 4
        // GIF requests cross-fade even if crossFade() was never called on the builder.
        crossFade = builder.crossFade || gif
    }

    @UiThread
    fun loadInto(imageView: ImageView) {
        // Entries are added in a fixed order: grayscale, rotation, corner, center crop, then the
        // circle/blur choice.
        val options: MutableList<Transformation<Bitmap>> = mutableListOf()
        if (grayscale) options.add(jp.wasabeef.glide.transformations.GrayscaleTransformation())
        if (degrees != 0f) options.add(RotateTransformation(degrees))
        // toInt truncates, so a radius of 8.9f gives RoundedCorners(8).
        if (cornerRadius.toInt() > 0) options.add(com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius.toInt()))
        // This adds a square crop (CropSquareTransformation), not Glide's own centerCrop option.
        if (centerCrop) options.add(jp.wasabeef.glide.transformations.CropSquareTransformation())
        // Circle and blur together become a single CircleCornerTransformation. For example,
        // circleCrop=true with blurRadius=10 adds CircleCornerTransformation(10) and no separate
        // BlurTransformation. Blur without circle uses BlurTransformation with a sampling of 1.
        if (circleCrop && blurRadius != -1)
            options.add(CircleCornerTransformation(blurRadius))
        else if (circleCrop) {
            options.add(CircleCrop())
        } else if (blurRadius != -1) options.add(BlurTransformation(blurRadius, 1))

        // MultiTransformation applies the entries in list order. When no transformation was
        // requested, plain RequestOptions are used instead.
        val re: RequestOptions = if (options.isNotEmpty()) RequestOptions.bitmapTransform(com.bumptech.glide.load.MultiTransformation(options)) else RequestOptions()
        if (errorId != -1) re.error(errorId)
        if (placeholderDrawable != null) re.placeholder(placeholderDrawable)
        if (placeholderId != -1) re.placeholder(placeholderId)
        if (errorDrawable != null) re.error(errorDrawable)
        val height1 = height
        // Both sizes must be set. For example, override(200, -1) leaves the size unchanged.
        if (height1 != -1) {
            val width1 = width
            if (width1 != -1) {
                re.override(width1, height1)
            }
        }
        // With a null context, nothing is loaded and no listener is called.
        context?.let {
            // Returns before Glide.with when the activity is finishing or destroyed. Glide rejects
            // loads for a destroyed activity.
            if (it is FragmentActivity) {
                if (it.isFinishing || it.isDestroyed) return
            }
            if (it is Activity) {
                if (it.isFinishing || it.isDestroyed) return
            }
            if (bitmap) {
                com.bumptech.glide.Glide.with(it)
                    .asBitmap()
                    .load(model)
                    .apply { if (crossFade) transition(BitmapTransitionOptions.withCrossFade()) }
                    .apply(re)
                    .listener(
                        object :
                            RequestListener<Bitmap> {
                            // With no listener, this returns false, so Glide goes on to show the
                            // error image.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                isFirstResource: Boolean
                            )= listener?.isAvailable() ?: false

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ):Boolean {
                                // The Bitmap is cast to T without a check before it reaches the
                                // listener.
                                return listener?.test(resource as T) ?: false
                            }
                        }
                    )
                    .into(imageView)
            } else if (gif) {
                com.bumptech.glide.Glide.with(it)
                    .asGif()
                    .load(model)
                    .apply { if (crossFade) transition(DrawableTransitionOptions.withCrossFade()) }
                    .apply(re)
                    .listener(
                        object :
                            RequestListener<GifDrawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<GifDrawable>?,
                                isFirstResource: Boolean
                            ) =listener?.isAvailable() ?: false

                            override fun onResourceReady(
                                resource: GifDrawable?,
                                model: Any?,
                                target: Target<GifDrawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            )=listener?.test(resource as T) ?: false

                        }
                    )
                    .into(imageView)
            } else {
                // This branch runs for type 1 and also for type 4, because loadInto does not check
                // file.
                com.bumptech.glide.Glide.with(it)
                    .load(model)
                    .apply { if (crossFade) transition(DrawableTransitionOptions.withCrossFade()) }
                    .apply(re)
                    .listener(
                        object :
                            RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ) = listener?.isAvailable() ?: false

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ) = listener?.test(resource as T) ?: false
                        }
                    )
                    .into(imageView)
            }
        }
    }

    /**
     * Returns null unless the type is file and the context is non-null. Otherwise get() blocks the
     * calling thread until Glide finishes. If the load fails, get() throws, as Future.get does,
     * and the listener has already been called.
     */
    fun loadFile() =
        if (file) context?.let {
            val width = width
            val height = height
            // If either size is unset, the file is fetched at its original size. Otherwise the
            // width and height are passed to submit.
            if (width == -1 || height == -1) {
                com.bumptech.glide.Glide.with(it)
                    .asFile()
                    .load(model)
                    .listener(
                        object :RequestListener<File> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean
                            ) = listener?.isAvailable() ?: false

                            override fun onResourceReady(
                                resource: File?,
                                model: Any?,
                                target: Target<File>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ) = listener?.test(resource as T) ?: false
                        }
                    )
                    .submit()
                    .get()
            } else {
                com.bumptech.glide.Glide.with(it)
                    .asFile()
                    .load(model)
                    .listener(object :
                        RequestListener<File> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean
                        ) =listener?.isAvailable() ?: false
                        override fun onResourceReady(
                            resource: File?,
                            model: Any?,
                            target: Target<File>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ) = listener?.test(resource as T) ?: false
                    })
                    .submit(width, height)
                    .get()
            }
        } else null

    // 暂停
    fun pause() {
        // pauseRequests acts on the RequestManager for this context, so it pauses every request of
        // that manager, not only this one.
        context?.let { com.bumptech.glide.Glide.with(it).pauseRequests() }

    }
    // 唤醒
    fun resume() {
        context?.let { com.bumptech.glide.Glide.with(it).resumeRequests() }
    }

    /**
     * 使用建造者模式
     */
    class Builder<T>(
        private val context: Context?,
        val type: Int = 1
    ) {
        /**
         * Builder fields are public vars with the same -1 and false defaults that ImageRequest
         * copies in its init.
         */
        var model: Any = 0
        var centerCrop: Boolean = false
        var circleCrop: Boolean = false
        var grayscale: Boolean = false
        var cornerRadius: Float = -1f
        var degrees: Float = 0f
        var blurRadius: Int = -1
        var errorId: Int = -1
        var placeholderId: Int = -1
        var placeholderDrawable: Drawable? = null
        var errorDrawable: Drawable? = null
        var crossFade: Boolean = false
        var width: Int = -1
        var height: Int = -1
        var listener: Predicate<T>? = null

        /**
         * 占位图
         */
        fun placeholderRes(placeholderId: Int): Builder<T> {
            // Placeholder and error images can each be given as a resource id and as a Drawable.
            // loadInto sets both kinds when both are present.
            this.placeholderId = placeholderId
            return this
        }
        /**
         * 错误图
         */
        fun error(error: Drawable): Builder<T> {
            this.errorDrawable =error
            return this
        }
        fun errorRes(errorId: Int): Builder<T> {
            this.errorId = errorId
            return this
        }

        fun placeholder(placeHolder: Drawable): Builder<T> {
            this.placeholderDrawable = placeHolder
            return this
        }

        /**
         * Passing -1 turns blur off again, and any other value turns it on.
         */
        fun blurRadius(blurRadius: Int): Builder<T> {
            this.blurRadius = blurRadius
            return this
        }
        /**
         * 设置圆角
         */
        fun cornerRadius(cornerRadius: Float): Builder<T> {
            this.cornerRadius = cornerRadius
            return this
        }
        //旋转角度
        fun rotate(degrees: Float): Builder<T> {
            this.degrees = degrees
            return this
        }

        //设置图片加载的url
        fun model(url: Any): Builder<T> {
            this.model = url
            return this
        }
        //图片是否为圆
        fun circleCrop(circleCrop:Boolean): Builder<T> {
            this.circleCrop = circleCrop
            return this
        }
        //图片设置为灰度
        fun grayscale(): Builder<T> {
            this.grayscale = true
            return this
        }
        //切图居中
        fun centerCrop(): Builder<T> {
            this.centerCrop = true
            return this
        }

        fun crossFade(): Builder<T> {
            this.crossFade = true
            return this
        }
        //调整大小
        fun override(width: Int, height: Int): Builder<T> {
            this.width = width
            this.height = height
            return this
        }

        //监听图片加载成功or失败
        fun listener(listener: Predicate<T>): Builder<T> {
            this.listener = listener
            return this
        }

        /**
         * Each call creates a new ImageRequest from the builder's current fields, so the same
         * builder can load into several views.
         */
        fun loadInto(imageView: ImageView) {
            ImageRequest<T>(context, this)
                .loadInto(imageView)
        }
        /**
         * Returns null for builders whose type is not 4 and when the context is null.
         */
        fun loadFile(): File? {
            return ImageRequest<T>(context, this)
                .loadFile()
        }

        //暂停
        fun pause() {
            // The request is created only to reach the context. Its model and options play no part
            // in pausing.
            ImageRequest<T>(context, this)
                .pause()
        }
        //唤醒
        fun resume() {
            // resumeRequests restarts the paused requests of the whole RequestManager for this
            // context.
            ImageRequest<T>(context, this)
                .resume()
        }
    }

}
