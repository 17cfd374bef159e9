/*
 * Called with the current lead user, it acts only when that lead is the host. In that case it
 * looks through the terminal tool window's widgets for one backed by HostPrivateTerminalWidget and
 * selects that widget's tab. If there is no such widget, it asks the manager to create a local
 * shell widget named "FollowHostPrivateTab" instead.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.openapi.project.Project
import com.intellij.terminal.JBTerminalWidget
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.getHost
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

// When the host becomes the lead, selects (or creates) the tab standing for the host's private terminal.
internal class HostTabFollower(
  private val project: Project,
) : (RdUserModel) -> Unit {
  override fun invoke(lead: RdUserModel) {
    val userManager = UserManager.getInstance(project)
    val host = userManager.getHost()

    // Any lead other than the host is ignored, so switching to a guest leaves the tool window
    // untouched.
    if (lead != host)
      return

    val manager = TerminalToolWindowManager.getInstance(project)

    // If several private widgets exist, only the first in the manager's list is selected.
    val privateTab = manager.terminalWidgets.firstOrNull { JBTerminalWidget.asJediTermWidget(it) is HostPrivateTerminalWidget }

    if (privateTab == null) {
      // This path returns right after creation without explicitly selecting the new tab.
      manager.createLocalShellWidget("FollowHostPrivateTab", null, true)
      return
    }

    // If the widget has no container or content, nothing is selected and no error is raised.
    manager.getContainer(privateTab)?.content?.let {
      manager.toolWindow.contentManager.setSelectedContent(it)
    }
  }
}
