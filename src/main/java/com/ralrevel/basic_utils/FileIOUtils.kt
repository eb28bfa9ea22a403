package com.ralrevel.basic_utils

import java.io.File

/** Whole-file text reads and writes in UTF-8. */
object FileIOUtils {
    /** The file's text, or "" when it can't be read. */
    fun readFile2String(path: String): String = try {
        File(path).readText()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /** Replaces the file's text; false when it can't be written. */
    fun writeText(path: String, text: String): Boolean = try {
        File(path).writeText(text)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
