package com.ralrevel.kotlin.modules.new_car_sale

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The price fields of the new-car price edit: at most two decimals, no leading zero, "." becomes "0.". */
@RunWith(HostRunner::class)
class DecimalInputWatcherTest {

    private lateinit var price: EditText

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        price = EditText(activity)
        price.addTextChangedListener(DecimalInputWatcher(price))
    }

    @Test
    fun cutsToTwoDecimals() {
        price.setText("12.345")
        assertEquals("12.34", price.text.toString())
        price.setText("12.3")
        assertEquals("12.3", price.text.toString())
    }

    @Test
    fun loneDotAndLeadingZero() {
        price.setText(".")
        assertEquals("0.", price.text.toString())
        price.setText("05")
        assertEquals("0", price.text.toString())
        price.setText("0.5")
        assertEquals("0.5", price.text.toString())
    }

    @Test
    fun placesCanBeChanged() {
        val mileage = EditText(price.context)
        mileage.addTextChangedListener(DecimalInputWatcher(mileage).setDecimalPlaces(1))
        mileage.setText("3.14")
        assertEquals("3.1", mileage.text.toString())
    }
}
