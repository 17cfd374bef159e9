package com.jetbrains.thinclient

import com.intellij.codeWithMe.ClientId
import com.intellij.idea.TestApplication
import com.intellij.notification.*
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.application.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.*
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.ui.components.labels.LinkLabel
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.rd.framework.fromHost
import com.jetbrains.rd.platform.standins.*
import com.jetbrains.rd.platform.util.*
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.protocol.protocolHost
import com.jetbrains.thinclient.editors.ThinClientStartupActivity
import org.bouncycastle.asn1.x500.X500Name
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.*
import java.net.*
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.swing.*

class ConnectTest {
  companion object {
    @JvmStatic @BeforeAll fun start() { TestApplication.start() }
  }

  private val closeables = mutableListOf<AutoCloseable>()

  @AfterEach fun tearDown() {
    closeables.forEach { it.close() }
    edt { ProjectManagerEx.getInstanceEx().closeAndDisposeAllProjects(false) }
  }

  private fun edt(f: () -> Unit) = SwingUtilities.invokeAndWait(f)
  // Shared by every host that this test instance starts. URLs pin it by its fingerprint after
  // #fp=.
  private val certificate = SelfSignedCertificate.generate(X500Name("CN=h")).certificate
  private fun host(decline: Boolean = false, port: Int = 0) = HostStandIn(port, "Demo", decline, certificate).also { closeables += it }
  // The connect limit, 20 s by default, stays under the 30 s that the test waits for the future.
  private fun connect(url: String, timeout: Long = 20) =
    ThinClientProjectInitializer.connectAndOpenProject(URI(url), "alice", Duration.ofSeconds(timeout)).get(30, TimeUnit.SECONDS)
  private fun lobbyProject(): Project {
    val host = host()
    val lobby = LobbyStandIn(0, host.port, "my/proj:1", "999.9").also { closeables += it }
    return connect("http://127.0.0.1:${lobby.port}/s#fp=${host.certificate.sha3Fingerprint}").second!!
  }
  private fun action(id: String) = ActionManager.getInstance().getAction(id)!!
  private fun visible(id: String, project: Project?) =
    AnActionEvent.createFromAnAction(action(id), null, "t", SimpleDataContext.getProjectContext(project)).also { edt { action(id).update(it) } }.presentation
  private fun run(id: String, project: Project? = null) = edt { ActionManager.getInstance().tryToExecute(action(id), "t", SimpleDataContext.getProjectContext(project)) }
  private fun waitUntil(f: () -> Boolean) = repeat(100) { if (!f()) Thread.sleep(100) }
  private val opened get() = ProjectManager.getInstance().openProjects
  // Binds a port and releases it at once, so nothing listens on it afterwards.
  private fun freePort() = ServerSocket(0).use { it.localPort }

  @Test fun `headless start opens the host's project`() {
    val host = host()
    // The headless starter is found by its command name, and premain then main are run with the
    // same arguments.
    val starter = ExtensionPointName<ApplicationStarter>("com.intellij.appStarter").extensionList.first { it.getCommandName() == "thinClient-headless" }
    val args = listOf("thinClient-headless", host.url, "alice")
    starter.premain(args.toMutableList())
    starter.main(args)
    // Starting headless switches the local client id to the thin client's.
    assertEquals(ThinClientId.getInstance(), ClientId.localId)
    assertEquals(host.url, ThinClientWelcomeFrameProvider.getInstance().urlToConnect)
    waitUntil { opened.isNotEmpty() }
    assertEquals("Demo", opened.single().name)
  }

  @Test fun `Connect is enabled with both fields and reports failures`() {
    val frame = ThinClientWelcomeFrameProvider.getInstance()
    // The form's first two text fields are taken, in order, as user name and URL.
    val (user, url) = frame.createFrame().components.filterIsInstance<JTextField>()
    fun enter(u: String, l: String) = edt { user.text = u; url.text = l }
    enter("alice", "")
    assertFalse(visible("ThinClientConnect", null).isEnabled)
    // With blank fields, running the action must show no message at all.
    enter(" ", " ")
    Messages.lastMessage = null
    run("ThinClientConnect")
    assertNull(Messages.lastMessage)
    // A URL that does not parse is reported with its text in the message.
    enter("alice", "not a url")
    run("ThinClientConnect")
    assertTrue(Messages.lastMessage!!.contains("not a url"))
    enter("alice", host(decline = true).url)
    run("ThinClientConnect")
    // Right after a run the form is locked; it opens again once the declined attempt ends.
    assertFalse(url.isEnabled)
    waitUntil { url.isEnabled }
    assertEquals("Could not connect: Connection declined by host", Messages.lastMessage)
    enter("alice", host().url)
    run("ThinClientConnect")
    assertFalse(url.isEnabled)
    waitUntil { opened.isNotEmpty() }
    assertEquals("Demo", opened.single().name)
  }

  @Test fun `lobby join gives the host's endpoints and a cleaned project name`() {
    val project = lobbyProject()
    // The lobby's name my/proj:1 becomes my_proj_1, with the slash and the colon each replaced.
    assertEquals("my_proj_1", project.name)
    // The build number reaches the project through the connection data stored under
    // projectConnectionDataKey.
    assertEquals("999.9", project.getUserData(ThinClientProjectInitializer.projectConnectionDataKey)!!.hostBuildNumber)
  }

  @Test fun `disconnect closes the project and shows the welcome frame`() {
    val project = connect(host().url).second!!
    run("ThinClientDisconnect", project)
    // An empty call on the Swing thread waits for the work that the disconnect queued there.
    edt { }
    assertTrue(project.isDisposed)
    assertFalse(project.lifetime.isAlive)
    assertTrue(WelcomeFrame.isShown)
  }

  @Test fun `version mismatch indicator shows both builds`() {
    val id = "ThinClientVersionMismatchIndicator"
    // The main toolbar group holds exactly the disconnect action and the indicator, in that order.
    assertEquals(listOf("ThinClientDisconnect", id).map(::action), (action("ThinClientMainToolbar") as DefaultActionGroup).getChildren(null).toList())
    assertFalse(visible(id, null).isVisible)
    val project = lobbyProject()
    assertFalse(visible(id, project).isVisible)
    // Marking a model as out of sync is what makes the indicator visible.
    project.protocolHost.protocol.outOfSyncModels += "SolutionModel"
    val presentation = visible(id, project)
    assertTrue(presentation.isVisible)
    edt { ((action(id) as CustomComponentAction).createCustomComponent(presentation) as LinkLabel<*>).doClick() }
    // The message names both the host build 999.9 and this client's build.
    assertTrue(Messages.lastMessage!!.contains("999.9") && Messages.lastMessage!!.contains(ApplicationInfo.getInstance().build.asString()))
  }

  @Test fun `start-up jumps to the host and tells of imported settings once`() {
    val project = connect(host().url).second!!
    val protocol = project.protocolHost.protocol
    val users = UsersModel.create(project.lifetime, protocol)
    val jumps = mutableListOf<String>()
    users.jumpTo.advise(project.lifetime) { jumps += it }
    val notes = mutableListOf<String>()
    project.messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications { override fun notify(n: Notification) { notes += n.content } })
    edt { }
    // Adds user h as if the host had sent it.
    protocol.fromHost { users.users["h"] = RdUserModel("h", "Bob", true) }
    // The start-up activity reads and clears this property; its value ProductX2021.1 appears as
    // ProductX 2021.1 in the notification.
    System.setProperty("intellij.config.imported.from.other.product", "ProductX2021.1")
    ExtensionPointName<StartupActivity>("com.intellij.postStartupActivity").extensionList.filterIsInstance<ThinClientStartupActivity>().single().runActivity(project)
    edt { }
    // User h is expected to be jumped to twice, and exactly one notification is expected.
    assertEquals(listOf("h", "h"), jumps)
    assertEquals(listOf("Settings were imported from ProductX 2021.1"), notes)
    assertNull(System.getProperty("intellij.config.imported.from.other.product"))
  }

  @Test fun `retries every 2 s until the host listens`() {
    val port = freePort()
    val start = System.nanoTime()
    val future = ThinClientProjectInitializer.connectAndOpenProject(URI("tcp://127.0.0.1:$port#fp=${certificate.sha3Fingerprint}"), "alice", Duration.ofSeconds(20))
    // The host appears about 3 s in; with 2 s between attempts, success cannot come before the
    // attempt at about 4 s.
    Thread.sleep(3000)
    host(port = port)
    assertEquals("Demo", future.get(20, TimeUnit.SECONDS).second!!.name)
    // 4e9 ns is 4 s.
    assertTrue(System.nanoTime() - start >= 4e9)
  }

  @Test fun `no host within the limit ends as cancelled`() {
    // A 1 s limit with nothing listening ends with exit code 179.
    assertEquals(179, connect("tcp://127.0.0.1:${freePort()}", 1).first.exitCode)
  }

  @Test fun `a declining host gives 181`() {
    val (result, project) = connect(host(decline = true).url)
    assertEquals(181, result.exitCode)
    assertNull(project)
  }

  @Test fun `no pin, or one other than the host's certificate, doesn't connect`() {
    val port = host().port
    // A pin of 00 and a URL with no pin both end within 1 s, with no project and exit code 179.
    for (url in listOf("tcp://127.0.0.1:$port#fp=00", "tcp://127.0.0.1:$port")) {
      val (result, project) = connect(url, 1)
      assertNull(project)
      assertEquals(179, result.exitCode)
    }
  }
}
