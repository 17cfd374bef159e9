/*
 * Tests the thin client's debugger bridge. Host-side debugger and breakpoint models are written
 * through `host`, and the tests check the platform XDebugger objects the client builds from them.
 * HostTest is the shared fixture: a lifetime, a synchronous protocol, a project opened with that
 * protocol attached, and cleanup that disposes the project before it ends the lifetime. The
 * run-configuration tests use it as well. DebuggerTest covers the session lifecycle, stack frames
 * and evaluation replies, watch editors that appear as host documents, and breakpoints kept in
 * step in both directions.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.idea.TestApplication
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.testFramework.LightVirtualFile
import com.intellij.xdebugger.*
import com.intellij.xdebugger.breakpoints.*
import com.intellij.xdebugger.evaluation.*
import com.intellij.xdebugger.frame.*
import com.intellij.xdebugger.impl.XDebuggerUtilImpl
import com.jetbrains.ide.model.codeWithMe.*
import com.jetbrains.rd.framework.*
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.document.DocumentExtensionsProvider
import com.jetbrains.rdclient.protocol.attachProtocol
import com.jetbrains.rider.model.*
import com.jetbrains.thinclient.debugger.breakpoint.*
import com.jetbrains.thinclient.document.ThinClientDocumentHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

abstract class HostTest {
  val lifetime = LifetimeDefinition()
  val protocol = Protocol("host", SynchronousScheduler, null, lifetime)
  val project = TestApplication.openProject("p") { it.attachProtocol(protocol) }
  /**
   * This wraps protocol.fromHost so that a test's host-side writes read as one block.
   */
  fun host(block: () -> Unit) = protocol.fromHost(block)
  @AfterEach fun close() { ProjectManagerEx.getInstanceEx().closeAndDispose(project); lifetime.terminate() }
}

class DebuggerTest : HostTest() {
  /**
   * Adding an entry to this host map creates a client debug session, and removing the entry stops
   * it.
   */
  private val sessions = CodeWithMeDebuggerModel.create(lifetime, protocol).sessions
  private val sessionModel = CodeWithMeDebugSessionModel("Main", null)
  private val manager get() = XDebuggerManager.getInstance(project)
  /**
   * The session model is published under key 1, and the client's single resulting session is
   * returned.
   */
  private fun session() = host { sessions[1] = sessionModel }.let { manager.debugSessions.single() }
  private val file = LightVirtualFile("A.java", null, "")
  private val position get() = XDebuggerUtil.createPosition(file, 4)!!

  @Test fun sessions() {
    val session = session()
    // The client session takes its name from the host model and runs on ThinClientDebugProcess.
    assertTrue(session.sessionName == "Main" && session.debugProcess is ThinClientDebugProcess)
    host { sessions.remove(1) }
    // Removing the host entry must stop the client session and leave no sessions open.
    assertTrue(session.isStopped && manager.debugSessions.isEmpty())
  }

  @Test fun framesAndEvaluation() {
    val frames = List(3) { CodeWithMeStackFrameModel() }
    val stackModel = CodeWithMeExecutionStackModel("main")
    val session = session()
    // The frame handler is installed before the stack is made active, so the client already finds
    // frames on the first request.
    host { stackModel.computeFrames.set { frames }; sessionModel.activeStack.value = stackModel }
    val stack = session.suspendContext!!.getActiveExecutionStack()!!
    val out = mutableListOf<Any>()
    val container = object : XExecutionStack.XStackFrameContainer {
      override fun addStackFrames(stackFrames: List<XStackFrame>, last: Boolean) { out.add(listOf(stackFrames.size, last)) }
      override fun errorOccurred(errorMessage: String) { out += errorMessage }
    }
    // From index 0, all three frames must arrive in one batch marked as the last one.
    stack.computeStackFrames(0, container)
    // A failing host handler must reach the container through errorOccurred, carrying the
    // failure's message.
    host { stackModel.computeFrames.set { error("no frames") } }
    stack.computeStackFrames(1, container)
    val callback = object : XDebuggerEvaluator.XEvaluationCallback {
      override fun evaluated(result: XValue) { out += (result as ThinClientNamedValue).name }
      override fun errorOccurred(errorMessage: String) { out += errorMessage }
    }
    // The host gives three answers in turn: a value named "x", a fault with message "no x", and a
    // cancelled task.
    for (answer in listOf<RdTask<CodeWithMeValueModel>.() -> Unit>({ set(CodeWithMeValueModel("x", "int", "3")) }, { setFault(Exception("no x")) }, { setCancelled() })) {
      host { frames[0].evaluateExpression.setAsync { _, _ -> RdTask<CodeWithMeValueModel>().apply(answer) } }
      // The top frame maps to frames[0], whose handler was replaced just before this call.
      stack.getTopFrame()!!.getEvaluator()!!.evaluate("x", callback, null)
    }
    // A cancelled evaluation is reported with the fixed message "Evaluation was cancelled" and not
    // as a fault.
    assertEquals(listOf(listOf(3, true), "no frames", "x", "no x", "Evaluation was cancelled"), out)
  }

  @Test fun watches() {
    val editors = EditorFactory.getInstance()
    val opened = mutableListOf<Pair<EditableEntityId, List<DocumentExtension>>>()
    // Each document the client publishes to the host is recorded together with its extensions.
    host { Solution.create(lifetime, protocol).editors.documents.view(lifetime) { _, id, it -> opened += id to it.extensions.values.toList() } }
    val watches = session().debugProcess.getEditorsProvider()
    // An editor is opened on each watch document; the documents recorded above are the ones these
    // editors publish.
    val documents = listOf("order.total * 2", "b").map { watches.createDocument(project, it, position, EvaluationMode.EXPRESSION).also { d -> editors.createEditor(d, project) } }
    // The expected ids use each document's virtual file path with the "cwmDebuggerWatches" tag.
    val ids = documents.map { EditableEntityPathId(FileDocumentManager.getInstance().getFile(it)!!.path, "cwmDebuggerWatches") }
    assertEquals(ids.zip(documents) { id, d -> id to listOf(DebuggerWatchesInfo(d.text, CodeWithMeSourcePositionModel("/A.java", 4), "thinClientDebuggerWatchesProvider")) }, opened)
    // The two watches must get different ids with a ".java" path, and the synchronizer must wrap
    // the same Document instance.
    assertTrue(ids[0] != ids[1] && ids[0].path.endsWith(".java") && ThinClientDocumentHost.getInstance(project).tryGetSynchronizer(ids[0])!!.document === documents[0])
    val provider = DocumentExtensionsProvider.EP_NAME.getExtensions(project).filterIsInstance<ThinClientDebuggerWatchesProvider>().single()
    // An ordinary editor that the watches provider did not create gets no extensions.
    assertEquals(listOf<Any>(), provider.getExtensions(editors.createEditor(editors.createDocument("a"), project)))
  }

  @Test fun breakpoints() {
    val model = ThinClientBreakpointHost.getInstance(project).model
    val types = XBreakpointType.EXTENSION_POINT_NAME
    fun ids() = types.extensionList.filter { it is ThinClientCustomBreakpointType || it is ThinClientLineBreakpointType }.map { it.id }
    // The host advertises a line type with id "line" and a custom type with id "c"; each one must
    // show up as a client breakpoint type.
    host { model.breakpointTypes["l"] = LineBreakpointTypeModel("line", "L"); model.breakpointTypes["c"] = CustomBreakpointTypeModel("c", "C") }
    assertEquals(listOf("line", "c"), ids())
    // Removing a type from the host map must unregister its client breakpoint type.
    host { model.breakpointTypes.remove("c") }
    assertEquals(listOf("line"), ids())
    // This waits for the event thread to run any work queued by the type changes above.
    application.invokeAndWait {}
    val temporary = types.extensionList.filterIsInstance<TemporaryLineBreakpointType>().single { it.canPutAt(file, 4, project) }
    val sent = mutableListOf<String>()
    // Each breakpoint the client sends to the host is recorded by its type id.
    host { model.breakpoints.view(lifetime) { _, _, it -> sent += it.typeId } }
    // There are three host answers: only "line" fits, no type fits, and a failure. Per the checks
    // below, only the first answer leads to a breakpoint.
    for (answer in listOf({ listOf("line") }, { listOf() }, { error("busy") })) {
      host { model.getCanPutAtTypes.set { assertEquals(CanPutAtArgs("/A.java", 4), it); answer() } }
      XDebuggerUtilImpl.toggleAndReturnLineBreakpoint(project, listOf(temporary), position, false, null, true)
    }
    val all = manager.breakpointManager.allBreakpoints
    val breakpoint = all.single() as XLineBreakpoint<*>
    assertTrue(breakpoint.type.id == "line" && breakpoint.fileUrl == file.url && breakpoint.line == 4 && sent == listOf("line"))
    assertEquals(listOf(CodeWithMeBreakpointModel("line", file.url, 4)), model.breakpoints.values.toList())
    // Removing the breakpoint on the client must also remove it from the host model.
    manager.breakpointManager.removeBreakpoint(breakpoint)
    assertTrue(model.breakpoints.isEmpty())
    host { model.breakpoints["h"] = CodeWithMeBreakpointModel("line", "file:///A", 2) }
    // On the client, the file url's scheme is rewritten to "codewithme".
    assertEquals("codewithme:///A", (all.single() as XLineBreakpoint<*>).fileUrl)
    host { model.breakpoints.remove("h") }
    // Removing the breakpoint on the host must remove it on the client.
    assertTrue(all.isEmpty())
  }
}
