/*
 * Gives Gson the full generic type List<OfflineColor> for parsing a JSON array.
 */
package com.ralrevel.kotlin.modules.offline_check

import com.ralrevel.kotlin.data.OfflineColor
import com.google.gson.reflect.TypeToken

class ColorListToken : TypeToken<List<OfflineColor>>() {

}
