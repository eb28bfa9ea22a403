/*
 * Subclassing TypeToken keeps the generic ArrayList<PriceInfo> type, which erasure would otherwise
 * lose, for Gson.
 */
package com.ralrevel.kotlin.modules.enquiry

import com.ralrevel.price.data.PriceInfo
import com.google.gson.reflect.TypeToken

class PriceInfoListTypeToken : TypeToken<ArrayList<PriceInfo>>()
