/*
 * A terminal widget for the host's private session that shows no terminal output: its component is
 * a borderless empty panel displaying the localized "terminal.session.private" message. Any panel
 * listener passed in is wrapped with getWithDisabledOnTitleChange before the superclass receives
 * it.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.util.ui.JBUI
import com.jediterm.terminal.ui.TerminalPanelListener
import com.jetbrains.thinclient.IntellijClientBundle
import java.awt.BorderLayout
import javax.swing.JComponent
import org.jetbrains.plugins.terminal.JBTerminalSystemSettingsProvider
import org.jetbrains.plugins.terminal.ShellTerminalWidget

class HostPrivateTerminalWidget(
    project: Project,
    settingsProvider: JBTerminalSystemSettingsProvider,
    parent: Disposable
) : ShellTerminalWidget(project, settingsProvider, parent) {

  /**
   * Each call builds a fresh panel, so nothing from the underlying shell session is ever rendered
   * here.
   */
  override fun getComponent(): JComponent {
    return JBPanelWithEmptyText(BorderLayout())
      .withEmptyText(IntellijClientBundle.message("terminal.session.private"))
      .withBorder(JBUI.Borders.empty())
  }

  override fun setTerminalPanelListener(terminalPanelListener: TerminalPanelListener?) {
    // A null listener stays null; only a non-null one is wrapped.
    super.setTerminalPanelListener(terminalPanelListener?.let { getWithDisabledOnTitleChange(it) })
  }
}
