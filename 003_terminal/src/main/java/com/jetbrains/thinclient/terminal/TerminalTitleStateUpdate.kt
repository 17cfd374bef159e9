/*
 * Applies an RdTerminalTitle to a TerminalTitle.State by copying its user-defined, application and
 * default titles into the state.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.terminal.TerminalTitle
import com.jetbrains.codeWithMe.model.RdTerminalTitle

internal class TerminalTitleStateUpdate(private val title: RdTerminalTitle) : (TerminalTitle.State) -> Unit {
  /**
   * Each of the three fields is overwritten with the source value as given.
   */
  override fun invoke(change: TerminalTitle.State) {
    change.userDefinedTitle = title.userDefinedTitle
    change.applicationTitle = title.applicationTitle
    change.defaultTitle = title.defaultTitle
  }
}
