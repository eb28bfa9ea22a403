package com.ralrevel.kotlin.modules.vin.ocr.core

/** The text read from one frame; null when nothing was read. */
class OcrResult(val text: String?)
