/*
 * Supplies Gson with the full CheckVinModelDetail type through TypeToken's type property.
 */
package com.ralrevel.kotlin.modules.cars

import com.ralrevel.price.data.CheckVinModelDetail
import com.google.gson.reflect.TypeToken

class CheckVinModelDetailType : TypeToken<CheckVinModelDetail>()
