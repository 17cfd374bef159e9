// Stand-in for the terminal emulator's model: only the members this project calls.
package com.jediterm.terminal.model

import com.jediterm.core.util.TermSize
import com.jediterm.terminal.RequestOrigin
import com.jediterm.terminal.TerminalDisplay
import com.jediterm.terminal.TtyConnector

class StyleState

class TerminalTextBuffer {
  private val sb = StringBuffer()
  val text get() = sb.toString()
  fun append(s: String) { sb.append(s) }
}

/** Prints the process output and keeps the size; size changes go to the connector. */
open class JediTerminal(display: TerminalDisplay?, private val textBuffer: TerminalTextBuffer?, initialStyleState: StyleState?) {
  @Volatile var terminalWidth = 80; private set
  @Volatile var terminalHeight = 24; private set
  @Volatile var ttyConnector: TtyConnector? = null

  open fun resize(newTermSize: TermSize, origin: RequestOrigin) {
    terminalWidth = newTermSize.columns
    terminalHeight = newTermSize.rows
    ttyConnector?.resize(newTermSize)
  }

  open fun deviceStatusReport(s: String?) {}
  open fun deviceAttributes(response: ByteArray?) {}
  fun writeOutput(text: String) { textBuffer?.append(text) }
}
