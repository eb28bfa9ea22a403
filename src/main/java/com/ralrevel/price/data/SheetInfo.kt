package com.ralrevel.price.data

/**
 * 估价单请求：车型、城市、上牌日期、里程与（type 为 1 时）车况，由 Gson 转为 JSON 提交
 */
class SheetInfo {
    var vin: String? = null
    var brand: String? = null
    var series: String? = null
    var model: String? = null
    var city: String? = null
    var prov: String? = null
    var reg_date: String? = null
    var mile: String? = null
    var type: String? = null
    var color: String? = null
    var transfer_times: String? = null
    var work_state: String? = null
    var interior: String? = null
    var surface: String? = null
    var make_date: String? = null
    var car_type: String? = null
}
