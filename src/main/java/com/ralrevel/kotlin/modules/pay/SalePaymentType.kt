/*
 * Gives Gson the SalePayment type used by PaymentRepository's discount query.
 */
package com.ralrevel.kotlin.modules.pay

import com.ralrevel.kotlin.data.SalePayment
import com.google.gson.reflect.TypeToken

class SalePaymentType : TypeToken<SalePayment>()
