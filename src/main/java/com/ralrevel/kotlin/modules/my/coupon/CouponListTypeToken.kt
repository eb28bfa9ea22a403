/*
 * Subclassing TypeToken keeps List<CouponItemInfo> readable at runtime for Gson.
 */
package com.ralrevel.kotlin.modules.my.coupon

import com.ralrevel.kotlin.data.CouponItemInfo
import com.google.gson.reflect.TypeToken

class CouponListTypeToken : TypeToken<List<CouponItemInfo>>()
