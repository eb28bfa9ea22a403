/*
 * Immutable holder of a name, phone and key; equality compares all three.
 */
package com.ralrevel.kotlin.modules.job_log

data class LocalContact(
        val name: String,
        val phone: String,
        val key: String
)
