package com.ralrevel.commonepc

import com.ralrevel.stubserver.HostRunner
import android.util.Base64
import com.ralrevel.commonepc.c.CipherUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class CipherUtilTest {

    @Test
    fun aesTextComesBackWithTheSameKey() {
        val sealed = CipherUtil.encryptAes("102_2022_1.5L", CipherUtil.buildAesKey(CipherUtil.keyText))
        assertNotEquals("102_2022_1.5L", sealed.trim())
        assertEquals("102_2022_1.5L", CipherUtil.decryptAes(sealed, CipherUtil.keyText))
    }

    @Test
    fun rsaGivesOneKeySizedBlockThatDiffersEachTime() {
        val first = CipherUtil.encryptRsa("LSVAX2187N2123456")
        assertEquals(128, Base64.decode(first, Base64.DEFAULT).size)
        assertNotEquals(first, CipherUtil.encryptRsa("LSVAX2187N2123456"))
    }

    @Test
    fun randomStringHasTheLengthAndOnlyLettersAndDigits() {
        val text = CipherUtil.randomString(64)
        assertEquals(64, text.length)
        assertTrue(text, text.all { it in '0'..'9' || it in 'A'..'Z' || it in 'a'..'z' })
    }
}
