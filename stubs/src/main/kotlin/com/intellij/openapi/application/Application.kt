// Stand-in for the IDE platform's application API: only the members this project calls.
package com.intellij.openapi.application

import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.BuildNumber
import java.io.File
import java.util.concurrent.Future
import java.util.regex.Pattern

interface Application : ComponentManager {
  fun invokeLater(runnable: Runnable)
  fun invokeAndWait(runnable: Runnable)
  val isDispatchThread: Boolean
  fun assertIsDispatchThread()
  fun executeOnPooledThread(runnable: Runnable): Future<*>
}

object ApplicationManager {
  @JvmStatic fun getApplication(): Application = ApplicationImpl.instance
}

class ApplicationInfo {
  /**
   * This stub takes the build from the idea.build.number property, else from a fixed string, while
   * the platform reads it from the product's application info.
   */
  val build = BuildNumber.fromString(System.getProperty("idea.build.number", "232.8660.185"))!!
  companion object {
    private val instance = ApplicationInfo()
    @JvmStatic fun getInstance() = instance
  }
}

interface ApplicationStarter {
  fun getCommandName(): String?
  fun premain(args: MutableList<String>) {}
  fun main(args: List<String>)
  fun isHeadless() = false
  fun getRequiredModality() = 0
}

object ConfigImportHelper {
  // Another product's config folder name: product and version, e.g. "Editor2023.1".
  @JvmField val SELECTOR_PATTERN: Pattern = Pattern.compile("\\.?([^\\d]+)(\\d+(?:\\.\\d+)?)")
}

object PathManager {
  @JvmStatic fun getConfigPath(): String = System.getProperty("idea.config.path") ?: File(System.getProperty("user.home"), ".guestclient/config").path
}
