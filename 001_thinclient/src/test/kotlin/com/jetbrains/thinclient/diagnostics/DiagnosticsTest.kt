/*
 * Tests the thin client's diagnostics features against a simulated host. These are log collection
 * and issue reporting, answering the host's own log request, ping timing, read-only mode and the
 * write-lock status bar widget. The companion object sets the upload directory and the log path
 * once, before any instance opens a project. Host log replies travel through a real
 * FileTransmissionHandler on the same protocol, so files cross between sides the way they do in
 * use. Several features finish asynchronously, so those tests poll with waitFor.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.idea.TestApplication
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.WritingAccessProvider
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.io.URLUtil
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.fromHost
import com.jetbrains.rd.platform.diagnostics.FileTransmissionHandler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.protocol.attachProtocol
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.CodeWithMeDiagnosticsModel
import com.jetbrains.rider.model.FileTransmissionModel
import com.jetbrains.rider.model.FileTransmissionRequest
import com.jetbrains.rider.model.LogFileData
import com.jetbrains.rider.model.ReadonlyModeReasons
import com.jetbrains.rider.model.WriteLockInfo
import com.jetbrains.thinclient.internal.ThinClientWriteLocksIndicatorFactory
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import javax.swing.SwingUtilities

class DiagnosticsTest {
  companion object {
    /**
     * The report-issue tests expect uploads to land in this temporary directory, which the system
     * property points to.
     */
    private val uploads = Files.createTempDirectory("uploads").toFile().also { System.setProperty("thinclient.upload.dir", it.path) }

    init {
      // A fake client log directory holding one idea.log with "client log"; the zip checks look
      // for that text.
      val logs = Files.createTempDirectory("logs").toFile()
      File(logs, "idea.log").writeText("client log")
      System.setProperty("idea.log.path", logs.path)
    }
  }

  /**
   * The models live for Lifetime.Eternal and are never ended, so close only disposes the project.
   */
  private val protocol = Protocol("host", SynchronousScheduler, null, Lifetime.Eternal)
  private val project = TestApplication.openProject("diagnostics") { it.attachProtocol(protocol) }
  private val model = CodeWithMeDiagnosticsModel.create(Lifetime.Eternal, protocol)
  private val hostFiles = FileTransmissionHandler(Lifetime.Eternal, FileTransmissionModel.create(Lifetime.Eternal, protocol))

  @AfterEach
  fun close() {
    // The project is disposed on the Swing event thread.
    SwingUtilities.invokeAndWait { ProjectManagerEx.getInstanceEx().closeAndDispose(project) }
  }

  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    // The condition is checked every 20 ms, and the test fails once 5000 ms have passed.
    while (!condition()) { assertTrue(System.currentTimeMillis() < end, "timed out"); Thread.sleep(20) }
  }

  private fun hostSendsLogs(content: String) = protocol.fromHost {
    // Each getLog call sends a new temporary file that holds `content`, under a fresh UUID.
    model.getLog.set { _ ->
      val request = FileTransmissionRequest("host.zip", UUID.randomUUID())
      // The host waits until the transfer has finished, and only then answers.
      hostFiles.sendFileAsync(File.createTempFile("host", ".zip").apply { writeText(content) }, request).get()
      // The client fetches the file by this name and UUID.
      LogFileData(request.name, request.uuid)
    }
  }

  /**
   * The action is looked up by id and collectLogs is called directly. The result is the collected
   * file, or null when collection fails.
   */
  private fun collectLogs(withClientLogs: Boolean) =
    (ActionManager.getInstance().getAction("CodeWithMeClientCollectZippedLogs") as CodeWithMeClientCollectZippedLogsAction)
      .collectLogs(project, ProgressIndicator(), withClientLogs)

  private fun zipText(zip: File, entry: String) = ZipFile(zip).use { it.getInputStream(it.getEntry(entry)).reader().readText() }

  @Test
  fun `report issue uploads the host's logs and opens the issue page with their link`() {
    hostSendsLogs("host log")
    val action = ActionManager.getInstance().getAction("CodeWithMeClientReportIssue")!!
    // With no project in the data context, the action must be hidden.
    assertTrue(!ActionManager.getInstance().tryToExecute(action, "", SimpleDataContext.getProjectContext(null)).presentation.isVisible)

    Messages.headlessAnswer = Messages.CANCEL
    SwingUtilities.invokeAndWait { ActionManager.getInstance().tryToExecute(action, "", SimpleDataContext.getProjectContext(project)) }
    // Cancelling the confirmation dialog must upload nothing.
    assertEquals(0, uploads.listFiles()!!.size)

    val out = ByteArrayOutputStream()
    val stdout = System.out
    // The opened page is expected on standard output after "Browse: ", so output is captured here
    // and restored in finally.
    System.setOut(PrintStream(out, true))
    try {
      Messages.headlessAnswer = Messages.OK
      SwingUtilities.invokeAndWait { ActionManager.getInstance().tryToExecute(action, "", SimpleDataContext.getProjectContext(project)) }
      // Uploading and opening the page happen asynchronously, so the test waits for the text to
      // appear.
      waitFor { out.toString().contains("Browse: ") }
    } finally { System.setOut(stdout) }
    val uploaded = uploads.listFiles()!!.single()
    assertEquals("host log", uploaded.readText())
    // The URL-encoded issue text must contain a logs line that points at the upload's URI, placed
    // between the description and the OS section.
    assertTrue(out.toString().contains(URLUtil.encodeURIComponent("\n\nLogs (visible to JetBrains only): ${uploaded.toURI()}\n\nOS: ")))
  }

  @Test
  fun `collect logs zips the local logs, or receives the host's zip`() {
    // Passing false gives a zip of the local log directory.
    assertEquals("client log", zipText(collectLogs(false)!!, "idea.log"))
    hostSendsLogs("host log")
    // Passing true gives the file fetched from the host.
    val file = collectLogs(true)!!
    assertTrue(file.name.startsWith("CodeWithMe-logs-"))
    // The host's file is saved unchanged, under a name starting with "CodeWithMe-logs-".
    assertEquals("host log", file.readText())
  }

  @Test
  fun `host rejection, faults and cancellation are shown as errors`() {
    // Each host answer is paired with the message the client must show. A null answer counts as a
    // rejection. A blank exception message is replaced by fixed text.
    val answers = listOf<Pair<(Unit) -> LogFileData?, String>>(
      { _: Unit -> null } to "Host rejected the request",
      { _: Unit -> throw IllegalStateException("disk full") } to "disk full",
      { _: Unit -> throw IllegalStateException(" ") } to "Empty error message. See logs for a stack trace",
      { _: Unit -> throw CancellationException() } to "Cancelled")
    for ((answer, message) in answers) {
      protocol.fromHost { model.getLog.set(answer) }
      // Every failing case must make collectLogs return null.
      assertNull(collectLogs(true))
      assertEquals(message, Messages.lastMessage)
    }
  }

  @Test
  fun `host's log request is answered with the zipped local logs, or null when cancelled`() {
    // When the host starts getLog, the client must answer with data named "logs.zip".
    val data = protocol.fromHost { model.getLog.start(Unit) }.result.valueOrThrow.unwrap()!!
    assertEquals("logs.zip", data.name)
    // The host fetches the file by its name and UUID, waiting up to ten seconds.
    val zip = hostFiles.receiveFileAsync(FileTransmissionRequest(data.name, data.uuid)).get(10, TimeUnit.SECONDS)
    assertEquals("client log", zipText(zip, "idea.log"))

    // With modal progress cancelled, the client must answer null. The flag is reset in finally so
    // later tests are not affected.
    ProgressManager.cancelModalProgress = true
    try { assertNull(protocol.fromHost { model.getLog.start(Unit) }.result.valueOrThrow.unwrap()) }
    finally { ProgressManager.cancelModalProgress = false }
  }

  @Test
  fun `ping measures the round trip and pings again a second after each reply`() {
    val pings = CopyOnWriteArrayList<Long>()
    // The host handler records when each ping arrives and takes 30 ms to reply.
    protocol.fromHost { model.pingDirect.set { _ -> pings.add(System.nanoTime()); Thread.sleep(30) } }
    waitFor { pings.size >= 2 }
    // The measured round trip must be at least the handler's 30 ms delay.
    assertTrue(ThinClientDiagnosticsService.getInstance(project).pingDirect.value >= 30)
    // The next ping comes a second after the previous reply. After a 30 ms handler the gap is
    // about 1030 ms, and checking for 950 ms leaves margin.
    assertTrue(pings[1] - pings[0] >= 950_000_000)
  }

  @Test
  fun `read-only mode refuses every file with its reason`() {
    val provider = WritingAccessProvider.EP_NAME.getExtensions(project).filterIsInstance<ThinClientWriteAccessProvider>().single()
    val files = listOf(LightVirtualFile("a.txt"))
    val readonlyMode = IdeBackend.getInstance(project).solution.readonlyMode
    protocol.fromHost { readonlyMode.set(ReadonlyModeReasons.Build) }
    // During a build, every requested file must be refused.
    assertEquals(files, provider.requestWriting(files).toList())
    // The read-only message must start with the build reason.
    assertTrue(provider.getReadOnlyMessage().startsWith("The project is being built"))
    protocol.fromHost { readonlyMode.set(null) }
    // Once the reason is cleared, no file is refused and the message is empty.
    assertTrue(provider.requestWriting(files).isEmpty())
    assertEquals("", provider.getReadOnlyMessage())
  }

  @Test
  fun `a foreign write lock shows its user until a second after the last lock`() {
    val factory = StatusBarWidgetFactory.EP_NAME.extensionList.filterIsInstance<ThinClientWriteLocksIndicatorFactory>().single()
    val widget = factory.createWidget(project)
    // The widget is installed on a bare StatusBar stub, and `idle` is its text while no lock is
    // held.
    widget.install(object : StatusBar {})
    val idle = widget.text
    val locks = IdeBackend.getInstance(project).solution.writeLockAcquired
    protocol.fromHost { locks.fire(WriteLockInfo("alexander", "Typing")) }
    // A foreign lock shows the user name cut to its first seven characters.
    assertEquals("alexand", widget.text)
    assertEquals(Color.RED, widget.foreground)
    assertTrue(widget.font.isBold)
    // The text must go back to `idle` after the locks stop.
    waitFor { widget.text == idle }

    protocol.fromHost { locks.fire(WriteLockInfo("bob", "Typing")) }
    // The widget is disposed right after a new lock arrives.
    factory.disposeWidget(widget)
    Thread.sleep(1300)
    // Even after more than a second, the disposed widget must still show the last user.
    assertEquals("bob", widget.text)
  }
}
