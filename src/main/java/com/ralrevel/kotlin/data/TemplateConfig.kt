/*
 * Holds two lists of ConfigInfo, one for background colors and one for font colors.
 */
package com.ralrevel.kotlin.data

data class TemplateConfig(var bg_color_info: List<ConfigInfo>
                          , var font_color_info: List<ConfigInfo>) {
    /**
     * Gives the same text shape that a data class would generate on its own.
     */
    override fun toString(): String = "TemplateConfig(bg_color_info=$bg_color_info, font_color_info=$font_color_info)"
}
