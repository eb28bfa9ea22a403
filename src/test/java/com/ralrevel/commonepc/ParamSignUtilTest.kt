package com.ralrevel.commonepc

import com.ralrevel.stubserver.HostRunner
import com.ralrevel.commonepc.c.ParamSignUtil
import com.ralrevel.core.ContextGetter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.security.MessageDigest

@RunWith(HostRunner::class)
class ParamSignUtilTest {

    @Before
    fun context() {
        Robolectric.setupContentProvider(ContextGetter::class.java)
    }

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun signCoversKeysSortedWithTheirValues() {
        val signed = ParamSignUtil.signParams(hashMapOf("oe" to "06A115561B", "brand_id" to "1", "model_id" to ""))
        assertEquals(md5("brand_id1model_idoe06A115561B"), signed["sign"])
        assertEquals("06A115561B", signed["oe"])
    }

    @Test
    fun signChangesWithAnyValueButNotWithInsertionOrder() {
        val a = ParamSignUtil.signParams(linkedMapOf("b" to "2", "a" to "1").let { HashMap(it) })["sign"]
        val b = ParamSignUtil.signParams(linkedMapOf("a" to "1", "b" to "2").let { HashMap(it) })["sign"]
        assertEquals(a, b)
        assertNotEquals(a, ParamSignUtil.signParams(hashMapOf("a" to "1", "b" to "3"))["sign"])
    }
}
