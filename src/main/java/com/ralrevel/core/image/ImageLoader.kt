/*
 * Holds a fixed set of image-loading options and a fluent Builder that gathers them. Each Builder
 * setter stores one value and returns the same Builder so calls chain, and build() copies every
 * field into a new ImageLoader once a target view is set. load() builds the loader and passes it
 * to the image bridge held by Che300Component, which does the actual loading; when that bridge is
 * null the call does nothing.
 */
package com.ralrevel.core.image

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import com.ralrevel.core.Che300Component
import com.ralrevel.core.interfaces.IImageBridge

/**
 * The constructor is private, so instances come from Builder.build(), and every value is read-only
 * once built.
 */
class ImageLoader private constructor(
        /**
         * 默认展示视图
         */
        val target: View,
        /**
         * 目标地址
         */
        val url: String?,
        /**
         * 占位图片资源
         */
        @DrawableRes val placeholder: Int,
        /**
         * 错误图片资源
         */
        @DrawableRes
        val error: Int,
        /**
         * 占位图片对象
         */
        val placeholderDrawable: Drawable?,
        /**
         * 错误图片对象
         */
        val errorDrawable: Drawable?,
        /**
         * 指定宽
         */
        val width: Int,
        /**
         * 指定高
         */
        val height: Int,
        /**
         * 是否圆形
         */
        val round: Boolean,
        /**
         * 圆角
         */
        val radius: Float,
        /**
         * 旋转角度
         */
        val degrees: Float,
        val success: (() -> Unit)?,
        val failed: (() -> Unit)?
) {

    /**
     * Its fields are public vars, so callers may set them directly as well as through the chained
     * setters; any field left unset keeps the default below.
     */
    class Builder {
        /**
         * Resource IDs default to 0 when unset, while the Drawable overloads fill separate fields,
         * so a resource and a Drawable may both be set and both are passed along.
         */
        @DrawableRes
        var placeholder: Int = 0
        @DrawableRes
        var error: Int = 0
        var placeholderDrawable: Drawable? = null
        var errorDrawable: Drawable? = null
        var degrees = 0f
        var target: View? = null
        var width: Int = 0
        var height: Int = 0
        var url: String? = null
        var failed: (() -> Unit)? = null
        var success: (() -> Unit)? = null
        var round: Boolean = false
        var radius: Float = 0f

        fun error(@DrawableRes error: Int): Builder {
            this.error = error
            return this
        }

        fun error(errorDrawable: Drawable): Builder {
            this.errorDrawable = errorDrawable
            return this
        }

        fun placeholder(@DrawableRes placeholder: Int): Builder {
            this.placeholder = placeholder
            return this
        }

        fun placeholder(placeholderDrawable: Drawable): Builder {
            this.placeholderDrawable = placeholderDrawable
            return this
        }

        fun width(@Px width: Int): Builder {
            this.width = width
            return this
        }

        fun height(@Px height: Int): Builder {
            this.height = height
            return this
        }

        /**
         * No setter switches this back off; only assigning the round field resets it.
         */
        fun round(): Builder {
            this.round = true
            return this
        }

        /**
         * The value is stored as given, with no unit conversion here.
         */
        fun radius(dp: Float): Builder {
            this.radius = dp
            return this
        }

        fun failed(failed: (() -> Unit)): Builder {
            this.failed = failed
            return this
        }

        fun success(success: (() -> Unit)): Builder {
            this.success = success
            return this
        }

        fun rotate(degrees: Float): Builder {
            this.degrees = degrees
            return this
        }

        fun url(url: String?): Builder {
            this.url = url
            return this
        }

        /**
         * Sets the view only; load() must still be called to start loading.
         */
        fun into(target: View): Builder {
            this.target = target
            return this
        }

        fun load() {
            val loader = build()
            Che300Component.imageBridge?.load(loader)
        }

        /**
         * Throws NullPointerException when into() was never called, so a target must be set before
         * build() or load().
         */
        fun build(): ImageLoader {
            if (target == null)
                throw NullPointerException("target should not null")

            // target is a mutable property, so it cannot be smart-cast after the check and is
            // unwrapped with !! instead.
            return ImageLoader(
                    target = target!!,
                    url = url,
                    placeholder = placeholder,
                    error = error,
                    placeholderDrawable = placeholderDrawable,
                    errorDrawable = errorDrawable,
                    width = width,
                    height = height,
                    round = round,
                    radius = radius,
                    degrees = degrees,
                    success = success,
                    failed = failed
            )
        }
    }
}
