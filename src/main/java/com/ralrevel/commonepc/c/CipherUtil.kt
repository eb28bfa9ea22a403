/*
 * Encrypts strings with a fixed RSA public key or with AES in CBC mode, decrypts AES text, and
 * builds random strings of digits and letters. Every cipher result is Base64 text. The AES pair
 * shares one fixed IV from ivText, so decryptAes with a key string reverses encryptAes given
 * buildAesKey of that same string.
 */
package com.ralrevel.commonepc.c

import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.Random
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CipherUtil {

    const val keyText = "AES_KEY_16_BYTES"
    private const val publicKeyBase64 =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDV9Gb49sLY7T0xft7Yhz8ZzUvDTPqu8rGbna2+dd2iyYR2lnSlyzl9v7Cdw9l3GlpU3trNkoegGSPTD5a3vkah8qcQBYEgUjDwZ6RmTejUzbXRwlBkXVjtMEr33ONqMGMizooPvzGoctV9qtY/K8F1NbksDIhMgkeZgjTIVvRrlwIDAQAB"
    /**
     * Its UTF-8 bytes are the CBC IV, and AES requires an IV of exactly 16 bytes.
     */
    private const val ivText = "5efd3f6060e20330"

    /**
     * RSA加密
     */
    @Throws(
        InvalidKeyException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class,
        BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    fun encryptRsa(str: String): String {
        // The key is parsed again on every call from X.509 SubjectPublicKeyInfo bytes.
        val data = Base64.decode(publicKeyBase64, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(data)
        val factory = KeyFactory.getInstance("RSA")
        val publicKey = factory.generatePublic(keySpec)
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // PKCS#1 padding uses 11 bytes, so input longer than the modulus size minus 11 fails in
        // doFinal.
        val bytes = str.toByteArray()
        // Base64.DEFAULT wraps long output and ends it with a newline.
        return Base64.encodeToString(cipher.doFinal(bytes), Base64.DEFAULT)
    }

    /**
     * AES加密key
     */
    fun buildAesKey(key: String): SecretKey {
        // The UTF-8 bytes of key must number 16, 24 or 32, or cipher init throws
        // InvalidKeyException.
        return SecretKeySpec(key.toByteArray(), "AES")
    }

    /**
     * AES加密
     */
    @Throws(
        InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
        BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    fun encryptAes(str: String, key: Key): String {
        var cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val iv = ivText.toByteArray()
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        val bytes = str.toByteArray()
        return Base64.encodeToString(cipher.doFinal(bytes), Base64.DEFAULT)
    }

    /**
     * AES解密
     */
    fun decryptAes(str: String, key: String): String {
        var cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        var aesKey = SecretKeySpec(key.toByteArray(), "AES")
        val iv = ivText.toByteArray()
        cipher.init(Cipher.DECRYPT_MODE, aesKey, IvParameterSpec(iv))
        val bytes = str.toByteArray()
        // The input is Base64-decoded first, and a wrong key usually fails here with
        // BadPaddingException.
        return String(cipher.doFinal(Base64.decode(bytes, Base64.DEFAULT)))
    }

    /**
     * 生成随机字符串
     * @param length 字符串长度
     */
    fun randomString(length: Int): String {
        val random = Random()
        val builder = StringBuilder()
        var count = 0
        while (count < length) {
            // Draws codes 48 to 122, and skipping 58–64 and 91–96 leaves only digits and letters.
            // count grows only for an accepted character, so the result has exactly length
            // characters, or none for zero.
            val num = random.nextInt(75) + 48
            // 跳过数字与字母之间的符号
            if (58 <= num && num <= 64 || 91 <= num && num <= 96)
                continue
            builder.append(num.toChar())
            count++
        }
        return builder.toString()
    }
}
