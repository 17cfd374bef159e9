// Stand-in for the terminal plug-in's widget interface: only the members this project calls.
package com.intellij.terminal.ui

import com.intellij.openapi.Disposable
import com.intellij.terminal.TerminalTitle
import javax.swing.JComponent

interface TerminalWidget : Disposable {
  val component: JComponent
  val terminalTitle: TerminalTitle
  fun addNotification(notificationComponent: JComponent, parentDisposable: Disposable)
}
