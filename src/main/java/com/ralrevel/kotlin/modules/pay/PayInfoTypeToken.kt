package com.ralrevel.kotlin.modules.pay

import com.ralrevel.price.data.PayInfo
import com.google.gson.reflect.TypeToken

/**
 * The subclass captures PayInfo as a runtime Type for Gson, so the type survives erasure.
 */
class PayInfoTypeToken : TypeToken<PayInfo>()
