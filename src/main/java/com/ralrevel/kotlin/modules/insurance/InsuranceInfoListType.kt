/*
 * A Gson type token that carries the generic List<InsuranceInfo> type so JSON arrays can be parsed
 * into typed lists.
 */
package com.ralrevel.kotlin.modules.insurance

import com.ralrevel.price.data.InsuranceInfo
import com.google.gson.reflect.TypeToken

class InsuranceInfoListType : TypeToken<List<InsuranceInfo>>()
