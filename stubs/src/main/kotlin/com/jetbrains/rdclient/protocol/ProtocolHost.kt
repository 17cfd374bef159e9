// Stand-in for the client's protocol host and dispatcher: only the members this project calls.
package com.jetbrains.rdclient.protocol

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.*
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.services.IdeBackend
import javax.swing.SwingUtilities

private val backendKey = Key.create<IdeBackend>("backend")

/** Called as the project opens, before its components are made. */
fun Project.attachProtocol(protocol: IProtocol) = putUserData(backendKey, IdeBackend(this, protocol))

val Project.hasProtocol get() = getUserData(backendKey) != null

val Project.protocolHost get() = getUserData(backendKey) ?: error("No protocol attached to $this")

class RdDispatcher(private val lifetime: Lifetime) : IScheduler {
  override fun queue(action: () -> Unit) = SwingUtilities.invokeLater { if (lifetime.isAlive) action() }
  override val isActive get() = SwingUtilities.isEventDispatchThread()
}
