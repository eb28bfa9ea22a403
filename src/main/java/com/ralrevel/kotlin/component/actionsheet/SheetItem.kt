/*
 * One action-sheet row: label text and an optional click action.
 */
package com.ralrevel.kotlin.component.actionsheet

data class SheetItem(val label: String, val f: (() -> Unit)?)
