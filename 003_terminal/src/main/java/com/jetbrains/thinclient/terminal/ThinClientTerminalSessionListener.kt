/*
 * When a client project session initializes, binds that project's terminal host to the terminal
 * model taken from the session's protocol model.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.getTerminalModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.connection.ClientSessionListener

internal class ThinClientTerminalSessionListener : ClientSessionListener {

  /**
   * The session supplies both the project used to look up the host and the protocol model that
   * holds the terminal model.
   */
  override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
    ThinClientTerminalHost.getInstance(session.project)
      .bindWithModel(session.getProtocolModel().getTerminalModel())
  }
}
