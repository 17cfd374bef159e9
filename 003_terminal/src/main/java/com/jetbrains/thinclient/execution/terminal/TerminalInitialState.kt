package com.jetbrains.thinclient.execution.terminal

import com.intellij.terminal.JBTerminalWidget

/** Shows the host's screen text of a session the terminal joins. */
fun setInitialState(widget: JBTerminalWidget, state: String) = widget.terminal.writeOutput(state)
