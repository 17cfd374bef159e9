// Stand-in for the lobby server: HTTP on loopback answering session info and join with the host stand-in's endpoint,
// project name and build. Run: LobbyStandIn --port LP --host-port HP --project Name --build B
package com.jetbrains.rd.platform.standins

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

class LobbyStandIn(port: Int, hostPort: Int, projectName: String, build: String) : AutoCloseable {
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
  val port: Int get() = server.address.port

  init {
    val endpoint = "tcp\\://127.0.0.1\\:$hostPort"
    server.createContext("/") { exchange ->
      println("Lobby stand-in: ${exchange.requestURI}")
      val body = when (exchange.requestURI.path.substringAfterLast('/')) {
        "info" -> "hostFeaturesToEnable=DirectTcp\n"
        "join" -> "hostProjectName=$projectName\nhostUserMoniker=host\nsessionId=${UUID.randomUUID()}\nwsRelay=$endpoint\nhostDirectTcpEndpoints=$endpoint\n"
        else -> ""
      }.let { "hostBuildNumber=$build\n$it" }.toByteArray()
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
  }

  override fun close() = server.stop(0)

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      fun arg(name: String) = args[args.indexOf(name) + 1]
      val lobby = LobbyStandIn(arg("--port").toInt(), arg("--host-port").toInt(), arg("--project"), arg("--build"))
      println("Lobby stand-in: join URL http://127.0.0.1:${lobby.port}/session#fp=<the host stand-in's fingerprint>")
    }
  }
}
