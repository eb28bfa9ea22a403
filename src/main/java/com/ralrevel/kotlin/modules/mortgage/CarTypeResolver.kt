/*
 * Reads the car type config stored under a key in a response model. It refills a caller-supplied
 * list with every type and returns the parsed default type.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.data.CarType
import com.ralrevel.price.util.JsonUtil
import com.google.gson.Gson
import com.peldevia.retrofit.BaseModel

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList

private class CarTypeResolver(private val model: BaseModel) : (String, ArrayList<CarType>) -> CarType? {
    override fun invoke(key: String, allList: ArrayList<CarType>): CarType? {
        return resolveCarType(key,allList)
    }
    fun resolveCarType(key:String,allList:ArrayList<CarType>): CarType? {
        // If the key is missing, this returns null before allList is touched, so the list keeps
        // its old contents.
        val configs = JsonUtil.getString(model.data,key) ?: return null
        // 车辆类型
        val arrays = JsonUtil.getString(configs, "types")
        val listType = CarTypeListToken().type
        // 视情况取参数化类型的原始类型,否则使用规整后的类型
        val listRawType: Type = if (listType is ParameterizedType && TypeUtils.shouldUseRawType(listType)) listType.rawType else TypeUtils.normalizeType(listType)
        val types = Gson().fromJson<ArrayList<CarType>>(arrays, listRawType)
        // The list is cleared and refilled in place, so every holder of allList sees the new
        // types.
        allList.clear()
        allList.addAll(types)

        // 默认值
        val defBean = JsonUtil.getString(configs, "default")
        val itemType = CarTypeToken().type
        // CarType takes no type arguments, so its token is a plain class and this always takes the
        // normalizeType branch.
        val itemRawType: Type = if (itemType is ParameterizedType && TypeUtils.shouldUseRawType(itemType)) itemType.rawType else TypeUtils.normalizeType(itemType)
        val carType = Gson().fromJson<CarType>(defBean, itemRawType)
        return carType
    }
}
