/*
 * Holds one action sheet row: its text and an optional tap callback.
 */
package com.ralrevel.commonboot.widgets.action_sheet

data class SheetItem(val label: String, val f: (() -> Unit)?)
