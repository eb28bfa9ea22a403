/*
 * Supplies Gson with the full CarConfigCmpInfo type through TypeToken's type property.
 */
package com.ralrevel.kotlin.modules.cars

import com.ralrevel.price.data.CarConfigCmpInfo
import com.google.gson.reflect.TypeToken

class CarConfigCmpInfoType : TypeToken<CarConfigCmpInfo>()
