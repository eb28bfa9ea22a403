package com.ralrevel.commonepc

import com.ralrevel.stubserver.HostRunner
import com.ralrevel.commonepc.data.BaseModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class BaseModelTest {

    @Test
    fun statusIsANumberOrABoolean() {
        assertTrue(BaseModel("""{"status":1,"data":{"a":1}}""").status)
        assertFalse(BaseModel("""{"status":0}""").status)
        assertTrue(BaseModel("""{"status":true}""").status)
        assertEquals("""{"a":1}""", BaseModel("""{"status":1,"data":{"a":1}}""").data)
    }

    @Test
    fun codesOf2000sAnd6000sMeanSuccessEvenAsText() {
        assertTrue(BaseModel("""{"status":0,"code":2001}""").status)
        assertTrue(BaseModel("""{"status":0,"code":"6100"}""").status)
        assertFalse(BaseModel("""{"status":0,"code":3000}""").status)
    }

    @Test
    fun messageFallsBackToErrorAndBrokenJsonFails() {
        assertEquals("VIN无效", BaseModel("""{"status":0,"error":"VIN无效"}""").msg)
        val broken = BaseModel("not json")
        assertFalse(broken.status)
        assertEquals(0, broken.code)
    }
}
