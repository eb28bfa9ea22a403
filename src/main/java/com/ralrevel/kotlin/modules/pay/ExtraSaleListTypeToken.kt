/*
 * Gson type token for a list of ExtraSale, used when parsing coupon offers.
 */
package com.ralrevel.kotlin.modules.pay

import com.ralrevel.kotlin.data.ExtraSale
import com.google.gson.reflect.TypeToken

class ExtraSaleListTypeToken : TypeToken<List<ExtraSale>>() {

}
