package com.ralrevel.kotlin.component.image

typealias ImageLoaderAdapter = ImageLoader
