// Stand-in for the rd IDE editor model helpers: only the members this project calls.
package com.jetbrains.rd.ide.editor

import com.intellij.openapi.editor.*
import com.jetbrains.rider.model.*

class EditorVersionHolder(version: RdEditorVersion) {
  var version = version
    private set

  fun incrementVersion() = RdEditorVersion(version.version + 1).also { version = it }
  fun reset(v: RdEditorVersion) { version = v }
}

fun getInitialEditorVersion() = RdEditorVersion(0)

fun createModelCaretOffset(caretModel: CaretModel) = RdCaretOffsets(caretModel.allCarets.map { it.offset })

fun createModelSelection(caretModel: CaretModel) = RdSelectionRanges(caretModel.allCarets.map { RdTextRange(it.selectionStart, it.selectionEnd) })

/** One caret per offset. */
private fun Editor.carets(at: List<Int>) = caretModel.run {
  while (allCarets.size > at.size && removeCaret(allCarets.last())) Unit
  at.drop(allCarets.size).forEach { addCaret(it) }
  allCarets
}

fun RdCaretOffsets.applyTo(editor: Editor) = editor.carets(offsets).zip(offsets).forEach { (c, o) -> c.moveToOffset(o) }

fun RdSelectionRanges.applyTo(editor: Editor) =
  editor.carets(ranges.map { it.endOffset }).zip(ranges).forEach { (c, r) -> c.setSelection(r.startOffset, r.endOffset) }

fun Editor.calculateVisibleRange(): RdTextRange {
  val area = scrollingModel.visibleArea
  val last = minOf(document.lineCount - 1, (area.y + area.height) / LINE_HEIGHT)
  return RdTextRange(document.getLineStartOffset(minOf(area.y / LINE_HEIGHT, last)), document.getLineEndOffset(last))
}

fun RdCaretOffsets.toDebugString() = offsets.toString()
fun RdSelectionRanges.toDebugString() = ranges.joinToString(prefix = "[", postfix = "]") { "${it.startOffset}-${it.endOffset}" }

fun ScrollingKind.toScrollType() = if (this == ScrollingKind.Center) ScrollType.CENTER else ScrollType.MAKE_VISIBLE
