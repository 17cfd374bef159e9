/*
 * Checks that the terminal's new-tab action follows the host's terminal permission. The test opens
 * a project with a protocol tied to the project's lifetime and starts a project session. It then
 * updates the action before and after the host grants full access.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.idea.TestApplication
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.actionSystem.impl.ActionButton.CUSTOM_HELP_TOOLTIP
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.framework.*
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdclient.protocol.attachProtocol
import com.jetbrains.thinclient.frontendAppSession
import com.jetbrains.thinclient.services.ThinClientPermissionHost.LockedIcon
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NewTabActionTest {
  @Test fun `new-tab action needs full terminal access`() {
    lateinit var rd: Protocol
    // The protocol is made inside the open callback so it lives on the project's lifetime;
    // lateinit lets the test reach it afterwards.
    val project = TestApplication.openProject("p") { rd = Protocol("t", SynchronousScheduler, null, it.lifetime); it.attachProtocol(rd) }
    // Adds a project session bound to the project's lifetime and fires the session-initialized
    // event for it.
    ClientSessionListener.fireProjectSessionInitialized(project.lifetime, frontendAppSession.addProjectSession(project, project.lifetime))
    val action = ActionManager.getInstance().getAction("Terminal.NewTab")!!
    // Each call builds a new event, runs update on it and returns its presentation.
    val update = { AnActionEvent.createFromAnAction(action, null, "T", SimpleDataContext.getProjectContext(project)).also(action::update).presentation }
    var p = update()
    // Without access the action is disabled, shows the locked icon and has a help tooltip; after
    // Full, all three must be cleared.
    assertTrue(!p.isEnabled && p.disabledIcon is LockedIcon && p.getClientProperty(CUSTOM_HELP_TOOLTIP) != null)
    rd.fromHost { ClientPermissionsModel.create(rd.lifetime, rd).terminalAccess.set(RdTerminalAccess.Full) }
    p = update()
    assertTrue(p.isEnabled && p.disabledIcon == null && p.getClientProperty(CUSTOM_HELP_TOOLTIP) == null)
  }
}
