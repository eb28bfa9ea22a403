package com.ralrevel.commonepc

import com.ralrevel.stubserver.HostRunner
import android.widget.EditText
import com.ralrevel.commonepc.d.CardNumberWatcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(HostRunner::class)
class CardNumberWatcherTest {

    private fun field() = EditText(RuntimeEnvironment.getApplication()).apply { addTextChangedListener(CardNumberWatcher(this)) }

    @Test
    fun vinIsUpperCasedAndSpacedInFours() {
        val et = field()
        et.setText("lsvax2187n2123456")
        assertEquals("LSVA X218 7N21 23456", et.text.toString())
    }

    @Test
    fun typedCharactersKeepTheCursorAfterThem() {
        val et = field()
        "LSVAX".forEach { et.text.insert(et.selectionStart, it.toString()) }
        assertEquals("LSVA X", et.text.toString())
        assertEquals(6, et.selectionStart)
    }

    @Test
    fun pastedSpacesAreReplacedByTheFixedOnes() {
        val et = field()
        et.setText("LS VA X2 18")
        assertEquals("LSVA X218", et.text.toString())
    }
}
