// Stand-in for the IDE platform's window-management API: only the members this project calls.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager
import javax.swing.JComponent

object ToolWindowId {
  const val PROJECT_VIEW = "Project"
}

class ToolWindowEP {
  @JvmField var id: String? = null

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<ToolWindowEP>("com.intellij.toolWindow")
  }
}

interface ToolWindow {
  val contentManager: ContentManager
}

interface StatusBar

interface StatusBarWidget : Disposable {
  fun ID(): String
  fun install(statusBar: StatusBar) {}
}

interface CustomStatusBarWidget : StatusBarWidget {
  fun getComponent(): JComponent
}

interface StatusBarWidgetFactory {
  fun getId(): String
  fun getDisplayName(): String
  fun isAvailable(project: Project): Boolean
  fun createWidget(project: Project): StatusBarWidget
  fun disposeWidget(widget: StatusBarWidget)
  fun canBeEnabledOn(statusBar: StatusBar): Boolean

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<StatusBarWidgetFactory>("com.intellij.statusBarWidgetFactory")
  }
}

interface WelcomeFrameProvider {
  fun createFrame(): JComponent

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<WelcomeFrameProvider>("com.intellij.welcomeFrameProvider")
  }
}
