/*
 * Closes the event's project and then shows the welcome frame if no projects are left open.
 */
package com.jetbrains.thinclient.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.jetbrains.thinclient.IntellijClientBundle
import java.util.function.Supplier

internal class DisconnectAction : AnAction(Supplier { IntellijClientBundle.message("action.ThinClientDisconnect.text") }), DumbAware {
  override fun actionPerformed(e: AnActionEvent) {
    // Without a project in the event, the action does nothing.
    val project = e.project ?: return
    ProjectManagerEx.getInstanceEx().closeAndDispose(project)
    // This must run after the close, or the closing project would still count as open.
    WelcomeFrame.showIfNoProjectOpened()
  }
}
