/*
 * Captures the List<ReplaceNum> type for Gson by subclassing TypeToken, despite erasure.
 */
package com.ralrevel.commonepc.epc

import com.ralrevel.commonepc.data.ReplaceNum
import com.google.gson.reflect.TypeToken

class ReplaceNumListToken : TypeToken<List<ReplaceNum>>() {}
