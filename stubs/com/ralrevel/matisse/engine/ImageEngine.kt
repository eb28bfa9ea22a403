// Stand-in for the maker's image picker library (Matisse fork): how the picker loads its pictures.
package com.ralrevel.matisse.engine

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {
    fun loadThumbnail(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?)
    fun loadGifThumbnail(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?)
    fun loadImage(context: Context?, resizeX: Int, placeholder: Drawable?, imageView: ImageView?, uri: Uri?)
    fun loadGifImage(context: Context?, resizeX: Int, placeholder: Drawable?, imageView: ImageView?, uri: Uri?)
    fun supportAnimatedGif(): Boolean
}
