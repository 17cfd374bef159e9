/*
 * Reacts to a permission change by walking every project session of the frontend app session and
 * adjusting its terminal tool window. If a no-access tab exists, it is closed once full terminal
 * access is granted; otherwise its empty text is refreshed. Without read access, each ordinary
 * terminal widget gets a warning panel with a link that asks for full access. All these panels
 * hang off one nested lifetime stored on the session, so terminating it removes them together.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.rd.util.userData
import com.intellij.terminal.JBTerminalWidget
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.thinclient.IntellijClientBundle
import com.jetbrains.thinclient.frontendAppSession
import com.jetbrains.thinclient.services.FrontendPermissionListener
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import com.jetbrains.thinclient.services.ThinClientPermissionInteractionManager
import java.awt.BorderLayout
import javax.swing.JPanel
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

/**
 * Lifetime of the warning panels shown in this session; null or terminated means none are
 * currently shown.
 */
internal var ClientProjectSession.disabledNotificationLt: LifetimeDefinition? by userData()

internal class ThinClientTerminalPermissionsListener : FrontendPermissionListener {
  override fun permissionsChanged() {
    for (session in frontendAppSession.projectSessions) {
      val manager = TerminalToolWindowManager.getInstance(session.project)
      val noAccessTab = manager.findNoAccessTab()
      if (noAccessTab != null) {
        if (ThinClientPermissionHost.getInstance().hasFullAccessToTerminal()) {
          manager.findNoAccessTab()?.closeAndHide()
        }else {
          (JBTerminalWidget.asJediTermWidget(noAccessTab.terminalWidget) as? NoAccessTab)?.updateEmptyText()
        }
      }

      if (!ThinClientPermissionHost.getInstance().hasReadAccessToTerminal()) {
        // An alive definition means the panels are already attached, so repeated permission events
        // do not stack duplicate warnings.
        if (session.disabledNotificationLt?.isAlive != true) {
          // No-access tabs are left out because they already explain the missing access
          // themselves.
          val widgets = manager.terminalWidgets.filter { JBTerminalWidget.asJediTermWidget(it) !is NoAccessTab }
          if (widgets.isNotEmpty()) {
            val lt = session.lifetime.createNested()
            val disposable = lt.createNestedDisposable()
            // Any earlier definition is terminated before being replaced, so only the new lifetime
            // is ever stored.
            session.disabledNotificationLt?.terminate()
            session.disabledNotificationLt = lt

            widgets.forEach {
              val terminalUpperPanel = BorderLayoutPanel()
              // Every widget receives the same disposable, so all notification holders are
              // released when lt ends.
              it.addNotification(terminalUpperPanel, disposable)
              showTerminalDisabledNotification(lt, terminalUpperPanel)
            }
          }
        }
      } else if (ThinClientPermissionHost.getInstance().hasReadAccessToTerminal()) {
        // Terminating runs the onTermination handlers registered below, which remove each warning
        // panel.
        session.disabledNotificationLt?.terminate()
      }
    }
  }

  private fun showTerminalDisabledNotification(lifetime: Lifetime, widget: JPanel) {
    val panel = MyDisabledNotification()
    panel.text = IntellijClientBundle.message("terminal.message.access.denied.label")
    panel.createActionLabel(IntellijClientBundle.message("presentation.permissions.full.access.tooltip")) {
      ThinClientPermissionInteractionManager.askForPermissions(PermissionsRequestLevel.FULL_ACCESS, "ToolwindowContent")
    }
    widget.add(panel, BorderLayout.SOUTH)
    // The panel lives only as long as the given lifetime; revalidate makes the container lay out
    // again once the panel is gone.
    lifetime.onTermination {
      widget.remove(panel)
      widget.revalidate()
    }
  }

  class MyDisabledNotification : EditorNotificationPanel(JBUI.CurrentTheme.Validator.warningBackgroundColor())
}
