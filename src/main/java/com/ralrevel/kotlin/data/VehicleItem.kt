/*
 * Holds a vehicle entry's three ids and name, plus a mutable checked flag.
 */
package com.ralrevel.kotlin.data

data class VehicleItem(
     val fid: String,
     val sid: String,
     val tid: String,
     val name: String, // 名称
      var checked: Boolean = false
)
