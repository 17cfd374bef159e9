// Stand-in for the rd platform's QUIC and STUN support: only the members this project calls. No QUIC here.
package com.jetbrains.rd.platform.quic

import com.jetbrains.rd.platform.protocol.StreamTransport
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.CompletableFuture

object Quiche {
  val isAvailable = false
}

object QuicheCommon {
  fun endpointUrlToInetSocketAddress(url: URI) = InetSocketAddress(url.host, url.port)
}

class DatagramSocketWrapper(lifetime: Lifetime)

object StunConnector {
  fun maintainStunServerConnection(lifetime: Lifetime, socket: DatagramSocketWrapper) = CompletableFuture.completedFuture<InetSocketAddress?>(null)
}

class QuicClientStreamTransport(lifetime: Lifetime, socket: DatagramSocketWrapper, address: InetSocketAddress, serverName: String) : StreamTransport {
  override fun connect() = throw UnsupportedOperationException("QUIC is not available")
}
