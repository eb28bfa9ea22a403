package com.ralrevel.kotlin.help

typealias LocationHelper = CityHelp

typealias MatisseImageEngine = ImageLoaderEngine

typealias ComstonedGlideEngine = ImageLoaderEngine

typealias UrlClickableSpan = UrlClickSpan
