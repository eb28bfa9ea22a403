/*
 * Copies the saved coordinates into DataLoader, using "0" for any coordinate never saved, and
 * passes longitude before latitude.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.price.data.DataLoader

/**
 * 地理位置
 */
class LocationInitTask : InitTask {
    override fun execute() {
        val app = DingjiaApplication.getInstance()
        val latitude = app.getSharedString("latitude") ?: "0"
        val longitude = app.getSharedString("longitude") ?: "0"
        DataLoader.setLocation(longitude, latitude)
    }
}
