/*
 * Captures the List<SuitModule> type for Gson by subclassing TypeToken, despite erasure.
 */
package com.ralrevel.commonepc.epc

import com.ralrevel.commonepc.data.SuitModule
import com.google.gson.reflect.TypeToken

class SuitModuleListToken : TypeToken<List<SuitModule>>() {}
