/*
 * When actions are configured, this replaces the registered "Terminal.NewTab" action with a
 * TerminalNewTabAction subclass. The subclass's update disables the action whenever
 * ThinClientPermissionHost reports no full terminal access. In that case it also decorates the
 * disabled icon and sets a tooltip for requesting full access. Once access is granted, update
 * clears the disabled icon and the custom tooltip again.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionButtonLook
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import org.jetbrains.plugins.terminal.action.TerminalNewTabAction

internal class ThinClientTerminalActionConfigurationCustomizer : ActionConfigurationCustomizer {

  companion object {
    val logger: Logger = logger<ThinClientTerminalActionConfigurationCustomizer>()
  }

  override fun customize(actionManager: ActionManager) {
    logger.trace("Patch action 'Terminal.NewTab'...")
    // The replacement is registered under the same id, so anything that looks up "Terminal.NewTab"
    // gets this subclass.
    actionManager.replaceAction("Terminal.NewTab", object : TerminalNewTabAction() {
      override fun update(e: AnActionEvent) {
        // The base update runs first so its presentation state is in place before the access check
        // overrides it. Without a project, that base state is kept unchanged.
        super.update(e)
        if(e.project == null) return

        if (!ThinClientPermissionHost.getInstance().hasFullAccessToTerminal()) {
          // If the presentation has no disabled icon, the system look's disabled version of the
          // Add icon is decorated instead.
          e.presentation.disabledIcon = ThinClientPermissionHost.decorateIcon(e.presentation.disabledIcon ?: ActionButtonLook.SYSTEM_LOOK.getDisabledIcon(AllIcons.General.Add))
          ThinClientPermissionHost.setRequestFullAccessTooltip(e.presentation, this, e.place)
          e.presentation.isEnabled = false
        }
        else {
          // This undoes what the denied branch set, so the normal icon and tooltip come back once
          // access is granted.
          e.presentation.disabledIcon = null
          e.presentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP, null)
        }
      }
    })
  }
}
