/*
 * Builds the welcome screen's connection form: user name and URL fields plus a Connect button that
 * runs the ThinClientConnect action. Every edit of either field re-runs that action's update and
 * copies its enabled state onto the button, so the action decides when connecting is allowed.
 * disableInput locks all three controls. enableInput unlocks the fields and derives the button
 * state again instead of simply enabling it. The companion finds the registered instance so
 * callers can read the fields or preset the URL.
 */
package com.jetbrains.thinclient

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.wm.WelcomeFrameProvider
import com.jetbrains.rd.platform.codeWithMe.users.LocalUserSettings
import java.awt.GridLayout
import javax.swing.*
import javax.swing.event.*

class ThinClientWelcomeFrameProvider : WelcomeFrameProvider {
  private val userNameField = JTextField(LocalUserSettings.getUserName(), 24)
  private val urlField = JTextField(32)
  private val connectButton = JButton(IntellijClientBundle.message("action.ThinClientConnect.text"))
  // Looked up on every use; the !! throws if the action is not registered.
  private val connectAction get() = ActionManager.getInstance().getAction("ThinClientConnect")!!

  val currentUserName: String get() = userNameField.text
  val urlToConnect: String get() = urlField.text

  init {
    val listener = object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = updateConnect()
      override fun removeUpdate(e: DocumentEvent) = updateConnect()
      override fun changedUpdate(e: DocumentEvent) = updateConnect()
    }
    userNameField.document.addDocumentListener(listener)
    urlField.document.addDocumentListener(listener)
    connectButton.addActionListener { ActionManager.getInstance().tryToExecute(connectAction, "WelcomeScreen", DataContext.EMPTY_CONTEXT) }
  }

  // Asks the action itself, with an empty data context, whether it is enabled, and copies that
  // answer to the button.
  private fun updateConnect() {
    val e = AnActionEvent.createFromAnAction(connectAction, null, "WelcomeScreen", DataContext.EMPTY_CONTEXT)
    connectAction.update(e)
    connectButton.isEnabled = e.presentation.isEnabled
  }

  fun disableInput() = listOf(userNameField, urlField, connectButton).forEach { it.isEnabled = false }

  fun enableInput() {
    userNameField.isEnabled = true
    urlField.isEnabled = true
    updateConnect()
  }

  override fun createFrame(): JComponent = JPanel(GridLayout(0, 2, 8, 8)).apply {
    border = BorderFactory.createEmptyBorder(16, 16, 16, 16)
    listOf(JLabel("User name"), userNameField, JLabel("URL"), urlField, JLabel(), connectButton).forEach { add(it) }
    enableInput()
  }

  companion object {
    /**
     * Finds this provider among the welcome frame extensions and throws if it is not registered.
     */
    fun getInstance(): ThinClientWelcomeFrameProvider = WelcomeFrameProvider.EP_NAME.findExtension(ThinClientWelcomeFrameProvider::class.java)!!

    fun setupDefaultUrl(url: String) {
      getInstance().urlField.text = url
    }
  }
}
