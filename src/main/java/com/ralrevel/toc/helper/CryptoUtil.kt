package com.ralrevel.toc.helper

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES for ids the server sends encrypted (uuid_en and the like): Base64 text, AES/ECB/PKCS5, the
 * key's UTF-8 bytes cut or zero-filled to 16.
 */
object CryptoUtil {
    @JvmStatic
    fun aesDecrypt(text: String?, key: String): String {
        if (text.isNullOrEmpty()) return ""
        return try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8).copyOf(16), "AES"))
            String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }
}
