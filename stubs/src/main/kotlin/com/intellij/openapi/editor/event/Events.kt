// Stand-in for the platform's editor events and listeners: only the members this project calls.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.*

class DocumentEvent(val offset: Int, val oldFragment: CharSequence, val newFragment: CharSequence)

interface DocumentListener {
  fun documentChanged(event: DocumentEvent)
}

class CaretEvent(val caret: Caret)

interface CaretListener {
  fun caretPositionChanged(event: CaretEvent) {}
  fun caretAdded(event: CaretEvent) {}
  fun caretRemoved(event: CaretEvent) {}
}

class SelectionEvent(val editor: Editor)

interface SelectionListener {
  fun selectionChanged(e: SelectionEvent)
}

class VisibleAreaEvent(val editor: Editor)

fun interface VisibleAreaListener {
  fun visibleAreaChanged(e: VisibleAreaEvent)
}

class EditorFactoryEvent(val editor: Editor)

/**
 * This listener has only editorCreated. The platform's also has editorReleased, which
 * releaseEditor never fires here.
 */
fun interface EditorFactoryListener {
  fun editorCreated(event: EditorFactoryEvent)
}
