/*
 * Shows a terminal tab that runs no shell and displays only a text panel explaining why terminal
 * access is unavailable. The panel may also offer a link that asks the host for full access. The
 * text is built once on creation, and callers can rebuild it later, for example when following the
 * host.
 */
package com.jetbrains.thinclient.terminal

import com.jetbrains.thinclient.IntellijClientBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import com.jetbrains.thinclient.services.ThinClientPermissionInteractionManager
import java.awt.BorderLayout
import javax.swing.JComponent
import org.jetbrains.plugins.terminal.JBTerminalSystemSettingsProvider
import org.jetbrains.plugins.terminal.ShellTerminalWidget

class NoAccessTab(project: Project, settingsProvider: JBTerminalSystemSettingsProvider, parent: Disposable) :
  ShellTerminalWidget(project, settingsProvider, parent) {

  /**
   * This panel is returned as the widget's component, so it replaces the whole terminal UI.
   */
  private val panel = JBPanelWithEmptyText(BorderLayout()).withBorder(JBUI.Borders.empty())

  init {
    updateEmptyText()
  }

  override fun getComponent(): JComponent = panel

  /**
   * Clears the panel and rebuilds its text, so repeated calls never stack lines. Missing read
   * access takes priority over following. For example, with read access and isForFollowing true,
   * it shows the session-unavailable text and no link.
   */
  internal fun updateEmptyText(isForFollowing: Boolean = false) {
    panel.emptyText.clear()
    val (reason, shouldShowAskingAction) = when {
      !ThinClientPermissionHost.getInstance().hasReadAccessToTerminal() ->
        IntellijClientBundle.message("terminal.message.access.denied.label") to true
      isForFollowing -> IntellijClientBundle.message("terminal.session.unavailable") to false
      else -> IntellijClientBundle.message("terminal.creation.is.not.allowed.label") to true
    }
    panel.emptyText.appendLine(reason)
    if (shouldShowAskingAction) {
      panel.emptyText.appendLine(IntellijClientBundle.message("presentation.permissions.full.access.tooltip"),
                                 SimpleTextAttributes.LINK_ATTRIBUTES) {
        // The link asks for full access rather than read access, because either denial case needs
        // full access to open a terminal.
        ThinClientPermissionInteractionManager.askForPermissions(PermissionsRequestLevel.FULL_ACCESS, "ToolwindowContent")
      }
    }
  }

}
