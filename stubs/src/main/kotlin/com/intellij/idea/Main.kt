// Stand-in for the IDE platform's host main: does the host's part of the start and no more.
package com.intellij.idea

import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import java.nio.file.Files

// plugin.xml files loaded, application initialised, then the appStarter named by args[0] (premain, main) or the welcome frame.
object Main {
  @JvmStatic fun main(args: Array<String>) {
    val app = ApplicationImpl.instance
    app.initialize()
    if (args.isEmpty()) WelcomeFrame.showNow()
    else {
      val starter = ExtensionPointName<ApplicationStarter>("com.intellij.appStarter").extensionList.firstOrNull { it.getCommandName() == args[0] }
        ?: run { System.err.println("Unknown command: ${args[0]}"); ApplicationImpl.exit(1) }
      starter.premain(args.toMutableList())
      starter.main(args.toList())
    }
    while (!Disposer.isDisposed(app)) Thread.sleep(200)
  }
}

object TestApplication {
  // Once per JVM, with a temporary config folder unless idea.config.path is set.
  @JvmStatic @Synchronized fun start() = ApplicationImpl.instance.also {
    if (System.getProperty("idea.config.path") == null) System.setProperty("idea.config.path", Files.createTempDirectory("config").toString())
    it.initialize()
  }

  // The same ProjectManagerEx.openProject the client's project initializer uses.
  @JvmStatic fun openProject(name: String, beforeOpen: (Project) -> Unit = {}): Project {
    start()
    return ProjectManagerEx.getInstanceEx().openProject(name, null, beforeOpen)
  }
}
