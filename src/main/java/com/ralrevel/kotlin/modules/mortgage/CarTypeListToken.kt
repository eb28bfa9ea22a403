/*
 * Captures ArrayList<CarType> as a Type so Gson can parse a JSON array of car types.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.ralrevel.price.data.CarType
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class CarTypeListToken : TypeToken<ArrayList<CarType>>()
