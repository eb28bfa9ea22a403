/*
 * Holds prov_id, city_id, address, lng and lat as strings, each defaulting to empty.
 */
package com.ralrevel.kotlin.data

data class PostLocation( var prov_id:String = "",var city_id:String = "",
                         var address:String = "",var lng:String = "",var lat:String = "")
