// Stand-in for the platform's document: only the members this project calls.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.*
import com.intellij.openapi.util.*

interface Document : UserDataHolder {
  val text: String
  val textLength: Int
  val charsSequence: CharSequence
  val lineCount: Int
  fun getLineNumber(offset: Int): Int
  fun getLineStartOffset(line: Int): Int
  fun getLineEndOffset(line: Int): Int
  fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence)
  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable? = null)
  fun removeDocumentListener(listener: DocumentListener)
}

open class DocumentImpl(text: CharSequence) : UserDataHolderBase(), Document {
  private val buffer = StringBuilder(text)
  private val listeners = Listeners<DocumentListener>()
  private val lineStarts get() = listOf(0) + buffer.indices.filter { buffer[it] == '\n' }.map { it + 1 }

  override val text get() = buffer.toString()
  override val textLength get() = buffer.length
  override val charsSequence: CharSequence get() = text
  override val lineCount get() = lineStarts.size
  override fun getLineNumber(offset: Int) = lineStarts.count { it <= offset } - 1
  override fun getLineStartOffset(line: Int) = lineStarts[line]
  override fun getLineEndOffset(line: Int) = lineStarts.getOrNull(line + 1)?.minus(1) ?: buffer.length

  override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
    val event = DocumentEvent(startOffset, buffer.substring(startOffset, endOffset), s.toString())
    buffer.replace(startOffset, endOffset, s.toString())
    // This stub calls listeners only after the change and needs no write action, while the
    // platform first calls beforeDocumentChange and asserts write access.
    listeners.forEach { it.documentChanged(event) }
  }

  override fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable?) = listeners.add(listener, parentDisposable)
  override fun removeDocumentListener(listener: DocumentListener) { listeners.remove(listener) }
}
