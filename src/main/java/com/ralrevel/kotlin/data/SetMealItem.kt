/*
 * A set-meal item's name and count, Serializable for Java object serialization.
 */
package com.ralrevel.kotlin.data

import java.io.Serializable

data class SetMealItem(val count: Int = 0, val name: String = ""): Serializable
