package com.ralrevel.crypt

import android.content.Context
import java.security.MessageDigest

/** Signs request texts: the sign is the lower-case hex MD5 of the text. */
object Crypt {
    @JvmStatic
    fun encryptText(context: Context, text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
