/*
 * Gates the backend-delegated undo and redo actions on the focused component. The frontend update
 * passes only when the context component is a text component flagged to ignore the Swing undo
 * manager, and then it defers to the base class's own update check.
 */
package com.jetbrains.thinclient.undo

import com.intellij.ide.actions.UndoRedoAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.util.ui.UIUtil
import com.jetbrains.rdclient.actions.base.BackendDelegatingActionCustomization
import javax.swing.text.JTextComponent

sealed class ThinClientUndoRedoActionCustomization : BackendDelegatingActionCustomization() {

  // Only text components that bypass the Swing undo manager use the backend undo.
  private fun isBackendUndoAvailable(dataContext: DataContext): Boolean {
    // A null context component fails the is-check below, so the action is reported unavailable.
    val component = PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext)
    return component is JTextComponent && UIUtil.isClientPropertyTrue(
      component,
      UndoRedoAction.IGNORE_SWING_UNDO_MANAGER
    )
  }

  override fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String): Boolean {
    // Because of short-circuit evaluation, the base update is never called when the component
    // check fails, and false is returned without consulting it.
    return isBackendUndoAvailable(dataContext) && super.frontendUpdate(frontendActionId, dataContext, presentation, place)
  }
}
