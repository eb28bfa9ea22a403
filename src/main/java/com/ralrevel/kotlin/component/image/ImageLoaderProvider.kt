/*
 * Hands out loaders: every read of instance or loader, and every getLoader call, builds a new
 * GlideImageLoader, and both when branches do the same.
 */
package com.ralrevel.kotlin.component.image

@Deprecated("请使用ImgLoader加载图片", ReplaceWith("ImgLoader.with(context).url(url).into(iv)"))
object ImageLoaderProvider {
    val instance: ImageLoader get() = getLoader()
    val loader: ImageLoader @JvmName("loader") get() = getLoader()

    fun getLoader(): ImageLoader {
        return createLoader(LoaderType.GLIDE_IMPL)
    }

    private fun createLoader(loaderType: LoaderType): ImageLoader {
        return when(loaderType) {
            LoaderType.GLIDE_IMPL -> GlideImageLoader()
            else -> GlideImageLoader()
        }
    }
}
