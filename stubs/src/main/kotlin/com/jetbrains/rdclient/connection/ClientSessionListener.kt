// Stand-in for the client's session listener: only the members this project calls.
package com.jetbrains.rdclient.connection

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

/** Told (application listeners of this topic) when a project's session with the host is set up. */
interface ClientSessionListener {
  fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {}

  companion object {
    @JvmField val TOPIC = Topic(ClientSessionListener::class.java.name, ClientSessionListener::class.java)

    fun fireProjectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) =
      ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).projectSessionInitialized(lifetime, session)
  }
}
