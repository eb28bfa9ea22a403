/*
 * Callback for a picked business type, its id and model flag.
 */
package com.ralrevel.kotlin.modules.job_log

interface BusinessTypeSelectListener {
    fun onItemSelected(type: String, businessId: String, isNeedModel: Boolean)
}
