/*
 * Action mode callback that keeps an action mode from starting. On Android, returning false from
 * onCreateActionMode cancels the mode. The other hooks do nothing or report each item as
 * unhandled.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

class ActionModeNoOpCallback internal constructor() : ActionMode.Callback {
  override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
    return false
  }

  override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
    return false
  }

  override fun onDestroyActionMode(mode: ActionMode?) {
  }

  override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
    return false
  }
}
