/*
 * Gson type token for a list of PackageInfo, used when parsing coin packages.
 */
package com.ralrevel.kotlin.modules.pay

import com.ralrevel.price.data.PackageInfo
import com.google.gson.reflect.TypeToken

class PackageListTypeToken : TypeToken<List<PackageInfo>>() {

}
