package com.peldevia.utillibrary.json

import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonUtilsTest {
    private val json = """{"name":"a","none":null,"n":"12","flag":"true","obj":{"x":1},"list":[{"x":2}]}"""

    @Test
    fun stringsAreNullWhenMissingNullOrUnreadable() {
        assertEquals("a", JsonUtils.getString(json, "name"))
        assertNull(JsonUtils.getString(json, "none"))
        assertNull(JsonUtils.getString(json, "missing"))
        assertNull(JsonUtils.getString("not json", "name"))
        assertEquals("", JsonUtils.optString(null, "name"))
        // objects come back as their JSON text, so they can be read again
        assertEquals(1, JsonUtils.getInt(JsonUtils.getString(json, "obj"), "x"))
    }

    @Test
    fun numbersReadNumericTextAndFallBackToTheirDefault() {
        assertEquals(12, JsonUtils.getInt(json, "n"))
        assertEquals(-1, JsonUtils.getInt(json, "name"))
        assertEquals(0, JsonUtils.getInt2(json, "missing"))
        assertEquals(7, JsonUtils.getInt(json, "missing", 7))
        assertNull(com.peldevia.utillibrary.JsonUtils.getInt(json, "missing"))
        assertEquals(12, com.peldevia.utillibrary.JsonUtils.getInt(json, "n"))
    }

    @Test
    fun booleansAcceptTrueTextAndDefaultTrueOnlyWhenAsked() {
        assertTrue(JsonUtils.getBoolean(json, "flag"))
        assertFalse(JsonUtils.getBoolean(json, "missing"))
        assertTrue(JsonUtils.getBooleanDefaultTrue(json, "missing"))
        assertFalse(JsonUtils.getBooleanDefaultTrue("""{"status":false}""", "status"))
    }

    data class X(val x: Int)

    @Test
    fun listsKeepTheirItemTypeAndBadTextGivesEmptyOrNull() {
        val list = JsonUtils.fromJsonList(JsonUtils.getString(json, "list"), object : TypeToken<List<X>>() {})
        assertEquals(listOf(X(2)), list)
        assertEquals(listOf(X(2)), JsonUtils.fromJsonToList(JsonUtils.getString(json, "list"), X::class.java))
        assertTrue(JsonUtils.fromJsonToList("oops", X::class.java).isEmpty())
        assertNull(JsonUtils.fromJson4("oops", X::class.java))
        assertEquals("", JsonUtils.toJson4(null))
        assertEquals(X(3), JsonUtils.toJson(X(3)).fromJson<X>())
    }
}
