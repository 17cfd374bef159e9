// Stand-in for the platform's editor: only the members this project calls.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.*
import java.awt.Rectangle
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.*

enum class EditorKind { UNTYPED, MAIN_EDITOR, PREVIEW }

enum class ScrollType { CENTER, MAKE_VISIBLE }

data class LogicalPosition(val line: Int, val column: Int)

interface Editor : UserDataHolder {
  val document: Document
  val caretModel: CaretModel
  val selectionModel: SelectionModel
  val scrollingModel: ScrollingModel
  val component: JComponent
  val isDisposed: Boolean
  val editorKind: EditorKind
  val project: Project?
  fun offsetToLogicalPosition(offset: Int): LogicalPosition
}

const val LINE_HEIGHT = 16

class Listeners<L : Any> : CopyOnWriteArrayList<L>() {
  fun add(listener: L, parent: Disposable?) {
    add(listener)
    parent?.let { Disposer.register(it) { remove(listener) } }
  }
}

class Caret internal constructor(val editor: Editor, offset: Int) {
  var offset = offset
    private set
  private var selStart = 0
  private var selEnd = 0
  val selectionStart get() = if (selStart != selEnd) selStart else offset
  val selectionEnd get() = if (selStart != selEnd) selEnd else offset
  val logicalPosition get() = editor.offsetToLogicalPosition(offset)

  fun moveToOffset(offset: Int) {
    val old = logicalPosition
    this.offset = offset.coerceIn(0, editor.document.textLength)
    if (old != logicalPosition) editor.caretModel.listeners.forEach { it.caretPositionChanged(CaretEvent(this)) }
  }

  fun setSelection(start: Int, end: Int) {
    val old = selectionStart to selectionEnd
    selStart = start
    selEnd = end
    if (old != selectionStart to selectionEnd) editor.selectionModel.listeners.forEach { it.selectionChanged(SelectionEvent(editor)) }
  }

  internal fun shift(e: DocumentEvent) {
    fun adjust(o: Int) = if (o <= e.offset) o else maxOf(e.offset, o - e.oldFragment.length) + e.newFragment.length
    offset = adjust(offset); selStart = adjust(selStart); selEnd = adjust(selEnd)
  }
}

class CaretModel internal constructor(private val editor: Editor) {
  private val carets = CopyOnWriteArrayList(listOf(Caret(editor, 0)))
  val listeners = Listeners<CaretListener>()
  val allCarets: List<Caret> get() = carets
  val primaryCaret get() = carets.last()
  val offset get() = primaryCaret.offset

  fun moveToOffset(offset: Int) = primaryCaret.moveToOffset(offset)

  fun addCaret(offset: Int) = Caret(editor, offset.coerceIn(0, editor.document.textLength)).also { c ->
    carets += c
    listeners.forEach { it.caretAdded(CaretEvent(c)) }
  }

  fun removeCaret(caret: Caret) = (carets.size > 1 && carets.remove(caret)).also { removed ->
    if (removed) listeners.forEach { it.caretRemoved(CaretEvent(caret)) }
  }

  fun addCaretListener(listener: CaretListener, parentDisposable: Disposable) = listeners.add(listener, parentDisposable)
}

class SelectionModel internal constructor(private val editor: Editor) {
  val listeners = Listeners<SelectionListener>()
  fun setSelection(startOffset: Int, endOffset: Int) = editor.caretModel.primaryCaret.setSelection(startOffset, endOffset)
  fun addSelectionListener(listener: SelectionListener, parentDisposable: Disposable) = listeners.add(listener, parentDisposable)
}

/** 20 lines of the text are visible. */
class ScrollingModel internal constructor(private val editor: Editor) {
  val listeners = Listeners<VisibleAreaListener>()
  /**
   * The visible area starts at 800 pixels wide and keeps that size, unlike the platform, where it
   * is the viewport's current rectangle and follows the component's size.
   */
  var visibleArea = Rectangle(0, 0, 800, 20 * LINE_HEIGHT)
    private set

  fun scrollVertically(y: Int) {
    val old = visibleArea
    visibleArea = Rectangle(0, maxOf(0, y), old.width, old.height)
    if (old != visibleArea) listeners.forEach { it.visibleAreaChanged(VisibleAreaEvent(editor)) }
  }

  /**
   * Only the vertical position moves, and x stays 0; the platform also scrolls sideways to bring
   * the column into view.
   */
  fun scrollTo(pos: LogicalPosition, scrollType: ScrollType) {
    val y = pos.line * LINE_HEIGHT
    val a = visibleArea
    scrollVertically(when {
      scrollType == ScrollType.CENTER -> y - a.height / 2
      y < a.y -> y
      else -> maxOf(a.y, y + LINE_HEIGHT - a.height)
    })
  }

  fun scrollToCaret(scrollType: ScrollType) = scrollTo(editor.caretModel.primaryCaret.logicalPosition, scrollType)

  fun addVisibleAreaListener(listener: VisibleAreaListener, parentDisposable: Disposable) = listeners.add(listener, parentDisposable)
}

private class EditorImpl(override val document: Document, override val project: Project?, override val editorKind: EditorKind) : UserDataHolderBase(), Editor {
  override val caretModel = CaretModel(this)
  override val selectionModel = SelectionModel(this)
  override val scrollingModel = ScrollingModel(this)
  override val component = JPanel()
  override var isDisposed = false
  val listener = object : DocumentListener {
    override fun documentChanged(event: DocumentEvent) = caretModel.allCarets.forEach { it.shift(event) }
  }

  init {
    document.addDocumentListener(listener)
  }

  /**
   * The column is the plain character count from the line start, so a tab counts as one column;
   * the platform's logical column expands each tab to the editor's tab size.
   */
  override fun offsetToLogicalPosition(offset: Int) = document.getLineNumber(offset).let { LogicalPosition(it, offset - document.getLineStartOffset(it)) }
}

class EditorFactory private constructor() {
  private val listeners = Listeners<EditorFactoryListener>()

  fun createDocument(text: CharSequence): Document = DocumentImpl(text)

  @JvmOverloads
  fun createEditor(document: Document, project: Project? = null, kind: EditorKind = EditorKind.UNTYPED): Editor =
    EditorImpl(document, project, kind).also { editor -> listeners.forEach { it.editorCreated(EditorFactoryEvent(editor)) } }

  fun addEditorFactoryListener(listener: EditorFactoryListener, parentDisposable: Disposable) = listeners.add(listener, parentDisposable)

  fun releaseEditor(editor: Editor) {
    (editor as EditorImpl).isDisposed = true
    editor.document.removeDocumentListener(editor.listener)
  }

  companion object {
    private val instance = EditorFactory()
    @JvmStatic fun getInstance() = instance
  }
}
