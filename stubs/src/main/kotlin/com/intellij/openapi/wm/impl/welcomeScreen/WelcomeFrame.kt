// Stand-in for the IDE platform's welcome frame: only the members this project calls.
package com.intellij.openapi.wm.impl.welcomeScreen

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.WelcomeFrameProvider
import java.awt.GraphicsEnvironment
import javax.swing.JFrame
import javax.swing.SwingUtilities

object WelcomeFrame {
  private var frame: JFrame? = null
  @Volatile var isShown = false
    private set

  fun showNow() = SwingUtilities.invokeLater {
    if (isShown) return@invokeLater
    // Only the first provider is asked, while the platform tries each provider in turn until one
    // gives a frame.
    val content = WelcomeFrameProvider.EP_NAME.extensionList.first().createFrame()
    if (!GraphicsEnvironment.isHeadless()) frame = JFrame("Welcome").apply {
      contentPane = content
      defaultCloseOperation = JFrame.EXIT_ON_CLOSE
      pack()
      setLocationRelativeTo(null)
      isVisible = true
    }
    isShown = true
    Logger.getInstance(WelcomeFrame::class.java).info("Welcome frame shown")
  }

  fun showIfNoProjectOpened() {
    if (ProjectManager.getInstance().openProjects.isEmpty()) showNow()
  }

  fun hide() = SwingUtilities.invokeLater {
    frame?.dispose()
    frame = null
    isShown = false
  }
}
