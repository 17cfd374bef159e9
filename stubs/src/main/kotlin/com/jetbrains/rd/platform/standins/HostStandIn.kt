// Stand-in for the host IDE at the far end of a connection: listens on loopback, shows its self-signed certificate
// (Bouncy Castle), reads the guest's, then accepts and sends its project name, or declines.
// Run: HostStandIn --port P --project Name [--decline]
package com.jetbrains.rd.platform.standins

import com.jetbrains.rd.platform.util.SelfSignedCertificate
import com.jetbrains.rd.platform.util.sha3Fingerprint
import org.bouncycastle.asn1.x500.X500Name
import java.io.*
import java.net.InetAddress
import java.net.ServerSocket
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlin.concurrent.thread

class HostStandIn(
  port: Int, projectName: String, decline: Boolean = false,
  val certificate: X509Certificate = SelfSignedCertificate.generate(X500Name("CN=host stand-in")).certificate
) : AutoCloseable {
  private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
  val port get() = server.localPort
  val url get() = "tcp://127.0.0.1:$port#fp=${certificate.sha3Fingerprint}"

  init {
    thread(isDaemon = true) {
      while (!server.isClosed) runCatching { server.accept() }.onSuccess { socket -> thread(isDaemon = true) { runCatching { socket.use {
        val output = DataOutputStream(it.getOutputStream())
        val input = DataInputStream(it.getInputStream())
        certificate.encoded.let { der -> output.writeInt(der.size); output.write(der); output.flush() }
        val der = ByteArray(input.readInt()).also(input::readFully)
        val guest = (CertificateFactory.getInstance("X.509").generateCertificate(der.inputStream()) as X509Certificate).subjectX500Principal
        output.writeBoolean(!decline)
        println("Host stand-in: ${if (decline) "declined" else "accepted"} $guest")
        if (!decline) {
          output.writeUTF(projectName)
          while (input.read() != -1) { }
          println("Host stand-in: $guest left")
        }
      } } } }
    }
  }

  override fun close() = server.close()

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      val host = HostStandIn(args[args.indexOf("--port") + 1].toInt(), args[args.indexOf("--project") + 1], "--decline" in args)
      println("Host stand-in: connect to ${host.url}")
      Thread.sleep(Long.MAX_VALUE)
    }
  }
}
