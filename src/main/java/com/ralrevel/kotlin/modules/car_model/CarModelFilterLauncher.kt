/*
 * Opens CarModelFilterActivity with the order id, VIN, model ids and IsFromDj flag as intent
 * extras, under fixed keys the activity must read.
 */
package com.ralrevel.kotlin.modules.car_model

import android.app.Activity
import android.content.Intent

fun startCarModelFilter(orderId:String,modelIds:String,vin:String,isFromDj:Boolean,activity:Activity){
    val intent = Intent(activity, CarModelFilterActivity::class.java)
    intent.putExtra("order_id", orderId)
    intent.putExtra("vin",vin)
    intent.putExtra("model_ids",modelIds)
    intent.putExtra("IsFromDj",isFromDj)
    activity.startActivity(intent)
}
