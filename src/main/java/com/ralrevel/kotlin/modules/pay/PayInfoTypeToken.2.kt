package com.ralrevel.kotlin.modules.pay

import com.ralrevel.price.data.PayInfo
import com.google.gson.reflect.TypeToken

/**
 * This subclass captures PayInfo as a Gson type token, so the type survives erasure.
 */
class PayInfoTypeToken : TypeToken<PayInfo>()
