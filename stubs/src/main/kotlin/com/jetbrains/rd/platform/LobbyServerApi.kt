// Stand-in for the rd platform's lobby client and constants: only the members this project calls.
package com.jetbrains.rd.platform

import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.concurrency.Promise
import java.net.URI
import java.net.http.*
import java.util.Properties

class ConnectionDeclinedException : Exception("Connection declined by host")

object RdConstants {
  val notAllowedNameCharactersRegex = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")
}

interface VirtualFileSystemAsync {
  fun findFileByPathAsync(path: String): Promise<VirtualFile?>
}

object LobbyServerApi {
  enum class CodeWithMeFeature { DirectTcp, Peer2PeerQuic }
  data class SessionInfoRequest(val clientBuildNumber: String, val clientPlatform: String)
  data class SessionInfo(val hostBuildNumber: String, val hostFeaturesToEnable: Set<CodeWithMeFeature>?)
  data class JoinRequest(val clientBuildNumber: String, val clientPlatform: String, val clientPeer2PeerQuicEndpoint: String?, val features: List<String>)
  data class WsRelay(val clientJoinEndpoint: URI, val httpHeaders: Map<String, String>)
  data class JoinResponse(val hostProjectName: String?, val hostUserMoniker: String?, val wsRelay: WsRelay?, val sessionId: String,
    val hostBuildNumber: String, val hostPeer2PeerQuicEndpoint: String?, val hostDirectTcpEndpoints: List<String>?)

  fun sessionInfo(url: URI, request: SessionInfoRequest) = post(url, "info", request.clientBuildNumber).let { p ->
    SessionInfo(p.getProperty("hostBuildNumber"), p.list("hostFeaturesToEnable")?.map { CodeWithMeFeature.valueOf(it) }?.toSet())
  }

  fun join(url: URI, request: JoinRequest) = post(url, "join", request.clientBuildNumber).let { p ->
    JoinResponse(p.getProperty("hostProjectName"), p.getProperty("hostUserMoniker"), p.getProperty("wsRelay")?.let { WsRelay(URI(it), emptyMap()) },
      p.getProperty("sessionId"), p.getProperty("hostBuildNumber"), p.getProperty("hostPeer2PeerQuicEndpoint"), p.list("hostDirectTcpEndpoints"))
  }

  private fun Properties.list(key: String) = getProperty(key)?.split(',')?.filter { it.isNotEmpty() }

  private fun post(url: URI, op: String, build: String): Properties {
    val target = URI(url.scheme, url.authority, url.path.trimEnd('/') + "/" + op, null, null)
    val response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(target).POST(HttpRequest.BodyPublishers.ofString("clientBuildNumber=$build")).build(), HttpResponse.BodyHandlers.ofString())
    check(response.statusCode() == 200) { "Lobby answered ${response.statusCode()} for $target" }
    return Properties().apply { load(response.body().reader()) }
  }
}
