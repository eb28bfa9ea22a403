/*
 * Captures CarType as a Type for Gson when the default car type is parsed.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.ralrevel.price.data.CarType
import com.google.gson.reflect.TypeToken

class CarTypeToken : TypeToken<CarType>()
