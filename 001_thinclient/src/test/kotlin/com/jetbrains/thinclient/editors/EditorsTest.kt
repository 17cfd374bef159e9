/*
 * Tests editor and document synchronization between the thin client and a simulated host, plus the
 * editor-related extensions: tab titles and colours, Enter and undo handling, action timestamps
 * and empty-editor text. Each test instance opens document "A" with one Main text control, so `e`
 * is a live client editor. `sent` records every editor change request that the client sends. The
 * helpers `h`, `open` and `control` write host-side models, and `rec` collects a signal's values
 * into a list for the test's lifetime. Many tests compare one list of expected values, so a whole
 * scenario shows up as a single assertion.
 */
package com.jetbrains.thinclient.editors

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeWithMe.ClientId
import com.intellij.ide.actions.UndoRedoAction
import com.intellij.idea.TestApplication
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.*
import com.intellij.openapi.fileEditor.impl.*
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.wm.impl.ProjectFrameHelper
import com.intellij.psi.PsiFile
import com.intellij.psi.search.scope.packageSet.*
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.FileColorManager
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.ide.model.codeWithMe.*
import com.jetbrains.rd.framework.*
import com.jetbrains.rd.platform.codeWithMe.editors.*
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.actions.base.BackendDelegatingActionCustomization
import com.jetbrains.rdclient.actions.cwm.*
import com.jetbrains.rdclient.document.*
import com.jetbrains.rdclient.editorActions.*
import com.jetbrains.rdclient.protocol.attachProtocol
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.*
import com.jetbrains.thinclient.IntellijClientBundle
import com.jetbrains.thinclient.document.ThinClientDocumentHost
import com.jetbrains.thinclient.navigation.ThinClientBaseTooltipLinkHandler
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.assertEquals
import java.awt.Color
import java.util.logging.*
import javax.swing.*

class EditorsTest {
  val lt = LifetimeDefinition()
  val p = Protocol("e", SynchronousScheduler, null, lt)
  val pj = TestApplication.openProject("e") { it.attachProtocol(p) }
  val sol = IdeBackend.getInstance(pj).solution
  val eds = sol.editors
  // The text is 50 repetitions of two 6-character lines: 100 lines and 600 characters.
  val doc = open("A", "line0\nline1\n".repeat(50))
  val id = control(TextControlKind.Main)
  // The model exists because `control` registered it on the host just above.
  val model = eds.textControls[id]!!
  val e = ed(id)
  val sent = rec(eds.editorChanges)
  // (0, 0) is the version of a document that no side has changed yet.
  val v0 = RdDocumentVersion(0, 0)

  // The subscription lasts as long as `lt`, and the list keeps every value in the order it
  // arrived.
  fun <T> rec(s: ISource<T>) = ArrayList<T>().also { l -> s.advise(lt) { l += it } }
  fun h(f: () -> Unit) = p.fromHost(f)
  fun open(path: String, text: String) = EditableEntityPathId(path, "t").also {
    // The VFS entry takes the file name from the part after the last '/'.
    h { VfsModel.create(lt, p).files[path] = VfsFileModel(path.substringAfterLast('/'), text.toByteArray()); eds.documents[it] = EditableEntity(text) }
  }
  // Every control made here belongs to `doc` with index 0; only the kind changes.
  fun control(kind: TextControlKind) = TextControlId(doc, 0, kind).also { h { eds.textControls[it] = TextControlModel() } }
  fun ed(i: TextControlId) = ThinClientTextControlHost.getInstance(pj).tryGetEditor(i)!!
  fun syncOf(d: EditableEntityId) = ThinClientDocumentHost.getInstance(pj).tryGetSynchronizer(d)!!
  fun at(o: Int) = RdCaretOffsets(listOf(o))
  // Each selection used in these tests starts at offset 0 and ends at `e`.
  fun sel(e: Int) = RdSelectionRanges(listOf(RdTextRange(0, e)))
  // The project is always in the context; extra pairs are added after it.
  fun ctx(vararg d: Pair<DataKey<*>, Any?>) = SimpleDataContext.of(CommonDataKeys.PROJECT to pj, *d)

  @AfterEach
  fun close() {
    ProjectManagerEx.getInstanceEx().closeAndDispose(pj)
    lt.terminate()
  }

  @Test
  fun documents() {
    val b = syncOf(open("B", "b"))
    val a = syncOf(doc)
    val toHost = rec(eds.documents[doc]!!.changesToHost)
    // A local insert of "!" at 0 must be sent as RdTextChange(0, "", "!") with version (0, 1).
    a.document.insertString(0, "!")
    // The host then answers with a change at version (1, 1).
    h { eds.documents[doc]!!.changesFromHost.fire(RdTextChange(0, "!", "", RdDocumentVersion(1, 1))) }
    // Document A ends at version (1, 1), while document B, which nobody touched, stays at v0.
    assertEquals(listOf(RdTextChange(0, "", "!", RdDocumentVersion(0, 1)), RdDocumentVersion(1, 1), v0), toHost + a.version + b.version)
  }

  @Test
  fun localChanges() {
    e.caretModel.moveToOffset(7)
    // Moving to the same offset again must send nothing.
    e.caretModel.moveToOffset(7)
    e.selectionModel.setSelection(0, 5)
    // The caret move from 0 to 7 raises the editor version from 0 to 1, and the selection from 0
    // to 5 raises it from 1 to 2. The document version stays v0.
    assertEquals(listOf(RdEditorChangeRequest(RdCaretChange(at(0), at(7), id), RdEditorVersion(0), RdEditorVersion(1), v0),
      RdEditorChangeRequest(RdSelectionChange(sel(0), sel(5), id), RdEditorVersion(1), RdEditorVersion(2), v0)), sent)
    // A Preview-kind control gets no editor synchronizer.
    assertEquals(null, ed(control(TextControlKind.Preview)).editorSynchronizer)
  }

  @Test
  fun hostCaret() {
    val errors = ArrayList<LogRecord>()
    val log = Logger.getLogger("#com.jetbrains.rdclient.editors")
    // Only SEVERE records from the editors logger are collected.
    log.addHandler(object : StreamHandler() { override fun publish(r: LogRecord) { if (r.level == Level.SEVERE) errors += r } })
    h { model.changesFromHost.fire(RdCaretChange(at(0), at(12), id)) }
    // The host's old offset 0 matches the client caret, so the caret moves to 12 without an error.
    assertEquals(listOf(12, 0), listOf(e.caretModel.offset, errors.size))
    h { model.changesFromHost.fire(RdCaretChange(at(3), at(20), id)) }
    // The host claims old offset 3 while the caret is at 12. The client still applies 20 and logs
    // one severe error. It sends nothing back, and the editor version becomes 2.
    assertEquals(listOf(20, 1, 0, 2), listOf(e.caretModel.offset, errors.size, sent.size, e.editorSynchronizer!!.version.version))
  }

  @Test
  fun scrollViewportSettings() {
    h { model.scrollRequest.fire(ScrollingInfo(360, ScrollingKind.Center)) }
    // After the host centres offset 360, the top of the visible area is expected at 800.
    val y = e.scrollingModel.visibleArea.y
    h { model.scrollRequest.fire(ScrollingInfo(null, ScrollingKind.MakeVisible)) }
    val ranges = rec(model.visibleRange.change)
    // Five scroll steps 20 ms apart must not report a visible range yet.
    for (i in 1..5) e.scrollingModel.scrollVertically(16 * i).also { Thread.sleep(20) }
    val early = ranges.size
    // After 400 ms without scrolling, exactly one range, 30 to 155, must be reported.
    Thread.sleep(400)
    h { model.tabSize.set(8); model.useTab.set(true) }
    val sync = e.editorSynchronizer!!
    sync.setVisible(false)
    // Tab size and tab use come from the host, while indent size stays null. setVisible(false)
    // must reach the host model.
    assertEquals(listOf(800, 0, listOf(RdTextRange(30, 155)), 8, null, true, false),
      listOf(y, early, ranges, sync.tabSize, sync.indentSize, sync.useTab, model.isVisible.value))
  }

  @Test
  fun clientsNavigationLinks() {
    // Client "a" is on `doc` and client "b" is on a separate document B.
    h { eds.activeClients["a"] = doc; eds.activeClients["b"] = open("B", "") }
    val nav = rec(sol.navigate)
    val links = rec(sol.navigationModel.tooltipLinkClicked)
    pj.service<GuestNavigationService>().navigateViaBackend("A", 42)
    val handler = object : ThinClientBaseTooltipLinkHandler("#r") {}
    // Only client "a" is listed for `e`. A link clicked in a synchronized editor is handled and
    // sent with its control id. In a plain local editor it is not handled.
    assertEquals(listOf(listOf(ClientId("a")), true, false, NavigationByPath("A", 42), TooltipLinkNavigationRequest("#r", "x", id)),
      listOf(pj.service<CodeWithMeEditorService>().getActiveClients(e), handler.handleLink("x", e),
        handler.handleLink("y", EditorFactory.getInstance().createEditor(DocumentImpl(""), pj))) + nav + links)
  }

  @Test
  fun titleColourOrder() {
    val props = DocumentProjectProperties()
    // A plain in-memory file gets no tab colour from any provider.
    val none = EditorTabColorProvider.EP_NAME.extensionList.firstNotNullOfOrNull { it.getEditorTabColor(pj, LightVirtualFile("Foo.kt", null, "x")) }
    // The host document gets project properties, so its scope can set the tab colour.
    h { eds.documents[open("/w/Foo.kt", "x")]!!.extensions["projectProperties"] = props }
    val file = VirtualFileManager.getInstance().findFileByUrl("codewithme:///w/Foo.kt")!!
    fun color() = EditorTabColorProvider.EP_NAME.extensionList.firstNotNullOfOrNull { it.getEditorTabColor(pj, file) }
    // Three stages: a host scope with explicit colour value 0x123456; a host scope with colour
    // name "Green"; and a local named scope "S" coloured "Blue" added while the host scope still
    // names Green.
    val colors = listOf(RdProjectScope("S", null, 0x123456), RdProjectScope("S", "Green", 1), null).map {
      if (it == null) NamedScopesHolder.getAllNamedScopeHolders(pj)[0].scopes += NamedScope("S", "Blue") else h { props.scope.set(it) }
      color()
    }
    val fc = FileColorManager.getInstance(pj)
    // With file colours turned off for tabs, the last colour lookup must give null.
    fc.isEnabledForTabs = false
    // The tab title is the file name, not the full path.
    assertEquals(listOf("Foo.kt", null, Color(0x123456), fc.getColor("Green"), fc.getColor("Blue"), null),
      listOf(EditorTabTitleProvider.EP_NAME.extensionList.single().getEditorTabTitle(pj, file), none) + colors + color())
  }

  @Test
  fun enterTypingUndo() {
    // A PsiFile proxy that answers null to every call; the Enter handler gets only this.
    val file = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PsiFile::class.java)) { _, _, _ -> null } as PsiFile
    val enter = EnterHandlerDelegate.EP_NAME.extensionList.single()
    var synced = false
    // The typing-synced callback is expected to run at once, so `synced` is true when checked.
    pj.service<ITypingSessions>().adviseBackendTypingsSynced("x", lt) { synced = true }
    val field = JTextField()
    // Each customization is asked to update the "$Undo" action with a JTextField as the context
    // component.
    fun offered() = BackendDelegatingActionCustomization.EP_NAME.extensionList.map { it.frontendUpdate("\$Undo", ctx(PlatformDataKeys.CONTEXT_COMPONENT to field), null, "p") }
    val before = offered()
    // Once the field is marked to ignore the Swing undo manager, both customizations must change
    // from false to true.
    field.putClientProperty(UndoRedoAction.IGNORE_SWING_UNDO_MANAGER, true)
    // preprocessEnter must return DefaultSkipIndent and postProcessEnter must return Stop, and the
    // custom typing-session policy forces itself off.
    assertEquals(listOf("DefaultSkipIndent", "Stop", true, true, false, false, true, true),
      listOf(enter.preprocessEnter(file, e, Ref(0), Ref(0), ctx(), null).name, enter.postProcessEnter(file, e, ctx()).name,
        CustomTypingSessionPolicy.EP_NAME.extensionList.single().forceDisable(), synced) + before + offered())
  }

  @Test
  fun stampsValidator() {
    e.caretModel.moveToOffset(5)
    e.selectionModel.setSelection(0, 5)
    val requests = rec(sol.executeAction)
    // Copy runs with the caret at 5 and a selection from 0 to 5, and must send one executeAction
    // request.
    FrontendAsyncActionHost.getInstance(pj).execute("\$Copy", ctx(CommonDataKeys.EDITOR to e), "P")
    val d = DocumentTimestampModel(doc, v0)
    // The expected editor stamp is one caret with the selection marker from 0 to 5 and offset 5,
    // both on document v0.
    val stamp = EditorTimestampModel(id, listOf(CaretTimestampModel(RangeMarkerTimestampModel(RdTextRange(0, 5), true, d), OffsetTimestampModel(5, false, d))))
    val pv = ProjectViewTimestampModel(emptyList())
    val provider = ActionTimestampModelProvider.EP_NAME.getExtensions(pj).first()
    val v = FrontendActionTimestampValidator.EP_NAME.getExtensions(pj).single()
    // Each call checks two stamp sets taken for action "a".
    fun ok(a: List<ActionTimestampModel>, b: List<ActionTimestampModel>) = v.validate("a", ActionTimestampSetModel(a), ActionTimestampSetModel(b))
    // The editor stamp affects control `id` and document `doc`. Dropping the carets still passes,
    // and a missing project-view stamp passes. A project-view stamp with a different list fails.
    assertEquals(listOf(listOf(stamp, pv), listOf(id, doc), true, true, false), listOf(requests.single().timestamps.models,
      provider.getAffectedEditors(stamp) + provider.getAffectedDocuments(stamp), ok(listOf(stamp, pv), listOf(stamp.copy(carets = emptyList()), pv)),
      ok(listOf(pv), listOf()), ok(listOf(pv), listOf(ProjectViewTimestampModel(listOf(1))))))
  }

  @Test
  fun emptyText() {
    // The splitters panel sits in a project frame, so the painter can find the project from it.
    val splitters = JPanel().also { ProjectFrameHelper(pj, JPanel().apply { add(it) }) }
    fun lines() = UIUtil.TextPainter().also { service<EditorEmptyTextPainter>().advertiseActions(splitters, it) }.lines
    val before = lines()
    // The host adds a user with a display name.
    h { UsersModel.create(lt, p).users["h"] = RdUserModel("h", "Al", true) }
    // The first empty-editor line names "host" until a host user exists, and then uses that user's
    // name. There are four lines in all.
    assertEquals(listOf("host", "Al").map { IntellijClientBundle.message("editor.empty.text", it) } + 4, listOf(before[0], lines()[0], before.size))
  }
}
