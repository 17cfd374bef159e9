// Stand-in for the rd platform's wire transports: only the members this project calls.
package com.jetbrains.rd.platform.protocol

import com.jetbrains.rd.framework.IWire
import com.jetbrains.rd.util.lifetime.*
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property
import java.io.*
import java.net.URI
import java.nio.channels.Channels
import java.nio.channels.SocketChannel
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlin.concurrent.thread

sealed class ConnectionState {
  data object NOT_CONNECTED : ConnectionState()
  data object CONNECTED : ConnectionState()
  data object DECLINED : ConnectionState()
  data object CLOSED : ConnectionState()
  data class FAULTED(val throwable: Throwable) : ConnectionState()
}

interface StreamTransport {
  fun connect(): Pair<InputStream, OutputStream>
  fun close() {}
}

class SocketStreamTransport(private val channel: SocketChannel, val id: String) : StreamTransport {
  override fun connect(): Pair<InputStream, OutputStream> {
    if (channel.isConnectionPending) channel.finishConnect()
    return Channels.newInputStream(channel) to Channels.newOutputStream(channel)
  }
  override fun close() = channel.close()
}

class WebSocketStreamTransport(lifetime: Lifetime, val uri: URI, headers: Map<String, String>, id: String) : StreamTransport {
  /**
   * Always throws here, so no relay connection is made, unlike the platform's transport, which
   * opens a WebSocket to the relay URI.
   */
  override fun connect(): Pair<InputStream, OutputStream> = throw UnsupportedOperationException("No WebSocket relay can be reached here: $uri")
}

class RetryingConnectStreamTransport(private val lifetime: Lifetime, id: String, private val create: (Lifetime) -> StreamTransport) : StreamTransport {
  override fun connect() = create(lifetime).connect()
}

class SecureWireOverStreamTransport(
  lifetime: Lifetime, transport: StreamTransport, val scheduler: IScheduler, val id: String, isClient: Boolean, useClientAuth: Boolean,
  certificate: () -> X509Certificate, serverCertificatesPredicate: (List<X509Certificate>) -> Unit, onConnected: () -> Unit,
) : IWire {
  val connectionState = Property<ConnectionState>(ConnectionState.NOT_CONNECTED)
  @Volatile var hostProjectName: String? = null
    private set

  init {
    thread(isDaemon = true, name = "wire $id") {
      try {
        val (i, o) = transport.connect()
        lifetime.onTermination { transport.close() }
        val input = DataInputStream(i)
        val output = DataOutputStream(o)
        val der = ByteArray(input.readInt()).also { input.readFully(it) }
        serverCertificatesPredicate(listOf(CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate))
        certificate().encoded.let { output.writeInt(it.size); output.write(it); output.flush() }
        if (input.readBoolean()) {
          hostProjectName = input.readUTF()
          onConnected()
          connectionState.set(ConnectionState.CONNECTED)
          // Bytes from the host are read and dropped until end of stream; unlike the platform's
          // wire, no protocol messages are delivered.
          while (input.read() != -1) { }
          connectionState.set(ConnectionState.CLOSED)
        } else connectionState.set(ConnectionState.DECLINED)
      } catch (e: Throwable) {
        connectionState.set(if (lifetime.isAlive) ConnectionState.FAULTED(e) else ConnectionState.CLOSED)
      }
      transport.close()
    }
  }

  override fun toString() = id
}
