package com.ralrevel.price.data

/** One saved car in "my collection": its listing text, price, badges and status. */
class CollectInfo {
    var carId: String = ""
    var carStatus: String? = null
    var certStatus: String? = null
    var title: String? = null
    var desc: String? = null
    var picUrl: String? = null
    var optimumImg: String? = null
    var isHasVideo: Boolean = false
    var priceDesc: String? = null
    var evalPrice: String? = null
    var sourceName: String? = null
    var updateTime: String? = null
    var createTime: String? = null
    var vpr: String = ""
}
