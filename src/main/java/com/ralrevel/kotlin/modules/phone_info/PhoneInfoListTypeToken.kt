/*
 * Subclassing TypeToken keeps the List<PhoneInfo> type argument available at runtime for Gson.
 */
package com.ralrevel.kotlin.modules.phone_info

import com.ralrevel.price.data.PhoneInfo
import com.google.gson.reflect.TypeToken

class PhoneInfoListTypeToken : TypeToken<List<PhoneInfo>>()
