/*
 * Declares callbacks for template, text, tag and image-list changes in the plate editor.
 */
package com.ralrevel.kotlin.modules.mix_plate

interface MixPlateCallback {
    fun onTemplateChanged(templateId: String, templateName: String)
    fun onTextSelected(text: String)
    fun onTagSelected(tag: String)
    fun onImagesChanged(images: List<String>?)
}
