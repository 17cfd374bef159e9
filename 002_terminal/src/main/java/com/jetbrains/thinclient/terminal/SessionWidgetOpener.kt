/*
 * Called for each terminal session along with its id, this opens a local shell widget for the
 * session, titled with the session's default title. Sessions whose id starts with this client's
 * own id are skipped.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdTerminalSession
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

// Opens a local widget for every terminal session not started by this client.
internal class SessionWidgetOpener(
  private val project: Project,
) : (Lifetime, String, RdTerminalSession) -> Unit {
  override fun invoke(lifetime: Lifetime, sessionId: String, session: RdTerminalSession) {
    // The check is a prefix match on the id string, so ids built from the local client id count as
    // this client's own sessions.
    if (sessionId.startsWith(ClientId.localId.value))
      return
    TerminalToolWindowManager.getInstance(project).createLocalShellWidget(
      "SessionId#$sessionId",
      session.title.value?.defaultTitle,
      true,
    )
  }
}
