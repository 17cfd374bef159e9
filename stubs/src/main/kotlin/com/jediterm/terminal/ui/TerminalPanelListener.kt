// Stand-in for the terminal emulator's panel listener: only the members this project calls.
package com.jediterm.terminal.ui

fun interface TerminalPanelListener {
  fun onTitleChanged(title: String)
}
