/*
 * Connects the thin client to a remote host using the user name and URL held by the welcome frame
 * provider. update enables the action only when both values are non-empty. perform checks them
 * again, switches the process to the thin-client id on first use, parses the URL and starts the
 * connection with input disabled. When the connection completes, the outcome is handled on the
 * dispatch thread.
 */
package com.jetbrains.thinclient.actions

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.Messages
import com.jetbrains.rd.platform.codeWithMe.CodeWithMeClientIdStore
import com.jetbrains.rd.platform.codeWithMe.util.UrlUtil
import com.jetbrains.rd.platform.util.application
import com.jetbrains.thinclient.IntellijClientBundle
import com.jetbrains.thinclient.ThinClientId
import com.jetbrains.thinclient.ThinClientProjectInitializer
import com.jetbrains.thinclient.ThinClientWelcomeFrameProvider
import java.util.function.Supplier

class ConnectToRemoteAction : AnAction(
  Supplier {
    IntellijClientBundle.message("action.ThinClientConnect.text")
  }), DumbAware {
  override fun update(e: AnActionEvent) {
    val welcomeFrameProvider = ThinClientWelcomeFrameProvider.getInstance()

    val userName = welcomeFrameProvider.currentUserName
    val urlToConnect = welcomeFrameProvider.urlToConnect

    // This uses isNotEmpty but perform uses isBlank. A name of "  " therefore leaves the action
    // enabled, yet perform returns at once.
    e.presentation.isEnabled = userName.isNotEmpty() && urlToConnect.isNotEmpty()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val thinClientWelcomeFrameProvider = ThinClientWelcomeFrameProvider.getInstance()
    perform(thinClientWelcomeFrameProvider)
  }

  companion object {

    fun perform(thinClientWelcomeFrameProvider: ThinClientWelcomeFrameProvider) {
      val userName = thinClientWelcomeFrameProvider.currentUserName
      val urlToConnect = thinClientWelcomeFrameProvider.urlToConnect

      if (userName.isBlank() || urlToConnect.isBlank()) return

      // The default local id is replaced only while it is still in place, so later connects keep
      // the thin-client id. The new id is also stored in the shared store context.
      if (ClientId.localId == ClientId.defaultLocalId) {
        ClientId.overrideLocalId(ThinClientId.getInstance())
        CodeWithMeClientIdStore.context.value = ClientId.localId.value
        ClientId.propagateAcrossThreads = true
      }
      ClientId.withClientId(ClientId.localId) {
        // If parsing yields null, nothing more happens and input stays enabled.
        UrlUtil.parseOrShowError(urlToConnect)?.let { uri ->
          thinClientWelcomeFrameProvider.disableInput()
          ThinClientProjectInitializer.connectAndOpenProject(uri, userName).whenComplete { result, _ ->
            if (result.second == null) {
              application.invokeLater {
                when (result.first.exitCode) {
                  179, 180 -> {}
                  else -> Messages.showErrorDialog(
                    IntellijClientBundle.message(
                      "error.url.issue",
                      result.first.message ?: "<none>",
                    ), "Code With Me")
                }
                // The error dialog is modal, so input is enabled again only after the user closes
                // it.
                thinClientWelcomeFrameProvider.enableInput()
              }
            }
          }
        }
      }
    }
  }
}
