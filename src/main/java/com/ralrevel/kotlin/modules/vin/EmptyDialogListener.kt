/*
 * Dialog listener whose yes and no actions both do nothing when invoked.
 */
package com.ralrevel.kotlin.modules.vin

import com.ralrevel.price.util.UIUtil

internal class EmptyDialogListener : UIUtil.DialogLister {
    override fun DoNoAction() {}

    override fun DoYesAction() {}
}
