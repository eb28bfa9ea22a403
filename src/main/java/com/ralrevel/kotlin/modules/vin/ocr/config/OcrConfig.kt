package com.ralrevel.kotlin.modules.vin.ocr.config

/**
 * Settings of the VIN recognition service; RECOGNIZE_CODE is the developer code passed with each
 * recognition, the same one the plate scanners send.
 */
object OcrConfig {
    const val RECOGNIZE_CODE = "YOUR_DEV_CODE"
}
