// Stand-in for the terminal plug-in's new-tab action: only the members this project calls.
package org.jetbrains.plugins.terminal.action

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

/** Opens a new terminal tab; enabled with a project. */
open class TerminalNewTabAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    TerminalToolWindowManager.getInstance(e.project ?: return).createNewSession()
  }
}
