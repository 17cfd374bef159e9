package com.jetbrains.thinclient.terminal

import com.intellij.terminal.JBTerminalWidget
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import org.jetbrains.plugins.terminal.ui.TerminalContainer

/**
 * Returns the container of the first widget whose JediTerm widget is a NoAccessTab, or null when
 * no such tab exists.
 */
fun TerminalToolWindowManager.findNoAccessTab(): TerminalContainer? {
  return terminalWidgets
    .find { JBTerminalWidget.asJediTermWidget(it) is NoAccessTab }
    ?.let { widget ->  getContainer(widget) }
}
