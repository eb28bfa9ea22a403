/*
 * configureInputField sets this as the selection action-mode callback on each input. Returning
 * false from onCreateActionMode aborts the mode, so no select or copy menu appears, and the other
 * methods do nothing.
 */
package com.ralrevel.kotlin.modules.illegal

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

class EmptyActionModeCallback : ActionMode.Callback {
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false
    override fun onCreateActionMode(
        mode: ActionMode?,
        menu: Menu?
    ): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode?) = Unit
    override fun onPrepareActionMode(
        mode: ActionMode?,
        menu: Menu?
    ): Boolean = false
}
