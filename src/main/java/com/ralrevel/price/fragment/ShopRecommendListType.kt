/*
 * Type token for a single ShopRecommendInfo, not a list, for Gson parsing.
 */
package com.ralrevel.price.fragment

import com.ralrevel.price.data.ShopRecommendInfo
import com.google.gson.reflect.TypeToken

class ShopRecommendListType : TypeToken<ShopRecommendInfo>(){

}
