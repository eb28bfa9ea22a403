/*
 * Pairs a store name with its URL.
 */
package com.ralrevel.kotlin.data

data class StoreSearchInfo(var storeName: String, var storeUrl: String) {

    /**
     * Returns only storeName, so storeUrl never appears in the text form.
     */
    override fun toString(): String =
            storeName

    companion object {
        /**
         * Key strings for the two fields plus an id key.
         */
        val ID = "_id"
        val STORE_NAME = "storeName"
        val STORE_URL = "storeUrl"
    }

}
