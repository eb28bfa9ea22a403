/*
 * Seeds the stored city JSON from the bundled asset when nothing is stored, then loads the city
 * data, all on one background thread.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.price.util.AssetsUtil
import com.ralrevel.price.util.SharedUtil
import org.jetbrains.anko.doAsync

/**
 * Assets 城市信息加载
 */
class CityInfoTask : InitTask {
    override fun execute() {
        val app = DingjiaApplication.getInstance()
        doAsync {
            // Only an empty stored value triggers seeding, so city data already stored under this
            // key, such as a later selector download, is kept.
            if (isEmptyStr(SharedUtil.getString(app, CityHelp.cityJsonKey))) {
                val json = AssetsUtil.assets2String(app, "city_info.json")
                SharedUtil.putString(app, CityHelp.cityJsonKey, json)
            }
            CityHelp.loadCityData(app)
        }
    }
}
