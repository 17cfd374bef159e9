// Stand-in for the rd platform's connection utilities: only the members this project calls.
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.math.BigInteger
import java.net.URI
import java.security.*
import java.security.cert.X509Certificate
import java.time.Duration
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

object ClientPlatformUtil {
  fun currentPlatform(): String = "${System.getProperty("os.name")}-${System.getProperty("os.arch")}"
}

object SelfSignedCertificate {
  class CertificateData(val certificate: X509Certificate, val keyPassword: KeyPair) {
    val fingerprint: String get() = certificate.sha3Fingerprint
  }

  private val permanent by lazy { generate(X500Name("CN=thin client")) }

  fun getPermanentCertificateData(): CertificateData = permanent

  fun generate(subject: X500Name) = newKeys().let { CertificateData(sign(JcaX509v3CertificateBuilder(subject, serial(), Date(), years(10), subject, it.public), it), it) }

  fun generateNewCertificate(issuerKeys: KeyPair, subject: X500Name, issuer: X509Certificate, validYears: Int): X509Certificate =
    sign(JcaX509v3CertificateBuilder(issuer, serial(), Date(), years(validYears), subject, newKeys().public), issuerKeys)

  private fun newKeys() = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
  private fun serial() = BigInteger.valueOf(System.nanoTime())
  private fun years(n: Int) = Date(System.currentTimeMillis() + n * 31_536_000_000L)
  private fun sign(builder: JcaX509v3CertificateBuilder, keys: KeyPair): X509Certificate =
    JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withECDSA").build(keys.private)))
}

val X509Certificate.sha3Fingerprint: String
  get() = MessageDigest.getInstance("SHA3-256").digest(encoded).joinToString("") { "%02x".format(it) }

fun delayFuture(delay: Duration, lifetime: Lifetime): CompletableFuture<Unit> {
  val future = CompletableFuture<Unit>()
  CompletableFuture.delayedExecutor(delay.toMillis(), TimeUnit.MILLISECONDS).execute { future.complete(Unit) }
  lifetime.onTermination { future.cancel(false) }
  return future
}

val URI.fragmentParameters: Map<String, String>
  get() = fragment?.split('&')?.filter { '=' in it }?.associate { it.substringBefore('=') to it.substringAfter('=') } ?: emptyMap()

fun URI.withFragment(fragment: String?): URI = URI(scheme, schemeSpecificPart, fragment)
