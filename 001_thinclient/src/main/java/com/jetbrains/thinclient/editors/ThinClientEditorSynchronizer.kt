/*
 * Keeps a local editor's carets, selection and viewport in step with a remote text control model.
 * Local caret and selection events become old/new change records, stamped with a bumped editor
 * version and the current document version, and are sent through the gateway; incoming changes are
 * written back into the editor. While a remote change is applied, the dontSendChange flag is
 * raised so the caret events the editor fires in response are not sent back out. Document edits
 * only refresh the stored baselines, and viewport changes are merged on a queue before being
 * written to the model.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.event.SelectionEvent
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.util.ExceptionUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rd.ide.document.getFileName
import com.jetbrains.rd.ide.document.adjustScrollPosition
import com.jetbrains.rd.ide.editor.EditorVersionHolder
import com.jetbrains.rd.ide.editor.applyTo
import com.jetbrains.rd.ide.editor.calculateVisibleRange
import com.jetbrains.rd.ide.editor.createModelCaretOffset
import com.jetbrains.rd.ide.editor.createModelSelection
import com.jetbrains.rd.ide.editor.getInitialEditorVersion
import com.jetbrains.rd.ide.editor.toDebugString
import com.jetbrains.rd.ide.editor.toScrollType
import com.jetbrains.rd.ide.requests.IdeGateway
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.editors.EditorSynchronizer
import com.jetbrains.rider.model.RdAbstractEditorVersion
import com.jetbrains.rider.model.RdCaretChange
import com.jetbrains.rider.model.RdCaretModelChange
import com.jetbrains.rider.model.RdDocumentVersion
import com.jetbrains.rider.model.RdEditorVersion
import com.jetbrains.rider.model.RdSelectionChange
import com.jetbrains.rider.model.ScrollingInfo
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.rider.model.TextControlModel
import com.jetbrains.rdclient.editors.Suppressor

/**
 * Everything tied to textControlLifetime, namely the update queue and the document listener, is
 * released through one nested disposable when that lifetime ends.
 */
class ThinClientEditorSynchronizer(
  textControlLifetime: Lifetime,
  private val project: Project,
  val editor: Editor,
  private val editorId: TextControlId,
  val editorModel: TextControlModel,
  private val documentSynchronizer: ProtocolDocumentSynchronizer,
  private val ideGateway: IdeGateway,
) : EditorSynchronizer, DocumentListener {
  companion object {
    const val PARANOID_CATEGORY: String = "#com.jetbrains.rider.editors@paranoid"
    private val paranoidLogger = Logger.getInstance(PARANOID_CATEGORY)

    /**
     * Shared by all instances; each construction takes the next value so every logger category is
     * distinct.
     */
    private var debugId: Int = 0
  }

  private val disposable = textControlLifetime.createNestedDisposable("textControlLifetime")

  /**
   * Updates merge over a 100 ms window and run on the dispatch thread, with the editor component
   * as the activation component.
   */
  private val visibleAreaChangesQueue = MergingUpdateQueue(
    "updateViewportQueue",
    100,
    true,
    MergingUpdateQueue.ANY_COMPONENT,
    disposable,
    editor.component,
    true
  )

  /**
   * Advanced on every caret or selection change, whether sent or received; getVersion and
   * resetVersion expose it.
   */
  private val versionHolder = EditorVersionHolder(getInitialEditorVersion())

  /**
   * Baselines seeded from the editor; the send methods compare against them, and they become the
   * "old" half of each change.
   */
  private var oldSelection = createModelSelection(editor.caretModel)
  private var oldCaretOffset = createModelCaretOffset(editor.caretModel)

  @JvmField
  internal var dontSendChange = false

  /**
   * The category holds the counter, the file name with each '.' replaced by '·', the tab index and
   * the kind.
   */
  private val logger = Logger.getInstance("#com.jetbrains.rdclient.editors.Editor#${debugId++}(${getFileName(editorId.documentId).replace('.', '·')}, ${editorId.tabIndex}, ${editorId.kind})")

  init {
    // Restarting the timer on each add means a burst of scroll events is flushed only 100 ms after
    // the last one.
    visibleAreaChangesQueue.setRestartTimerOnAdd(true)

    editor.document.addDocumentListener(this, disposable)
  }

  /**
   * Read on every access, so each change carries the document version current at the moment it is
   * sent.
   */
  private val documentVersion: RdDocumentVersion
    get() = documentSynchronizer.version

  /**
   * Adding or removing a caret can alter both the primary offset and the selection, so both are
   * checked.
   */
  override fun caretAdded(e: CaretEvent) {
    sendCaretOffset("Caret was added")
    sendSelection("Caret was added")
  }

  override fun caretRemoved(e: CaretEvent) {
    sendCaretOffset("Caret was removed")
    sendSelection("Caret was removed")
  }

  override fun caretPositionChanged(e: CaretEvent) {
    sendCaretOffset("Caret was changed")
  }

  override fun selectionChanged(e: SelectionEvent) {
    sendSelection("Selection was changed")
  }

  /**
   * Nothing is sent here; the baselines are resynced so a caret shift caused by the edit is not
   * later reported as a user move.
   */
  override fun documentChanged(event: DocumentEvent) {
    oldSelection = createModelSelection(editor.caretModel)
    oldCaretOffset = createModelCaretOffset(editor.caretModel)
    logger.trace { "Document was changed; update old selection: ${oldSelection.toDebugString()}, old caret: ${oldCaretOffset.toDebugString()}." }
  }

  /**
   * Returns early while a remote change is being applied. The baseline is advanced before sending,
   * so a repeated event with the same offset sends nothing.
   */
  private fun sendCaretOffset(reason: String) {
    if (dontSendChange) return

    val newCaretOffset = createModelCaretOffset(editor.caretModel)

    // If caret haven't moved, exit
    if (oldCaretOffset == newCaretOffset) return

    logger.trace { "$reason; new: ${newCaretOffset.toDebugString()}, old: ${oldCaretOffset.toDebugString()}." }

    val change = RdCaretChange(oldCaretOffset, newCaretOffset, editorId)
    oldCaretOffset = newCaretOffset
    // If the holder is at version v, the change is sent with v as old and the incremented value as
    // new.
    val oldVersion = versionHolder.version
    val newVersion = versionHolder.incrementVersion()
    ideGateway.sendEditorChange(change, oldVersion, newVersion, documentVersion)

    // Logs a stack trace only when the paranoid category has trace enabled.
    paranoidLogger.trace { ExceptionUtil.currentStackTrace() }
  }

  /**
   * Works like sendCaretOffset, but for the selection baseline.
   */
  private fun sendSelection(reason: String) {
    if (dontSendChange) return

    val newSelection = createModelSelection(editor.caretModel)

    if (oldSelection == newSelection) return

    logger.trace { "$reason; new: ${newSelection.toDebugString()}, old: ${oldSelection.toDebugString()}." }
    val change = RdSelectionChange(oldSelection, newSelection, editorId)
    oldSelection = newSelection

    val oldVersion = versionHolder.version
    val newVersion = versionHolder.incrementVersion()
    ideGateway.sendEditorChange(change, oldVersion, newVersion, documentVersion)

    paranoidLogger.trace { ExceptionUtil.currentStackTrace() }
  }

  /**
   * Any other change subtype makes error() throw IllegalStateException.
   */
  override fun receiveSelection(change: RdCaretModelChange) {
    when (change) {
      is RdSelectionChange -> receiveSelectionChange(change)
      is RdCaretChange -> receiveCaretChange(change)
      else -> error("Unexpected change type: ${change::class.simpleName}")
    }

    // Adjust the scroll position after receiving remote caret moves
    if (UserManager.getInstance(project).lead.value != null) {
      editor.adjustScrollPosition()
    }
  }

  /**
   * require throws IllegalArgumentException if another remote change is already being applied. A
   * mismatch between the sender's old offset and the local baseline is only logged; the new offset
   * is applied anyway. The version is advanced locally without sending anything, and the finally
   * block clears the flag even if applying to the editor throws.
   */
  private fun receiveCaretChange(change: RdCaretChange) {
    logger.trace { "Receiving caret offset: ${change.newOffset.toDebugString()}." }

    require(!dontSendChange)
    dontSendChange = true

    try {
      change.oldOffset?.let {
        if (it != oldCaretOffset) {
          logger.error("expected oldCaretOffset: ${it.toDebugString()}, actual: ${oldCaretOffset.toDebugString()}")
        }
      }
      versionHolder.incrementVersion()
      oldCaretOffset = change.newOffset
      oldCaretOffset.applyTo(editor)
    } finally {
      dontSendChange = false
    }
  }

  /**
   * Same steps as receiveCaretChange, but for the selection baseline and version.
   */
  private fun receiveSelectionChange(change: RdSelectionChange) {
    logger.trace { "Receiving selection: ${change.newSelection.toDebugString()}." }

    require(!dontSendChange)
    dontSendChange = true

    try {
      change.oldSelection?.let {
        if (it != oldSelection)
          logger.error("expected oldSelection: ${it.toDebugString()}, actual: ${oldSelection.toDebugString()}")
      }
      versionHolder.incrementVersion()
      oldSelection = change.newSelection
      oldSelection.applyTo(editor)
    } finally {
      dontSendChange = false
    }
  }

  /**
   * With a document offset it scrolls to that position; with a null offset it scrolls to the caret
   * using the same scroll type.
   */
  override fun receiveScrollingRequest(backendScrolling: ScrollingInfo) {
    logger.trace { "Applying backend scrolling to ($backendScrolling)" }

    val offset = backendScrolling.docOffset
    val scrollType = backendScrolling.kind.toScrollType()

    if (offset != null) {
      val pos = editor.offsetToLogicalPosition(offset)
      editor.scrollingModel.scrollTo(pos, scrollType)
    }
    else
      editor.scrollingModel.scrollToCaret(scrollType)
  }

  override fun visibleAreaChanged(e: VisibleAreaEvent) {
    // Each event queues an update with the same "SendViewport" identity, so the merging queue
    // keeps one pending update and only the latest viewport gets written.
    visibleAreaChangesQueue.queue(object : Update("SendViewport") {
      override fun run() {
        val value = editor.calculateVisibleRange()
        logger.trace { "Sending viewport (${value.startOffset}, ${value.endOffset})." }
        editorModel.visibleRange.set(value)
      }

      // Makes the queue skip the update once the editor has been disposed.
      override fun isDisposed(): Boolean {
        return editor.isDisposed
      }
    })
  }

  /**
   * These formatting settings are null until the model has a value for them.
   */
  override val tabSize: Int?
    get() {
      return editorModel.tabSize.valueOrNull
    }

  override val indentSize: Int?
    get() {
      return editorModel.indentSize.valueOrNull
    }

  override val useTab: Boolean?
    get() {
      return editorModel.useTab.valueOrNull
    }

  override fun setVisible(value: Boolean) {
    editorModel.isVisible.set(value)
  }

  override fun getVersion(): RdEditorVersion {
    return versionHolder.version
  }

  override fun resetVersion(v: RdAbstractEditorVersion) {
    // A version of any other RdAbstractEditorVersion subtype makes this cast throw
    // ClassCastException.
    versionHolder.reset(v as RdEditorVersion)
  }

  override fun getSuppressor(): Suppressor {
    throw UnsupportedOperationException()
  }
}
