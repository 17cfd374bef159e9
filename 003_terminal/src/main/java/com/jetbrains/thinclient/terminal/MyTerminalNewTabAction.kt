package com.jetbrains.thinclient.terminal

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton.CUSTOM_HELP_TOOLTIP
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import com.jetbrains.thinclient.services.ThinClientPermissionInteractionManager
import org.jetbrains.plugins.terminal.action.TerminalNewTabAction

/**
 * Customized action 'New Terminal' for Thin Client.
 * Without full terminal access the presentation is decorated by the permission interaction manager.
 */
internal class MyTerminalNewTabAction : TerminalNewTabAction() {
  override fun update(e: AnActionEvent) {
    super.update(e)

    // Decoration is applied after the base update so it overrides whatever the terminal action
    // set.
    if (!ThinClientPermissionHost.getInstance().hasFullAccessToTerminal()) {
      ThinClientPermissionInteractionManager.decorateActionPresentation(e.presentation, e.place)
    } else {
      // Presentation objects can be reused across updates, so the decoration applied without full
      // access is cleared here once full access is granted.
      e.presentation.disabledIcon = null
      e.presentation.putClientProperty(CUSTOM_HELP_TOOLTIP, null)
    }
  }
}
