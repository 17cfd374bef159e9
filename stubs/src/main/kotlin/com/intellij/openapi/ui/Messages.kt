// Stand-in for the IDE platform's message dialogs: only the members this project calls.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import com.intellij.util.ui.EmptyIcon
import java.awt.GraphicsEnvironment
import javax.swing.*

object Messages {
  const val OK = 0
  const val CANCEL = 2
  @Volatile var headlessAnswer = OK
  @Volatile var lastMessage: String? = null

  fun getWarningIcon(): Icon = UIManager.getIcon("OptionPane.warningIcon") ?: EmptyIcon.ICON_16
  fun showErrorDialog(message: String, title: String) { show(message, title, JOptionPane.ERROR_MESSAGE) }
  fun showErrorDialog(project: Project?, message: String, title: String) { show(message, title, JOptionPane.ERROR_MESSAGE) }
  fun showWarningDialog(message: String, title: String) { show(message, title, JOptionPane.WARNING_MESSAGE) }
  // Outside headless mode this returns the button index, so Cancel gives 1 and closing the dialog
  // gives -1, while the platform returns OK or CANCEL (2).
  fun showOkCancelDialog(project: Project?, message: String, title: String, okText: String, cancelText: String, icon: Icon?) =
    show(message, title, JOptionPane.WARNING_MESSAGE, arrayOf(okText, cancelText), icon)

  private fun show(message: String, title: String, type: Int, options: Array<String>? = null, icon: Icon? = null): Int {
    lastMessage = message
    if (GraphicsEnvironment.isHeadless()) return headlessAnswer.also { println("[$title] $message") }
    return JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION, type, icon, options, options?.first())
  }
}
