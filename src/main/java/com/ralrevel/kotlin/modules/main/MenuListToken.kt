/*
 * Gson type token used to deserialize a `MyMenuListData` object from JSON.
 */
package com.ralrevel.kotlin.modules.main

import com.ralrevel.price.data.mine.MyMenuListData
import com.google.gson.reflect.TypeToken

class MenuListToken : TypeToken<MyMenuListData>()
