package com.ralrevel.kotlin.modules.my.coupon

import com.ralrevel.kotlin.data.CouponItemInfo
import com.google.gson.reflect.TypeToken

/**
 * Captures List<CouponItemInfo> as a runtime Type, since erasure leaves only List.
 */
internal class CouponListTypeToken : TypeToken<List<CouponItemInfo>>()
