/*
 * Shows a warning link while the protocol reports out-of-sync models, and clicking the link opens
 * a dialog naming the host and client build numbers. update builds the message and stores it on
 * the presentation under a shared key, and the link's listener reads it back from that
 * presentation. The dialog therefore relies on update having stored the message before the link is
 * clicked.
 */
package com.jetbrains.thinclient.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.labels.LinkListener
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rdclient.protocol.protocolHost
import com.jetbrains.thinclient.IntellijClientBundle
import com.jetbrains.thinclient.ThinClientProjectInitializer
import javax.swing.JComponent

internal class VersionMismatchIndicatorAction : DumbAwareAction(), CustomComponentAction {
  override fun update(e: AnActionEvent) {
    val project = e.project
    if (project == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }

    val frontendHost = project.protocolHost
    val outOfSyncModels = frontendHost.protocol.outOfSyncModels
    // The indicator is visible only while at least one model is out of sync.
    e.presentation.isEnabledAndVisible = outOfSyncModels.isNotEmpty()

    if (e.presentation.isEnabledAndVisible) {
      // A visible indicator needs connection data on the project, and update throws if it is
      // missing.
      val connectionData = project.getUserData(ThinClientProjectInitializer.projectConnectionDataKey)
                           ?: error("cannot get connection data from project")
      val errorMessage = IntellijClientBundle.message("version.mismatch.indicator.warning", connectionData.hostBuildNumber, ApplicationInfo.getInstance().build)
      e.presentation.putClientProperty(myErrorMessageKey, errorMessage)
    }
  }

  override fun actionPerformed(e: AnActionEvent) {

  }

  /**
   * Clicks go through the label's own listener rather than actionPerformed, which is empty.
   */
  override fun createCustomComponent(presentation: Presentation): JComponent =
    LinkLabel(
      IntellijClientBundle.message("version.mismatch.indicator.label"), AllIcons.General.Warning, object : LinkListener<Any> {
      override fun linkSelected(linkLabel: LinkLabel<Any>?, data: Any?) {
        // The cast expects update to have already stored a string under this key.
        Messages.showWarningDialog(presentation.getClientProperty(myErrorMessageKey) as String, CodeWithMePlatformBundle.message("product.name"))
      }
    })

  companion object {
    val myErrorMessageKey: Key<String> = Key.create<String>("codeWithMe-versionMismatch-errorMessage")
  }
}
