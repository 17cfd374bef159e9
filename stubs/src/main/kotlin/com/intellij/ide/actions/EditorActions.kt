// Stand-in for the platform's IDE actions: only the members this project calls.
package com.intellij.ide.actions

object ActivateToolWindowAction {
  @JvmStatic fun getActionIdForToolWindow(id: String) = "Activate${id.replace(" ", "")}ToolWindow"
}

object UndoRedoAction {
  const val IGNORE_SWING_UNDO_MANAGER = "IGNORE_SWING_UNDO_MANAGER"
}
