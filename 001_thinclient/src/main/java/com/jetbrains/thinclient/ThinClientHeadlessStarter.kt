package com.jetbrains.thinclient

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationStarter
import com.jetbrains.rd.platform.codeWithMe.CodeWithMeClientIdStore
import java.net.URI
import java.time.Duration
import javax.swing.SwingUtilities

/**
 * Starter for running the thin client in headless mode.
 *
 * premain sets up the local client id on the EDT before main connects to the given url.
 */
class ThinClientHeadlessStarter : ApplicationStarter
{
  override fun premain(args: MutableList<String>) {
    // invokeAndWait blocks until the local client id is set on the EDT, so main and later threads
    // see it.
    SwingUtilities.invokeAndWait {
      ClientId.overrideLocalId(ThinClientId.getInstance())
      CodeWithMeClientIdStore.context.value = ClientId.localId.value
      ClientId.propagateAcrossThreads = true
    }
  }

  override fun isHeadless(): Boolean {
    return true
  }

  override fun getRequiredModality(): Int {
    return 3
  }

  override fun getCommandName(): String {
    return "thinClient-headless";
  }

  override fun main(args: List<String>) {
    // The URL and nickname are read from positions 1 and 2; fewer than three arguments throws
    // IndexOutOfBoundsException.
    val url = args[1];
    val userNickName = args[2];

    ThinClientWelcomeFrameProvider.setupDefaultUrl(url)
    // The connection attempt gets a 60-second timeout.
    ThinClientProjectInitializer.connectAndOpenProject(URI.create(url), userNickName, Duration.ofSeconds(60), null, false, true);
  }
}
