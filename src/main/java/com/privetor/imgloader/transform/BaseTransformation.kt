/*
 * Declares an abstract base extending BitmapTransformation, adding no members of its own.
 */
package com.privetor.imgloader.transform

import jp.wasabeef.glide.transformations.BitmapTransformation

abstract class BaseTransformation:BitmapTransformation()
