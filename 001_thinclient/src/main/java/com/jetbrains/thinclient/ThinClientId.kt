/*
 * Supplies one client id per process, built on first use from the permanent certificate
 * fingerprint and the current time in milliseconds.
 */
package com.jetbrains.thinclient

import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.platform.util.SelfSignedCertificate

object ThinClientId
{
  private val lazyInstance: ClientId by lazy {
    ClientId("${SelfSignedCertificate.getPermanentCertificateData().fingerprint}-${System.currentTimeMillis()}")
  }

  fun getInstance(): ClientId {
    return lazyInstance
  }
}
