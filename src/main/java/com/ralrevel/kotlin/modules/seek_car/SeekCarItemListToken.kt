package com.ralrevel.kotlin.modules.seek_car

import com.ralrevel.kotlin.data.SeekCarItem
import com.google.gson.reflect.TypeToken

/**
 * 悬赏列表数据集合转换token
 */
class SeekCarItemListToken : TypeToken<ArrayList<SeekCarItem>>()
