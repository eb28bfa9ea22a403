/*
 * Groups hashing, Base64, AES and RSA helpers into nested singleton objects built on the JDK
 * security providers and Android's Base64. Hashes run through getDigest or a DigestInputStream and
 * end as lowercase hex via toHex. Cipher and signature results leave as Base64 text through
 * Base64Codec, and each decrypt or verify path decodes that Base64 before the cipher runs. Every
 * call obtains a fresh MessageDigest, Cipher, KeyFactory or Signature, so the objects share no
 * state. Strings become bytes as UTF-8 through Kotlin's toByteArray and are rebuilt with
 * String(bytes), also UTF-8.
 */
package com.ralrevel.basic_utils

import android.util.Base64
import java.io.File
import java.security.DigestInputStream
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**描述：加解密相关*/

object BasicCrypto {

    /** 将字节数组转换为小写十六进制字符串 */
    fun ByteArray.toHex(): String {
        val sb = StringBuilder()
        this.forEach {
            // Masking with 0xff maps a signed byte into 0..255, so byte -1 becomes "ff" rather
            // than "-1".
            val hex = Integer.toString(it.toInt() and 0xff, 16)
            // Pads single-digit values so each byte yields exactly two characters; 0x0a gives
            // "0a", and an empty array gives "".
            if (hex.length == 1) sb.append('0')
            sb.append(hex)
        }
        return sb.toString()
    }

    /** MD5 */
    object Md5Hasher {
        /**
         * Delegates to the outer getDigest, which hashes the whole array in one call.
         */
        private fun ByteArray.md5(): String = getDigest(this, "MD5")

        /** 读入文件后计算此文件的md5*/
        fun fileMd5(file: File): String? {
            // A missing path or a directory returns null instead of throwing.
            if (!file.exists() || file.isDirectory) return null
            val buffer = ByteArray(8192)
            val digest = MessageDigest.getInstance("MD5")
            val input = DigestInputStream(file.inputStream(), digest)
            // The loop only drives reading; DigestInputStream feeds every byte it reads into the
            // digest, so the body is empty, and read returns -1 at end of file.
            while (input.read(buffer) > 0) {
            }
            // digest() finalizes and resets the MessageDigest, giving the hash of every byte read.
            val result = input.messageDigest.digest()
            input.close()
            return result.toHex()
        }

        /**
         * Hashes the UTF-8 bytes of str; the result is always 32 hex characters.
         */
        fun stringMd5(str: String): String = str.toByteArray().md5()
    }

    /** SHA1 */
    object Sha1Hasher {

        fun stringSha1(str: String): String = str.toByteArray().sha1()

        private fun ByteArray.sha1(): String = getDigest(this, "SHA1")

        /** 读入文件后计算此文件的sha1*/
        fun fileSha1(file: File): String? {
            // Same steps as fileMd5 with SHA1; null again for a missing file or a directory.
            if (!file.exists() || file.isDirectory) return null
            val buffer = ByteArray(8192)
            val digest = MessageDigest.getInstance("SHA1")
            val input = DigestInputStream(file.inputStream(), digest)
            while (input.read(buffer) > 0) {
            }
            val result = input.messageDigest.digest()
            input.close()
            return result.toHex()
        }
    }

    /** Base64 编解码*/
    object Base64Codec {

        /**
         * DEFAULT output wraps long lines and ends with a newline; the decode methods here accept
         * that form.
         */
        @JvmStatic
        fun encode(input: ByteArray): ByteArray = Base64.encode(input, Base64.DEFAULT)

        @JvmStatic
        fun encodeString(str: String): String = Base64.encodeToString(str.toByteArray(), Base64.DEFAULT)

        @JvmStatic
        fun encodeToString(input: ByteArray): String = Base64.encodeToString(input, Base64.DEFAULT)

        @JvmStatic
        fun encodeStringToBytes(str: String): ByteArray = Base64.encode(str.toByteArray(), Base64.DEFAULT)

        @JvmStatic
        fun decode(input: ByteArray): ByteArray = Base64.decode(input, Base64.DEFAULT)

        /**
         * Decoded bytes are read back as UTF-8 text.
         */
        @JvmStatic
        fun decodeToString(str: String): String = String(Base64.decode(str, Base64.DEFAULT))

        @JvmStatic
        fun decodeBytesToString(input: ByteArray): String = String(Base64.decode(input, Base64.DEFAULT))

        @JvmStatic
        fun decodeToBytes(str: String): ByteArray = Base64.decode(str, Base64.DEFAULT)
    }

    /** AES 加解密 */
    object AesCipher {

        @JvmStatic
        fun aesEncrypt(str: String, key: String, iv: String): String {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // The key's UTF-8 bytes are used directly as the AES key, so their length must be 16,
            // 24 or 32 bytes or init throws.
            val secretKey = SecretKeySpec(key.toByteArray(), "AES")
            // CBC needs a 16-byte IV, so iv's UTF-8 bytes must be exactly that long.
            val ivect = iv.toByteArray()
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(ivect))
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input becomes one 16-byte
            // block, which encodes to 24 Base64 characters plus a line ending.
            val bytes = cipher.doFinal(str.toByteArray())
            return Base64Codec.encodeToString(bytes)
        }

        @JvmStatic
        fun aesDecrypt(base64: String, key: String, iv: String): String {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val secretKey = SecretKeySpec(key.toByteArray(), "AES")
            val ivect = iv.toByteArray()
            cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(ivect))
            // Input must come from aesEncrypt with the same key and IV; a final block that does
            // not unpad correctly makes doFinal throw.
            val resultBytes = cipher.doFinal(Base64Codec.decodeToBytes(base64))
            return String(resultBytes)
        }
    }

    /** RSA 加解密 */
    object RsaCipher {

        @JvmStatic
        fun generateKeyPair(keySize: Int): KeyPair? {
            val generator = KeyPairGenerator.getInstance("RSA")
            // keySize is passed on unchecked; the provider rejects sizes it does not support.
            generator.initialize(keySize)
            return generator.genKeyPair()
        }

        /** 将base64字符
         * 串转换为公钥对象
         */
        @JvmStatic
        fun parsePublicKey(base64: String): PublicKey {
            // Expects Base64 of an X.509 SubjectPublicKeyInfo encoding, the form
            // PublicKey.getEncoded returns for RSA.
            val keySpec = X509EncodedKeySpec(Base64Codec.decodeToBytes(base64))
            val keyFactory = KeyFactory.getInstance("RSA")
            return keyFactory.generatePublic(keySpec)
        }

        /** 将base64字符串转换为私钥对象
         */
        @JvmStatic
        fun parsePrivateKey(base64: String): PrivateKey {
            // Expects Base64 of a PKCS#8 encoding, matching PrivateKey.getEncoded.
            val keySpec = PKCS8EncodedKeySpec(Base64Codec.decodeToBytes(base64))
            val keyFactory = KeyFactory.getInstance("RSA")
            return keyFactory.generatePrivate(keySpec)
        }

        /** 公钥加密
         */
        @JvmStatic
        fun rsaEncrypt(str: String, publicKey: PublicKey): String {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            // With PKCS1 padding one call takes at most the key size in bytes minus 11: for a
            // 2048-bit key, 256 - 11 = 245 bytes. Longer input makes doFinal throw.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            return Base64Codec.encodeToString(cipher.doFinal(str.toByteArray()))
        }

        /** 私钥解密
         */
        @JvmStatic
        fun rsaDecrypt(base64: String, privateKey: PrivateKey): String {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            val bytes = cipher.doFinal(Base64Codec.decodeToBytes(base64))
            return String(bytes)
        }

        /**private encrypt*/
        @JvmStatic
        fun rsaEncryptWithPrivate(str: String, privateKey: PrivateKey): String {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            // Pairs with rsaDecryptWithPublic: text encrypted with the private key is recovered
            // only with the matching public key.
            cipher.init(Cipher.ENCRYPT_MODE, privateKey)
            return Base64Codec.encodeToString(cipher.doFinal(str.toByteArray()))
        }

        /**public decrypt*/
        @JvmStatic
        fun rsaDecryptWithPublic(base64: String, publicKey: PublicKey): String {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, publicKey)
            val bytes = cipher.doFinal(Base64Codec.decodeToBytes(base64))
            return String(bytes)
        }

        @JvmStatic
        fun sign(str: String, privateKey: PrivateKey): String {
            // Signs the SHA-1 digest of the UTF-8 bytes; verify must use the same algorithm and
            // identical text.
            val sig = Signature.getInstance("SHA1WithRSA")
            sig.initSign(privateKey)
            sig.update(str.toByteArray())
            return Base64Codec.encodeToString(sig.sign())
        }

        /** 验证签名 */
        @JvmStatic
        fun verify(str: String, sign: String, publicKey: PublicKey): Boolean {
            val sig = Signature.getInstance("SHA1WithRSA")
            sig.initVerify(publicKey)
            sig.update(str.toByteArray())
            // Returns false on a mismatched signature, while malformed Base64 makes the decode
            // throw instead.
            return sig.verify(Base64Codec.decodeToBytes(sign))
        }

    }

    /**
     * Serves both hashers for in-memory input; the algorithm name is looked up on each call, and
     * an unknown name throws.
     */
    fun getDigest(input: ByteArray, algorithm: String): String {
        MessageDigest.getInstance(algorithm).run {
            val bytes = digest(input)
            return bytes.toHex()
        }
    }

}
