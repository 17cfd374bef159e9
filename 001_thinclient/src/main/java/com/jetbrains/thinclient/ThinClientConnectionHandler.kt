/*
 * Connects the thin client to a remote host from a tcp, http or https URL and opens the remote
 * project over whichever secure wire connects first. The public entry point wraps a retry loop and
 * turns its final outcome into a CLI result. Each attempt may fetch session info from a lobby, may
 * hand off to a downloaded client when the host build differs, may find an external address via
 * STUN for peer-to-peer QUIC, and then builds candidate wires that race to connect. The winning
 * wire's scheduler drives project opening on the UI thread. Wires, transports and the opened
 * project all hang off one project lifetime per attempt, which is terminated when the attempt
 * fails or yields no project.
 */
package com.jetbrains.thinclient

import com.intellij.ide.CliResult
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.ConnectionDeclinedException
import com.jetbrains.rd.platform.LobbyServerApi
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.platform.codeWithMe.IncompatibleVersionsException
import com.jetbrains.rd.platform.codeWithMe.OpenedInAnotherClientException
import com.jetbrains.rd.platform.codeWithMe.ThinClientDownloadsManager
import com.jetbrains.rd.platform.codeWithMe.users.LocalUserSettings
import com.jetbrains.rd.platform.protocol.ConnectionState
import com.jetbrains.rd.platform.protocol.RetryingConnectStreamTransport
import com.jetbrains.rd.platform.protocol.SecureWireOverStreamTransport
import com.jetbrains.rd.platform.protocol.SocketStreamTransport
import com.jetbrains.rd.platform.protocol.StreamTransport
import com.jetbrains.rd.platform.protocol.WebSocketStreamTransport
import com.jetbrains.rd.platform.quic.DatagramSocketWrapper
import com.jetbrains.rd.platform.quic.QuicClientStreamTransport
import com.jetbrains.rd.platform.quic.Quiche
import com.jetbrains.rd.platform.quic.QuicheCommon
import com.jetbrains.rd.platform.quic.StunConnector
import com.jetbrains.rd.platform.util.ClientPlatformUtil
import com.jetbrains.rd.platform.util.SelfSignedCertificate
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.platform.util.delayFuture
import com.jetbrains.rd.platform.util.fragmentParameters
import com.jetbrains.rd.platform.util.sha3Fingerprint
import com.jetbrains.rd.platform.util.withFragment
import com.jetbrains.rd.util.LogLevel
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.protocol.RdDispatcher
import com.jetbrains.thinclient.ThinClientProjectInitializer.ConnectionData
import org.bouncycastle.asn1.x500.X500NameBuilder
import org.bouncycastle.asn1.x500.style.BCStyle
import java.net.InetSocketAddress
import java.net.URI
import java.nio.channels.ClosedChannelException
import java.nio.channels.SocketChannel
import java.security.cert.X509Certificate
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The logger is the only field, so every bit of per-connection state lives in the lifetimes and
 * futures built inside each call.
 */
object ThinClientConnectionHandler {
  private val logger = Logger.getInstance(ThinClientConnectionHandler::class.java)

  /**
   * Turns the wire's connection-state stream into a future that settles on the first terminal
   * state. CONNECTED succeeds; DECLINED, CLOSED and FAULTED fail with matching exceptions;
   * NOT_CONNECTED is ignored. Terminating waitLifetime cancels the future.
   */
  private fun waitForWireConnected(wire: SecureWireOverStreamTransport, waitLifetime: Lifetime): CompletableFuture<Unit> {
    val future = CompletableFuture<Unit>()

    logger.debug("Waiting for connection on wire $wire")

    waitLifetime.onTermination {
      future.cancel(false)
    }

    // The subscription lives on a nested lifetime that ends as soon as the future settles, whether
    // by state, failure or cancellation, so the callback stops listening after the first outcome.
    val innerLifetime = waitLifetime.createNested()
    future.handle { result, ex -> innerLifetime.terminate() }

    wire.connectionState.advise(innerLifetime.lifetime) { state ->
      logger.info("Wire $wire transitioned to state $state")
      when (state) {
        ConnectionState.NOT_CONNECTED -> {}
        ConnectionState.CONNECTED -> future.complete(Unit)
        ConnectionState.DECLINED -> future.completeExceptionally(ConnectionDeclinedException())
        ConnectionState.CLOSED -> future.completeExceptionally(ClosedChannelException())
        is ConnectionState.FAULTED -> future.completeExceptionally(state.throwable)
      }
    }

    return future
  }

  /**
   * Runs the retrying connection and maps its outcome to a CLI result paired with the opened
   * project. A null project with no exception reports a generic failure, and each known exception
   * type gets its own code and message. Any other error reuses the incompatible-version code with
   * the exception's own message. joinResponseConsumer is called on every attempt that reaches the
   * join step, with null for tcp URLs.
   */
  fun connectToRemoteWithCorrectVersionAndRetries(
    url: URI,
    projectPath: String?,
    userName: String,
    cancellationLifetime: Lifetime,
    forceCurrentVersion: Boolean = false,
    downloadingAnotherClientIsAnError: Boolean = false,
    joinResponseConsumer: (LobbyServerApi.JoinResponse?) -> Unit
  ): CompletableFuture<Pair<CliResult, Project?>> {

    return connectToRemoteWithRetries(url, projectPath, cancellationLifetime, forceCurrentVersion, downloadingAnotherClientIsAnError, joinResponseConsumer).handle { result, exception ->
      var ex = exception
      // Failures that pass through composed stages arrive wrapped in CompletionException, so one
      // level is unwrapped before matching by type.
      if (ex is CompletionException) ex = ex.cause
      when (ex) {
        null -> when (result) {
          null -> CliResult(177, "Failed to open remote project") to null
          else -> CliResult.OK to result
        }
        is CancellationException, is ProcessCanceledException -> CliResult(179, "Cancelled by user") to null
        is ConnectionDeclinedException -> CliResult(181, "Connection declined by host") to null
        is OpenedInAnotherClientException -> CliResult(180, "Launched in separate client") to null
        is IncompatibleVersionsException -> CliResult(178, "Incompatible version") to null
        else -> CliResult(178, ex.message) to null
      }
    }

  }

  /**
   * Repeats connectToRemoteOnce every two seconds until a project opens or a terminal error
   * occurs. Cancellation, a declined connection, a hand-off to another client and incompatible
   * versions are rethrown and end the loop. Any other failure retries, and so does a null project
   * with no error.
   */
  private fun connectToRemoteWithRetries(
    url: URI,
    projectPath: String?,
    cancellationLifetime: Lifetime,
    forceCurrentVersion: Boolean,
    downloadingAnotherClientIsAnError: Boolean,
    joinResponseConsumer: (LobbyServerApi.JoinResponse?) -> Unit
  ): CompletableFuture<Project?> {
    // Checked before every attempt, so terminating cancellationLifetime during a retry delay ends
    // the chain with a cancelled future.
    if (!cancellationLifetime.isAlive) {
      logger.debug("Connection attempt to $url cancelled")
      return CompletableFuture<Project?>().apply { cancel(false) }
    }

    // Every non-throwing branch of handle yields a future, so the result is a future of a future,
    // flattened by the final thenCompose. A throw inside handle fails the outer future with a
    // CompletionException, which the caller unwraps.
    return connectToRemoteOnce(url, projectPath, cancellationLifetime, forceCurrentVersion, downloadingAnotherClientIsAnError, joinResponseConsumer).handle { project, exception ->
      var ex = exception
      if (ex is CompletionException) ex = ex.cause
      when {
        project != null -> {
          logger.debug("Connection to $url successful, project opened")
          CompletableFuture.completedFuture(project)
        }
        ex is CancellationException || ex is ProcessCanceledException -> {
          logger.debug("Connection to $url cancelled, rethrowing")
          throw ex
        }
        ex is ConnectionDeclinedException -> {
          logger.debug("Connection to $url was declined, rethrowing")
          throw ex
        }
        ex is OpenedInAnotherClientException -> {
          logger.debug("Connection to $url was opened in a separate client, rethrowing")
          throw ex
        }
        ex is IncompatibleVersionsException -> {
          logger.debug("Connection to $url can't be established due to incompatible version, rethrowing")
          throw ex;
        }
        else -> {
          logger.warn("Connection attempt to $url was failed with '${ex?.message}'", ex)
          logger.debug("Retrying connection to $url in 2 seconds")
          delayFuture(Duration.ofSeconds(2), cancellationLifetime).thenCompose {
            connectToRemoteWithRetries(url, projectPath, cancellationLifetime, forceCurrentVersion, downloadingAnotherClientIsAnError, joinResponseConsumer)
          }
        }
      }
    }.thenCompose { it }
  }

  private fun connectToRemoteOnce(
    url: URI,
    projectPath: String?,
    cancellationLifetime: Lifetime,
    forceCurrentVersion: Boolean,
    downloadingAnotherClientIsAnError: Boolean,
    joinResponseConsumer: (LobbyServerApi.JoinResponse?) -> Unit
  ) : CompletableFuture<Project?> {
    // Terminated here when connecting fails or no project gets opened
    val projectLifetimeDef = LifetimeDefinition()

    try {
      // Sends the local build and platform so the lobby can report the host build number and the
      // features to enable.
      val sessionInfoRequest = LobbyServerApi.SessionInfoRequest(
          ApplicationInfo.getInstance().build.toString(),
          ClientPlatformUtil.currentPlatform()
      )

      // A tcp:// URL does not go through the lobby, so there is no session info for it
      val sessionInfo = when (url.scheme) {
        "tcp" -> null
        "http", "https" -> LobbyServerApi.sessionInfo(url, sessionInfoRequest).also {
          logger.info("Received sessionInfo from lobby: $it")
        }
        else -> error("Unsupported URL scheme '${url.scheme}': $url")
      }

      // Without features from the lobby only direct TCP is assumed
      val enabledFeatures = sessionInfo?.hostFeaturesToEnable ?: setOf(LobbyServerApi.CodeWithMeFeature.DirectTcp)

      // A download is considered only when lobby session info exists and the current version is
      // not forced. It depends on whether the host build number matches the local build.
      val wouldDownloadClient = if (!forceCurrentVersion && sessionInfo != null) !ThinClientDownloadsManager.versionsMatch(sessionInfo.hostBuildNumber, ApplicationInfo.getInstance().build.asString()) else false

      if (wouldDownloadClient && !downloadingAnotherClientIsAnError) {
        // If the client needs an update for the session to match the host, download and launch it
        val projectFuture = CompletableFuture<Project?>()
        logger.info("Versions mismatch (need ${sessionInfo!!.hostBuildNumber}, have ${ApplicationInfo.getInstance().build.asString()}), will download the client")
        val downloadManager = ThinClientDownloadsManager.getInstance()
        // If the download yields nothing, the connection is tried again with forceCurrentVersion
        // set to true, so no further download is attempted. Otherwise the downloaded client is
        // launched with this URL, and OpenedInAnotherClientException stops the retry loop.
        downloadManager.downloadClientAndJdk(sessionInfo).thenAccept { result ->
          if (result == null) {
            // If we could not download the client, continue trying the connect, but do not try to download the client again
            connectToRemoteOnce(url, projectPath, cancellationLifetime, true, false, joinResponseConsumer).also { connectFuture ->
              connectFuture.handle {  project, exception ->
                var ex = exception
                if (ex is CompletionException) ex = ex.cause
                if (ex != null) projectFuture.completeExceptionally(ex) else projectFuture.complete(project)
              }
            }
          } else {
            downloadManager.runIntelliJClientProcessFromDownload(url.toString(), result.first, result.second)
            projectFuture.completeExceptionally(OpenedInAnotherClientException())
          }
        }
        return projectFuture
      } else if (wouldDownloadClient && downloadingAnotherClientIsAnError) {
        // Another client must not be downloaded in this context
        logger.error("Version mismatch (need ${sessionInfo!!.hostBuildNumber}, have ${ApplicationInfo.getInstance().build.asString()}). Downloading another version of thin client in this context would be an error; not downloading")
      }

      // Peer-to-peer is used only when the host enables Peer2PeerQuic and the Quiche library
      // reports itself available.
      val p2pEnabled = enabledFeatures.contains(LobbyServerApi.CodeWithMeFeature.Peer2PeerQuic) && Quiche.isAvailable

      // The datagram socket and the STUN upkeep live on a nested lifetime, so they can be released
      // without ending the project lifetime.
      val p2pLifetimeDef = projectLifetimeDef.createNested()

      var clientPeer2PeerQuicEndpoint: String? = null
      var datagramSocketWrapper: DatagramSocketWrapper? = null
      if (p2pEnabled) {
        datagramSocketWrapper = DatagramSocketWrapper(p2pLifetimeDef)

        val ourExternalAddressFuture =
          StunConnector.maintainStunServerConnection(p2pLifetimeDef, datagramSocketWrapper)

        val stunStartTime = System.currentTimeMillis()
        // The STUN result is awaited for at most 500 ms. On timeout no client QUIC endpoint is
        // advertised, and the join goes ahead without peer-to-peer. Other failures from get
        // propagate to the outer catch.
        val ourExternalAddress = try {
          ourExternalAddressFuture.get(500, TimeUnit.MILLISECONDS)
        }
        catch (t: TimeoutException) {
          null
        }
        logger.info("External address via STUN in ${System.currentTimeMillis() - stunStartTime} ms: $ourExternalAddress")
        clientPeer2PeerQuicEndpoint = if (ourExternalAddress != null)
          "quic://${ourExternalAddress.hostString}:${ourExternalAddress.port}"
        else
          null
      }

      // The join request carries the client QUIC endpoint and is a blocking network call, which
      // createConnectionData forbids on the dispatch thread.
      val connectionData = createConnectionData(url, clientPeer2PeerQuicEndpoint)
      joinResponseConsumer(connectionData.joinResponse)

      // Peer-to-peer needs an endpoint on both sides. If either is missing, the socket and STUN
      // are released, and any error from that release is logged but does not stop the attempt.
      if (connectionData.clientPeer2PeerQuicEndpoint == null || connectionData.hostPeer2PeerQuicEndpoint == null) {
        try {
          p2pLifetimeDef.terminate()
        } catch (e: Throwable) {
          getLogger("Default-Error-Logger").log(LogLevel.Error, "Catch", e)
        }
      }

      val wires = createAllWires(connectionData, datagramSocketWrapper, projectLifetimeDef)
      logger.debug("Created ${wires.size} wires to try connecting to")

      var numProcessedWires = 0;
      // When no wire could be built, the attempt yields a null project, which the retry loop
      // treats as a reason to retry.
      if (wires.isEmpty()) {
        projectLifetimeDef.terminate()
        return CompletableFuture.completedFuture(null)
      }

      // The wires race, and the first to connect wins. A declined or cancelled wire fails the race
      // at once, even while others are still pending. Other failures are only counted, and the
      // failure of the last wire ends the race with ClosedChannelException. A CompletableFuture
      // settles once, so later outcomes are ignored. For example, with three wires where the first
      // faults and the second connects, the second wins. If all three fault, the race fails after
      // the third.
      val firstNonDeclinedWireFuture = CompletableFuture<SecureWireOverStreamTransport>()
      wires.forEach { wire ->
        waitForWireConnected(wire, cancellationLifetime).handle { result, exception ->
          var ex = exception
          if (ex is CompletionException) ex = ex.cause

          // Incremented for every outcome, success included, so the count reaches wires.size only
          // once each wire has finished.
          ++numProcessedWires

          if (ex != null) {
            if (ex is ConnectionDeclinedException) {
              firstNonDeclinedWireFuture.completeExceptionally(ConnectionDeclinedException())
            }
            else if (ex is ProcessCanceledException || ex is CancellationException) {
              firstNonDeclinedWireFuture.completeExceptionally(ex)
            }

            if (numProcessedWires == wires.size) {
              firstNonDeclinedWireFuture.completeExceptionally(ClosedChannelException())
            }
          } else {
            firstNonDeclinedWireFuture.complete(wire)
          }
        }
      }

      // After a wire wins, openProject runs on the UI thread and is handed projectOpenedFuture to
      // complete. The future is failed if openProject throws and cancelled if cancellationLifetime
      // ends.
      val future = firstNonDeclinedWireFuture.thenCompose { wire ->
        val projectOpenedFuture = CompletableFuture<Project?>()
        cancellationLifetime.onTermination {
          projectOpenedFuture.cancel(false)
        }
        logger.debug("Wire connected successfully, proceeding to open the project")

        application.invokeLater {
          try {
            // The cast holds because createWire always installs an RdDispatcher as the wire's
            // scheduler.
            val dispatcher = wire.scheduler as RdDispatcher
            ThinClientProjectInitializer.openProject(dispatcher, wire, projectLifetimeDef, projectOpenedFuture, projectPath, connectionData)
          }
          catch (ex: Throwable) {
            projectOpenedFuture.completeExceptionally(ex)
          }
        }

        projectOpenedFuture
      }

      // Any outcome without a project, failure included, terminates projectLifetimeDef. That tears
      // down every wire, dispatcher, transport and peer-to-peer resource nested under it.
      future.handle { project, exception ->
        if (project == null) {
          projectLifetimeDef.terminate()
        }
      }

      return future
    } catch (ex: Throwable) {
      projectLifetimeDef.terminate()
      return CompletableFuture<Project?>().apply {
        completeExceptionally(ex)
      }
    }
  }

  /**
   * For tcp, the URL serves as both endpoints, with no headers, a random session id, an empty host
   * build and no join response or peer-to-peer endpoints. For http(s), the client joins through
   * the lobby, sanitizes the host names and connects via the WebSocket relay endpoint from the
   * response; a missing relay is an error.
   */
  private fun createConnectionData(url: URI, clientPeer2PeerQuicEndpoint: String?): ConnectionData {
    require(!application.isDispatchThread)

    return when (url.scheme) {
      "tcp" -> {
        // No lobby issues a session id here, so a random one is used; it becomes the serial-number
        // part of the client certificate subject.
        val sessionIdFromOtherSources = UUID.randomUUID().toString()
        return ConnectionData(
          url,
          url,
          mapOf(),
          sessionIdFromOtherSources,
          "",
          null,
          null,
          null
        )
      }
      "http", "https" -> {
        val joinRequest = LobbyServerApi.JoinRequest(ApplicationInfo.getInstance().build.toString(), ClientPlatformUtil.currentPlatform(), clientPeer2PeerQuicEndpoint, emptyList())
        val joinResponse = LobbyServerApi
          .join(url, joinRequest)
          .run {
            // Replace characters not allowed in names
            copy(
              hostProjectName = hostProjectName?.replace(RdConstants.notAllowedNameCharactersRegex,"_"),
              hostUserMoniker = hostUserMoniker?.replace(RdConstants.notAllowedNameCharactersRegex, "_"))
          }

        return joinResponse.wsRelay?.let {
          ConnectionData(
            it.clientJoinEndpoint.withFragment(url.fragment),// pass fragment with fingerprint via relay
            url,
            it.httpHeaders,
            joinResponse.sessionId,
            joinResponse.hostBuildNumber,
            joinResponse,
            clientPeer2PeerQuicEndpoint,
            joinResponse.hostPeer2PeerQuicEndpoint
          )
        } ?: error("Could not find relay in lobby server response")
      }
      else -> {
        error("Unsupported join url scheme: ${url.scheme}")
      }

    }
  }

  /**
   * Candidates are added in this order: a QUIC peer-to-peer wire when the socket and both
   * endpoints exist, then the primary URL (relay or tcp), then each direct TCP endpoint the host
   * announced. A candidate whose construction fails is skipped, so the list may be empty.
   */
  internal fun createAllWires(connectionData: ConnectionData, datagramSocketWrapper: DatagramSocketWrapper?, projectLifetimeDef: LifetimeDefinition): List<SecureWireOverStreamTransport> {
    val wires = mutableListOf<SecureWireOverStreamTransport>()

    if (datagramSocketWrapper != null && connectionData.clientPeer2PeerQuicEndpoint != null && connectionData.hostPeer2PeerQuicEndpoint != null)
    {
      createWire(URI.create(connectionData.hostPeer2PeerQuicEndpoint), connectionData, datagramSocketWrapper, projectLifetimeDef)?.let { wires.add(it) }
    }

    createWire(connectionData.url, connectionData, datagramSocketWrapper, projectLifetimeDef)?.let { wires.add(it) }

    connectionData.joinResponse?.hostDirectTcpEndpoints?.forEach { endpoint ->
      createWire(URI.create(endpoint), connectionData, datagramSocketWrapper, projectLifetimeDef)?.let { wires.add(it) }
    }

    return wires
  }

  /**
   * Each wire gets its own nested lifetime and RdDispatcher. On construction failure that lifetime
   * is terminated and null is returned, so nothing half-built outlives the failed endpoint.
   */
  internal fun createWire(url: URI, connectionData: ConnectionData, datagramSocketWrapper: DatagramSocketWrapper?, projectLifetimeDef: LifetimeDefinition): SecureWireOverStreamTransport? {
    val wireLifetime = projectLifetimeDef.createNested()
    val scheduler = RdDispatcher(wireLifetime)
    logger.info("Creating wire to $url")
    try {
      return createWire(wireLifetime, url, connectionData, datagramSocketWrapper, scheduler)
    } catch (ex: Throwable) {
      logger.debug("Can't create wire to $url", ex)
      wireLifetime.terminate()
      return null
    }
  }

  /**
   * Builds a stream transport for the URL scheme and wraps it in a secure wire that presents a
   * fresh client certificate and checks the server certificate against the expected fingerprint.
   */
  private fun createWire(lifetime: Lifetime, url: URI, connectionData: ConnectionData, datagramSocketWrapper: DatagramSocketWrapper?, scheduler: IScheduler): SecureWireOverStreamTransport {
    // The id drops the fragment, so the fingerprint never appears in wire ids or transport names.
    val id = url.withFragment(null).toString()
    // Endpoints announced by the lobby carry no fingerprint of their own, so the one from the join url applies to them
    val expectedFingerprint = url.fragmentParameters["fp"] ?: connectionData.url.fragmentParameters["fp"]
    val transport: StreamTransport = when (url.scheme) {
      "tcp" -> {
        // URI.getPort returns -1 when no port is given, so this rejects tcp URLs without one.
        if (url.port <= 0) error("Port must be specified in tcp:// connection url: $url")

        val channel = SocketChannel.open()
        channel.configureBlocking(false)
        channel.connect(InetSocketAddress(url.host, url.port))
        channel.configureBlocking(true)

        SocketStreamTransport(channel, id)
      }
      "wss" -> {
        // A wss wire cannot be pinned without a fingerprint, and the fragment is stripped from the
        // URL actually requested.
        expectedFingerprint ?: error("Server fingerprint is expected in url (#fp= in URL)")
        WebSocketStreamTransport(lifetime, url.withFragment(null), connectionData.wsRelayAdditionalHttpHeaders, id)
      }
      "quic" -> {
        require(connectionData.clientPeer2PeerQuicEndpoint != null)
        require(datagramSocketWrapper != null)
        val hostInetSocketAddress = QuicheCommon.endpointUrlToInetSocketAddress(url)
        // Each retry builds a new QuicClientStreamTransport over the shared datagram socket,
        // toward the host address taken from the endpoint URL.
        RetryingConnectStreamTransport(
          lifetime,
          "QUIC ${connectionData.clientPeer2PeerQuicEndpoint} -> ${connectionData.hostPeer2PeerQuicEndpoint}"
        ) { transportLifetime ->
          QuicClientStreamTransport(
            transportLifetime,
            datagramSocketWrapper,
            hostInetSocketAddress,
            hostInetSocketAddress.hostString
          )
        }
      }
      else -> error("Unknown Code With Me protocol scheme: ${url.scheme}")
    }

    val issuer = SelfSignedCertificate.getPermanentCertificateData()

    // The certificate subject carries the session id, this client's id and the local user name.
    val name = X500NameBuilder().apply {
      addRDN(BCStyle.SERIALNUMBER, connectionData.sessionId)
      addRDN(BCStyle.UNIQUE_IDENTIFIER, ThinClientId.getInstance().value)
      addRDN(BCStyle.CN, LocalUserSettings.getUserName())
    }.build()

    // A new certificate per wire, issued from the permanent self-signed certificate data.
    val connectionCertificate =
      SelfSignedCertificate.generateNewCertificate(issuer.keyPassword, name, issuer.certificate, 1)

    // The server must present exactly one certificate, and its SHA-3 fingerprint must equal the
    // expected one. Otherwise the check throws and the wire is not trusted.
    val pinnedServerCertificateChainPredicate: (List<X509Certificate>) -> Unit = {
      require(it.size == 1) { "Only one certificate is expected from server" }
      if (it.first().sha3Fingerprint != expectedFingerprint) {
        throw IllegalStateException("Fingerprint mismatch. Server fingerprint is ${it.first().sha3Fingerprint} but expected $expectedFingerprint from join url")
      }
    }

    return SecureWireOverStreamTransport(lifetime, transport, scheduler, id,
      true, false,
      { connectionCertificate }, pinnedServerCertificateChainPredicate,
      {})
  }
}
