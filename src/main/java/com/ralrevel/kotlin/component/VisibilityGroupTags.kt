/*
 * Declares a log tag string that is visible only within this file.
 */
package com.ralrevel.kotlin.component

private const val TAG = "VisibilityGroup"
