// Stand-in for the rd platform's shared-session pieces: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.LobbyServerApi
import java.io.File
import java.util.ResourceBundle
import java.util.concurrent.CompletableFuture

object CodeWithMePlatformBundle {
  fun message(key: String): String = ResourceBundle.getBundle("messages.CodeWithMePlatformBundle").getString(key)
}

class IncompatibleVersionsException : Exception()
class OpenedInAnotherClientException : Exception()

object ThinClientDownloadsManager {
  fun getInstance() = this

  fun versionsMatch(hostBuild: String, clientBuild: String) = hostBuild.substringAfter('-') == clientBuild.substringAfter('-')

  /**
   * Downloads nothing here: logs and completes with null at once, while the platform's manager
   * fetches a client and JDK.
   */
  fun downloadClientAndJdk(sessionInfo: LobbyServerApi.SessionInfo): CompletableFuture<Pair<File, File>?> {
    Logger.getInstance(ThinClientDownloadsManager::class.java).info("No client of build ${sessionInfo.hostBuildNumber} can be downloaded here")
    return CompletableFuture.completedFuture(null)
  }

  fun runIntelliJClientProcessFromDownload(url: String, client: File, jdk: File) {
    ProcessBuilder(File(jdk, "bin/java").path, "-cp", client.path, "com.intellij.idea.Main", "thinClient-headless", url).inheritIO().start()
  }
}
