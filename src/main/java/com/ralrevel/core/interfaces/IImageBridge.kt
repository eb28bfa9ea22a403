/*
 * Contract for the component that performs loads described by an ImageLoader.
 */
package com.ralrevel.core.interfaces

import androidx.annotation.Keep
import com.ralrevel.core.bridge.IComponentBridge
import com.ralrevel.core.image.ImageLoader

@Keep
interface IImageBridge : IComponentBridge {

    fun load(loader: ImageLoader)
}
