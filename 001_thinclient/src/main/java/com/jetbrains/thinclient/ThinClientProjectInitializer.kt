/*
 * Connects the thin client to a host and opens the host's project locally. connectAndOpenProject
 * stores the user name and starts an optional timer that terminates a shared cancellation
 * lifetime. It then runs the versioned, retrying connection on a pool thread, flattens the nested
 * future that comes back, and terminates the cancellation once that future settles. openProject
 * turns an established wire into an open project. It builds the protocol, attaches it and the
 * connection data to the project, ties the project's lifetime to the connection's, registers a
 * client project session and shows the project frame, and only then completes the waiting future.
 */
package com.jetbrains.thinclient

import com.intellij.ide.CliResult
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.impl.ProjectFrameHelper
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.platform.LobbyServerApi
import com.jetbrains.rd.platform.codeWithMe.users.LocalUserSettings
import com.jetbrains.rd.platform.protocol.SecureWireOverStreamTransport
import com.jetbrains.rd.platform.util.delayFuture
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdclient.protocol.RdDispatcher
import com.jetbrains.rdclient.protocol.attachProtocol
import java.net.URI
import java.time.Duration
import java.util.concurrent.CompletableFuture

object ThinClientProjectInitializer {
  private val logger = Logger.getInstance(ThinClientProjectInitializer::class.java)

  /**
   * Stored on the opened project under projectConnectionDataKey. joinResponse and the two
   * peer-to-peer endpoints may be null.
   */
  data class ConnectionData(val url: URI, val lobbyUrl: URI, val wsRelayAdditionalHttpHeaders: Map<String, String>, val sessionId: String,
    val hostBuildNumber: String, val joinResponse: LobbyServerApi.JoinResponse?, val clientPeer2PeerQuicEndpoint: String?, val hostPeer2PeerQuicEndpoint: String?)

  val projectConnectionDataKey: Key<ConnectionData> = Key.create("ThinClientConnectionData")

  fun connectAndOpenProject(
    url: URI, userName: String, timeout: Duration? = null, projectPath: String? = null,
    forceCurrentVersion: Boolean = false, downloadingAnotherClientIsAnError: Boolean = false,
  ): CompletableFuture<Pair<CliResult, Project?>> {
    LocalUserSettings.setUserName(userName)
    val cancellation = LifetimeDefinition()
    // When the timeout elapses, terminating cancellation aborts the attempt it was handed below.
    // In the tests, a 1 s timeout with no host listening ends with exit code 179.
    if (timeout != null) delayFuture(timeout, cancellation).thenRun { logger.warn("No project from $url after $timeout"); cancellation.terminate() }
    return CompletableFuture.supplyAsync {
      ThinClientConnectionHandler.connectToRemoteWithCorrectVersionAndRetries(url, projectPath, userName, cancellation,
        forceCurrentVersion, downloadingAnotherClientIsAnError) { logger.info("Lobby join answer: $it") }
    }.thenCompose { it }.whenComplete { result, _ ->
      logger.info("Connecting to $url ended: ${result?.first}")
      // Runs on success and on failure alike, so nothing bound to cancellation outlives the
      // attempt. result is null on failure, which is why the log line above uses a safe call.
      cancellation.terminate()
    }
  }

  fun openProject(
    dispatcher: RdDispatcher, wire: SecureWireOverStreamTransport, projectLifetimeDef: LifetimeDefinition,
    projectOpenedFuture: CompletableFuture<Project?>, projectPath: String?, connectionData: ConnectionData,
  ) {
    // The future already holds an answer, so a second open is skipped.
    if (projectOpenedFuture.isDone) return
    val protocol = Protocol("ThinClient", dispatcher, wire, projectLifetimeDef)
    // The name comes from the lobby's project name if there is one, then from the wire, and
    // otherwise from the URL's host.
    val name = connectionData.joinResponse?.hostProjectName ?: wire.hostProjectName ?: connectionData.url.host
    val project = ProjectManagerEx.getInstanceEx().openProject(name, projectPath) {
      it.attachProtocol(protocol)
      it.putUserData(projectConnectionDataKey, connectionData)
    }
    // Closing the project ends the connection lifetime, and with it the protocol that was built on
    // that lifetime.
    project.lifetime.onTermination { projectLifetimeDef.terminate() }
    // The session is registered under projectLifetimeDef, so it is removed from the app session
    // and disposed when the connection ends.
    ClientSessionListener.fireProjectSessionInitialized(projectLifetimeDef, frontendAppSession.addProjectSession(project, projectLifetimeDef))
    WelcomeFrame.hide()
    ProjectFrameHelper.showFrame(project, "ThinClientMainToolbar", "ThinClientDisconnect")
    logger.info("Opened project '$name' of ${connectionData.url}")
    // Completed last, so a waiting caller gets a project whose frame is already shown.
    projectOpenedFuture.complete(project)
  }
}
