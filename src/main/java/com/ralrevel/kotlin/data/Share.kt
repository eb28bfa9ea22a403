/*
 * Holds the title, subtitle, content, icon and link to share, plus a type that defaults to 1.
 */
package com.ralrevel.kotlin.data

data class Share(var content: String = "",
                 var icon: String = "",
                 var subtitle: String = "",
                 var title: String = "",
                 var type: Int = 1,
                 var url: String = "")
