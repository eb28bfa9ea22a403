/*
 * Holds a configuration record: an optional banner with its picture, link, login flag and a nested
 * key, name and value triple, a license link, and whether VIN recognition is shown with its tip.
 */
package com.ralrevel.commonepc.data

/**
 * Nested objects default to fresh instances, so a record built without arguments has a non-null
 * banner and vin_recognize.
 */
data class EpcConfigInfo(
    val banner: Banner? = Banner(),
    val license_url: String? = "",
    val vin_recognize: VinRecognize? = VinRecognize()
) {
    data class Banner(
        val enabled: Boolean? = false,
        val key: String? = "",
        val need_login: Boolean? = false,
        val pic_url: String? = "",
        val tip: String? = "",
        val url: String? = "",
        val zhugeio: Zhugeio? = Zhugeio()
    ) {
        data class Zhugeio(
            val key: String? = "",
            val name: String? = "",
            val value: String? = ""
        )
    }

    data class VinRecognize(
        val is_show: Boolean? = false,
        val tip: String? = ""
    )
}
