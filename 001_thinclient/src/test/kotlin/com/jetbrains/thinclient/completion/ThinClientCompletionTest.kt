/*
 * Tests the thin client's code completion against a host that the test plays in-process on the
 * same protocol. The `editor` helper writes the host-side file, document, text control and
 * completion handlers, then returns the client editor for that control. The tests then drive the
 * platform's completion, typing and action APIs on the client. The host always answers with the
 * same four items and records each committed item in `completed`, so a test can check both the
 * lookup shown and what went back to the host. `close` disposes the project before it terminates
 * the lifetime that owns the protocol and every model.
 */
package com.jetbrains.thinclient.completion

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.idea.TestApplication
import com.intellij.openapi.actionSystem.ex.AnActionListener
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.ide.model.codeWithMe.*
import com.jetbrains.rd.framework.*
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.completion.*
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.editors.getPsiFile
import com.jetbrains.rdclient.protocol.attachProtocol
import com.jetbrains.rider.model.*
import com.jetbrains.thinclient.document.ThinClientDocumentHost
import com.jetbrains.thinclient.editors.ThinClientTextControlHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.TimeUnit

/**
 * Every property is created again for each test instance, so each test gets a fresh lifetime,
 * protocol, project and completion model.
 */
class ThinClientCompletionTest {
  private val lifetime = LifetimeDefinition()
  /**
   * The synchronous scheduler runs protocol work on the calling thread, so the tests can check
   * results right after a host-side write without waiting.
   */
  private val protocol = Protocol("c", SynchronousScheduler, null, lifetime)
  /**
   * The project is opened with `protocol` attached, so the client services under test use the same
   * protocol that the tests write to as host.
   */
  private val project = TestApplication.openProject("c") { it.attachProtocol(protocol) }
  private val model = CompletionModel.create(lifetime, protocol)
  /**
   * This is the only text control the helper creates; the checks on `completed` compare against
   * this id.
   */
  private val id = TextControlId(EditableEntityPathId("/A.kt", "t"), 0, TextControlKind.Main)
  /**
   * The host's completeItem handler in `editor` appends to this list once for each item the client
   * commits.
   */
  private val completed = ArrayList<CompleteData>()

  @AfterEach
  fun close() { ProjectManagerEx.getInstanceEx().closeAndDispose(project); lifetime.terminate() }

  /**
   * The caret is placed at the end of `text`, so completion works on the word just before the end.
   */
  private fun editor(text: String) = FrontendTextControlHost.getInstance(project).run {
    protocol.fromHost {
      VfsModel.create(lifetime, protocol).files["/A.kt"] = VfsFileModel("A.kt", text.toByteArray())
      Solution.create(lifetime, protocol).editors.apply { documents[id.documentId] = EditableEntity(text); textControls[id] = TextControlModel() }
      // The reply does not depend on the request: the four items get indexes 0 to 3 in this order.
      // Any filtering or reordering the tests see is therefore done on the client.
      model.complete.set { listOf("xFoo", "bar", "Foo", "fooBar").mapIndexed { i, s -> CompletionItem(i, s, null) } }
      // The handler answers true for every commit it records.
      model.completeItem.set { completed += it; true }
    }
    tryGetEditor(id)!!.also { it.caretModel.moveToOffset(text.length) }
  }

  @Test
  fun `sorted items, chosen one sent with its patch`() {
    // With text "x fo" and the caret at offset 4, the prefix being completed is "fo".
    val editor = editor("x fo")
    val lookup = CodeCompletionHandlerBase().invokeCompletion(project, editor)
    // "bar" does not match "fo" and is dropped. The expected order is the exact-case prefix match
    // "fooBar", then the case-insensitive prefix match "Foo", then "xFoo", where "Foo" appears
    // mid-word.
    assertEquals(listOf("fooBar", "Foo", "xFoo"), lookup.items.map { it.lookupString })
    // The lookup is finished with '(' as the completion character.
    lookup.finishLookup('(', lookup.items[0])
    // The prefix "fo" is replaced by "fooBar" and the typed '(' is kept, which gives "x fooBar(".
    assertEquals("x fooBar(", editor.document.text)
    // Exactly one CompleteData must reach the host. It holds the control id, the chosen item, the
    // completion character and a patch with a single change from "fo" to "fooBar(".
    assertEquals(listOf(id, "fooBar", '(', listOf("fo" to "fooBar(")),
      completed.single().run { listOf(textControlId, item.lookupString, completionChar, patch.changes.map { it.oldText to it.newText }) })
  }

  @Test
  fun `sessions, filter and heuristics`() {
    val editor = editor("fo")
    val first = CodeCompletionHandlerBase().invokeCompletion(project, editor)
    // A second completion on the same editor starts a new session, which makes `first` stale.
    CodeCompletionHandlerBase().invokeCompletion(project, editor)
    // Finishing a lookup from a stale session must throw IllegalArgumentException instead of
    // committing.
    assertThrows<IllegalArgumentException> { first.finishLookup('\n', first.items[0]) }

    val host = FrontendCompletionHost.getInstance(project) as ThinClientCompletionHost
    // Preemptive completion requests are expected to merge over a span of 20, with the timer
    // restarting each time a request is added.
    assertEquals(20 to true, host.preemptiveCompletionQueue.let { it.mergingTimeSpan to it.restartTimerOnAdd })
    // Each CompletionSessionState is set in declaration order. The consumer must be ready in the
    // first and third states and not in the second.
    assertEquals(listOf(true, false, true), CompletionSessionState.entries.map { host.state.value = it; host.isConsumerReady() })

    val provider = ThinClientCompletionProvider(ThinClientCompletionContributor())
    // processItem is expected to return false for an element from the host's lookup and true for a
    // plain local LookupElement with an empty lookup string.
    assertEquals(listOf(false, true), listOf(first.items[0], object : LookupElement() { override val lookupString = "" }).map { provider.processItem(it, "") { false } })

    val lead = UsersModel.create(lifetime, protocol).lead
    // Before each call the lead user is replaced, and its fourth argument carries the `synced`
    // flag.
    assertEquals(listOf(false, true, false), listOf(false to 'a', true to 'a', true to '(').map { (synced, c) ->
      lead.set(RdUserModel("h", "h", true, synced))
      // Rescheduling is expected only when the lead is synced and the typed character is 'a'. An
      // unsynced lead, or '(', gives false.
      CompletionSessionHeuristics.getInstance(project).shouldRescheduleDefaultStrategy(c)
    })
  }

  @Test
  fun `auto-popup`() {
    val editor = editor("fo")
    // The thin client's handler is picked out of all registered TypedHandlerDelegate extensions
    // and must be the only one of its kind.
    val handler = TypedHandlerDelegate.EP_NAME.extensionList.single { it is ThinClientAutoPopupHandler }
    // For each of 'a', '.' and '(', the handler must stop the platform's own auto-popup check.
    assertTrue("a.(".all { handler.checkAutoPopup(it, project, editor, editor.getPsiFile()!!) == TypedHandlerDelegate.Result.STOP })

    val popups = ThinClientAutoPopupHost.getInstance(project)
    // This is the current version of the document synchronizer for the test file.
    val doc = ThinClientDocumentHost.getInstance(project).tryGetSynchronizer(id.documentId)!!.version
    // This is the current version of the main text control's synchronizer.
    val ed = ThinClientTextControlHost.getInstance(project).tryGetSynchronizer(id)!!.version
    // A result whose document master version differs from the current one must count as out of
    // date.
    assertFalse(popups.isUpToDateAutopopup(AutoPopupResult(id, doc.copy(master = 7), ed), id))
    // A result whose editor version differs must also count as out of date, even when the document
    // version matches.
    assertFalse(popups.isUpToDateAutopopup(AutoPopupResult(id, doc, ed.copy(version = 7)), id))
    val preview = id.copy(kind = TextControlKind.Preview)
    protocol.fromHost { Solution.create(lifetime, protocol).editors.textControls[preview] = TextControlModel() }
    // A result for a Preview-kind control is rejected even when both versions are current.
    assertFalse(popups.isUpToDateAutopopup(AutoPopupResult(preview, doc, ed), preview))
    protocol.fromHost { model.autoPopup.fire(AutoPopupResult(id, doc, ed)) }
    // A current result fired by the host opens a soft lookup holding the three items that match
    // "fo". The future is awaited for up to ten seconds.
    assertEquals(listOf(true, 3), popups.lookup.get(10, TimeUnit.SECONDS).let { listOf(it.isSoft, it.items.size) })

    FrontendTextControlHost.getInstance(project).focusedTextControl.value = id
    // Typing in the focused main control just before a lookup makes the next lookup not soft.
    project.messageBus.syncPublisher(AnActionListener.TOPIC).beforeEditorTyping('x') { null }
    assertFalse(popups.isNextLookupSoft)
  }
}
