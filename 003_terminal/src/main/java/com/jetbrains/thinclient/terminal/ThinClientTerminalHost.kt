/*
 * Links the project's terminal tool window to a shared TerminalModel of sessions. Sessions created
 * by other clients open as local tabs whose working directory is the session id with SessionPrefix
 * prepended. getOrCreate later strips that prefix to reuse the remote session, or creates a new
 * local session. When the host is the one being followed, a private tab is selected or created for
 * as long as following lasts. bindWithModel must run before getOrCreate, because model is
 * lateinit.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.frontend.following.followContentsWhenFollowing
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.getHost
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.terminal.JBTerminalWidget
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdTerminalSession
import com.jetbrains.codeWithMe.model.RdTerminalSessionOrigin
import com.jetbrains.codeWithMe.model.RdTerminalTitle
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.TerminalModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.IntellijClientBundle
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

@Service(Service.Level.PROJECT)
class ThinClientTerminalHost(private val project: Project) : LifetimedService() {

  /**
   * Counter appended to the local client id, so each local session gets a distinct key.
   */
  private var sessionIndex = 0
  private lateinit var model: TerminalModel

  companion object {
    private const val SessionPrefix = "SessionId#"
    /**
     * Working-directory marker for the private tab opened while following the host; getOrCreate
     * does not store such sessions in the model.
     */
    const val followPrivateTerminalDir = "FollowHostPrivateTab"
    fun getInstance(project: Project): ThinClientTerminalHost = project.service<ThinClientTerminalHost>()
    /**
     * Returns false for a null directory.
     */
    fun isRemoteDirectory(workingDirectory: String?): Boolean = workingDirectory?.startsWith(SessionPrefix) ?: false
  }

  internal fun bindWithModel(model: TerminalModel) {
    this.model = model
    // Ids that start with the local client id come from this client's own getOrCreate, so they
    // already have a tab.
    model.sessions.view(serviceLifetime) { _, id: String, session: RdTerminalSession ->
      if (id.startsWith(ClientId.localId.value)) return@view
      val boundId = SessionPrefix + id

      val terminalManager = TerminalToolWindowManager.getInstance(project)
      @Suppress("UnstableApiUsage")
      terminalManager.createShellWidget(boundId, session.title.value?.defaultTitle, true, true)
    }

    // Only following the host matters. An existing no-access tab is switched to its following
    // message and selected. Otherwise a new widget is created with the private marker. Either tab
    // is closed when following ends.
    followContentsWhenFollowing(project, "Terminal", serviceLifetime) { lt, lead: RdUserModel ->
      if (lead == UserManager.getInstance(project).getHost()) {
        val manager = TerminalToolWindowManager.getInstance(project)
        val privateTab = manager.findNoAccessTab()
        if (privateTab != null) {
          (JBTerminalWidget.asJediTermWidget(privateTab.terminalWidget) as? NoAccessTab)?.updateEmptyText(true)
          manager.toolWindow.contentManager.setSelectedContent(privateTab.content)
          lt.onTermination {
            privateTab.closeAndHide()
          }
        } else {
          @Suppress("UnstableApiUsage")
          val widget = manager.createShellWidget(followPrivateTerminalDir, null, true, true)
          lt.onTermination {
            manager.getContainer(widget)?.closeAndHide()
          }
        }
      }
    }
  }

  fun getOrCreate(lifetime: Lifetime, workingDirectory: String?): RdTerminalSession {
    val id = when {
      // For example, "SessionId#abc" yields the remote key "abc"; otherwise the first local key is
      // the local id followed by "0".
      isRemoteDirectory(workingDirectory) -> workingDirectory!!.removePrefix(SessionPrefix)
      else -> ClientId.localId.value + sessionIndex++
    }

    // When the tab's lifetime ends, the session is removed from the shared model on the UI thread.
    lifetime.onTermination {
      application.invokeLater {
        model.sessions.remove(id)
      }
    }

    var session: RdTerminalSession? = null
    // The model is read and written synchronously on the UI thread, so the session is set before
    // it is returned.
    application.invokeAndWait {
      val rdSession = model.sessions[id]
      if (null == rdSession) {
        session = RdTerminalSession(RdTerminalSessionOrigin.Client)

        // Save session only for Terminal tab
        if (workingDirectory != followPrivateTerminalDir) {
          session!!.title.set(RdTerminalTitle(null, null, IntellijClientBundle.message("terminal.session.tab.name")))
          model.sessions[id] = session!!
        }
      }
      else {
        session = rdSession
      }
    }

    return session!!
  }
}
