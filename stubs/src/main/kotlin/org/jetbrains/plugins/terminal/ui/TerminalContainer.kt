// Stand-in for the terminal plug-in's tab container: only the members this project calls.
package org.jetbrains.plugins.terminal.ui

import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.content.Content

/** A tab: its content and widget; closing it disposes the widget and its session. */
class TerminalContainer(val content: Content, val terminalWidget: TerminalWidget, private val close: () -> Unit) {
  fun closeAndHide() = close()
}
