/*
 * Checks how the thin client's terminal tool window follows host sessions and permissions. host()
 * runs a change as a host-side update over a synchronous in-process protocol. The assertions then
 * read the tool window, the jediterm widgets and the session models. Each test gets its own
 * project, protocol and permissions model, with a project session started at construction. close
 * disposes the project before it terminates the lifetime. Small helpers map widgets to tabs and
 * titles and walk component trees. waitFor polls for updates that land asynchronously.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.idea.TestApplication
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.actionSystem.impl.ActionButton.CUSTOM_HELP_TOOLTIP
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.terminal.*
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.components.JBPanelWithEmptyText
import com.jediterm.core.util.TermSize
import com.jediterm.terminal.RequestOrigin.User
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.codeWithMe.model.RdTerminalAccess.*
import com.jetbrains.rd.framework.*
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.rdclient.protocol.attachProtocol
import com.jetbrains.thinclient.IntellijClientBundle.message
import com.jetbrains.thinclient.frontendAppSession
import com.jetbrains.thinclient.portForwarding.ThinClientPortForwardingPanelWidget
import com.jetbrains.thinclient.services.ThinClientPermissionHost.LockedIcon
import java.awt.Component
import java.awt.Container
import org.jetbrains.plugins.terminal.*
import javax.swing.SwingUtilities
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.*

class TerminalTest {
  val lt = LifetimeDefinition()
  val rd = Protocol("t", SynchronousScheduler, null, lt)
  val project = TestApplication.openProject("t") { it.attachProtocol(rd) }
  // Sessions are keyed by id; a tab the client creates shows up here as Host0.
  val ss = rd.getTerminalModel().sessions
  val perms = ClientPermissionsModel.create(lt, rd)
  val tw = TerminalToolWindowManager.getInstance(project)
  init { ClientSessionListener.fireProjectSessionInitialized(project.lifetime, frontendAppSession.addProjectSession(project, project.lifetime)) }
  @AfterEach fun close() { ProjectManagerEx.getInstanceEx().closeAndDispose(project); lt.terminate() }

  fun host(f: () -> Unit) = rd.fromHost(f)
  fun access(a: RdTerminalAccess) = host { perms.terminalAccess.set(a) }
  fun shell(w: TerminalWidget) = JBTerminalWidget.asJediTermWidget(w) as ShellTerminalWidget
  fun tab(w: JBTerminalWidget) = tw.getContainer(w.asNewWidget())!!
  fun title(w: JBTerminalWidget) = (tab(w).content as TerminalTabContent).displayName
  fun hostTab(id: String) = RdTerminalSession(RdTerminalSessionOrigin.Host).also { s ->
    host { s.title.set(RdTerminalTitle(null, null, id)); ss[id] = s } } to tw.terminalWidgets.map(::shell).single { title(it) == id }
  fun newTab() = shell(tw.createShellWidget(null, null, true, false))
  fun texts(w: JBTerminalWidget) = (w.component as JBPanelWithEmptyText).emptyText
  // Tries up to 200 times, 25 ms apart, so it fails after about 5 seconds.
  fun waitFor(what: () -> Boolean) = assertTrue((1..200).any { what() || run { Thread.sleep(25); false } })
  // Lists the component and all its descendants depth-first, the root first.
  fun Component.all(): List<Component> = listOf(this) + (this as Container).components.flatMap { it.all() }
  inline fun <reified T> Component.find() = all().filterIsInstance<T>()

  @Test fun `host sessions open as tabs and new tabs share theirs`() {
    access(Full)
    hostTab("bash")
    // A session with no title; the widget list must still hold only bash and the new tab.
    host { ss["Host7"] = RdTerminalSession(RdTerminalSessionOrigin.Host) }
    val t = newTab()
    val name = message("terminal.session.tab.name")
    assertEquals(listOf("bash", name), tw.terminalWidgets.map { title(shell(it)) })
    // Resizing the client's tab to 9 by 2 must reach its session Host0, which also carries the
    // default tab name.
    t.terminal.resize(TermSize(9, 2), User)
    assertEquals(RdTerminalTitle(null, null, name) to RdTerminalSize(9, 2), ss["Host0"]!!.run { title.value to size.value })
    tab(t).closeAndHide()
    // Flushes the event queue so the close is handled; Host0 is removed, and bash and Host7 stay.
    SwingUtilities.invokeAndWait {}
    assertEquals(setOf("bash", "Host7"), ss.keys)
  }

  @Test fun `a tab follows its session`() {
    val (s, w) = hostTab("h")
    val typed = mutableListOf<Byte>().also { s.input.advise(lt) { b -> it += b } }
    host { s.output.fire("hi".toByteArray().toList()) }
    waitFor { "hi" in w.terminalTextBuffer.text }
    w.ttyConnector.write("ls".toByteArray())
    val t = w.terminal
    // The host sends width 0 and height 40; the client keeps width 80 and takes height 40.
    host { s.size.set(RdTerminalSize(0, 40)); s.title.set(RdTerminalTitle(null, "vim", "h")); s.scroll.set(7) }
    val size = t.terminalWidth to t.terminalHeight
    // For this host session a user resize to 70 by 9 is not sent back, so the session size stays 0
    // by 40.
    t.resize(TermSize(70, 9), User)
    // The user title becomes the first title field, keeping vim and h, and the tab shows me.
    w.terminalTitle.change { userDefinedTitle = "me" }
    // Scrolling one line moves the shared scroll value from 7 to 8.
    w.terminalPanel.verticalScrollModel.value += 1
    assertEquals(listOf("ls", 80 to 40, RdTerminalSize(0, 40), "me", RdTerminalTitle("me", "vim", "h"), 8),
                 listOf(String(typed.toByteArray()), size, s.size.value, title(w), s.title.value, s.scroll.value))
    val ui = w.asNewWidget().component
    host { s.closed.set(true); s.portForwardingSession.set(SessionPortForwarding(80, 8080)) }
    // A closed session shows one notification panel, and a port forwarding adds one panel;
    // clearing both removes them.
    assertEquals(message("terminal.message.terminal.closed") to 1, ui.find<EditorNotificationPanel>().single().text to ui.find<ThinClientPortForwardingPanelWidget>().size)
    host { s.closed.set(false); s.portForwardingSession.set(null); s.initialState.set("$ ") }
    assertEquals(0, ui.find<EditorNotificationPanel>().size + ui.find<ThinClientPortForwardingPanelWidget>().size)
    // initialState is written into the buffer and then reset to null.
    waitFor { "$ " in w.terminalTextBuffer.text && s.initialState.value == null }
    tab(w).closeAndHide()
    // Closing the tab marks the session closed, and the connector then reads -1.
    assertEquals(true to -1, s.closed.value to w.ttyConnector.read(CharArray(1), 0, 1))
    val ended = LifetimeDefinition()
    val input = ThinClientTerminalInputStream(ended, s)
    host { s.output.fire(listOf(7)) }
    ended.terminate()
    // A byte fired before the stream's lifetime ends is still read (7); after that, the read gives
    // -1.
    assertEquals(listOf(7, -1), listOf(input.read(), input.read()))
  }

  @Test fun `terminal access rules the new-tab action, the no-access tab and the warnings`() {
    val asked = mutableListOf<RdPermissionsRequest>().also { l -> perms.permissionsRequest.advise(lt) { l += it } }
    val action = ActionManager.getInstance().getAction("Terminal.NewTab")!!
    val run = { ActionManager.getInstance().tryToExecute(action, "T", SimpleDataContext.getProjectContext(project)).presentation }
    var p = run()
    assertTrue(!p.isEnabled && p.disabledIcon is LockedIcon && p.getClientProperty(CUSTOM_HELP_TOOLTIP) != null)
    val text = texts(newTab())
    assertEquals(message("terminal.creation.is.not.allowed.label"), text.lines[0].text)
    // Clicking the second text line asks the host for full access from ToolwindowContent.
    text.click(text.lines[1].text)
    assertEquals(listOf(RdPermissionsRequest("FULL_ACCESS", "ToolwindowContent")), asked)
    access(Full)
    p = run()
    assertTrue(p.isEnabled && p.disabledIcon == null && p.getClientProperty(CUSTOM_HELP_TOOLTIP) == null)
    val ui = tw.terminalWidgets.single().component
    access(Denied)
    // The listener is called by hand so the Denied change reaches the open tab, which then shows
    // one warning.
    ThinClientTerminalPermissionsListener().permissionsChanged()
    assertEquals(1, ui.find<EditorNotificationPanel>().size)
    access(Readonly)
    // Readonly removes the warning without a manual listener call.
    assertEquals(0, ui.find<EditorNotificationPanel>().size)
  }

  @Test fun `following the host shows its private terminal as a no-access tab`() {
    val users = UsersModel.create(lt, rd)
    val h = RdUserModel("h", "H", true)
    host { users.users["h"] = h; users.lead.set(h) }
    // Making h the lead opens a no-access tab and selects it.
    val c = tw.findNoAccessTab()!!
    assertSame(c.content, (tw.toolWindow.contentManager as TerminalContentManager).selected)
    assertEquals(message("terminal.session.unavailable"), texts(shell(c.terminalWidget)).lines.single().text)
    host { users.lead.set(null) }
    // Clearing the lead closes that tab, leaving no widgets.
    assertTrue(tw.terminalWidgets.isEmpty())
    val t = TerminalTitle().apply { change(TerminalTitleStateUpdate(RdTerminalTitle("u", "a", "d"))) }
    // A title update fills the user, application and default parts in that order: u, a, d.
    assertEquals("uad", t.run { userDefinedTitle + applicationTitle + defaultTitle })
  }
}
