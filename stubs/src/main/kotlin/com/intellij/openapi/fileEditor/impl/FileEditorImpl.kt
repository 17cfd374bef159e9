// Stand-in for the platform's file editor internals: only the members this project calls.
package com.intellij.openapi.fileEditor.impl

import com.intellij.ide.IdeBundle
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ui.UIUtil
import java.awt.*
import java.util.WeakHashMap
import javax.swing.JComponent

/** One document per file: the registered one, else one made from its content. */
object FileDocumentManagerImpl : FileDocumentManager() {
  private val documents = WeakHashMap<VirtualFile, Document>()
  private val fileKey = Key.create<VirtualFile>("file")

  /**
   * This always builds a document, decoding the bytes with the JVM's default charset and keeping
   * line separators as read. The platform decodes with the file's charset, converts separators to
   * \n and gives null for directories and binary files.
   */
  @Synchronized override fun getDocument(file: VirtualFile): Document =
    documents.getOrPut(file) { DocumentImpl(String(file.contentsToByteArray())).also { it.putUserData(fileKey, file) } }

  override fun getFile(document: Document) = document.getUserData(fileKey)

  @JvmStatic @Synchronized fun registerDocument(document: Document, file: VirtualFile) {
    documents[file] = document
    document.putUserData(fileKey, file)
  }
}

interface EditorTabTitleProvider {
  fun getEditorTabTitle(project: Project, file: VirtualFile): String?

  companion object { @JvmField val EP_NAME = ExtensionPointName<EditorTabTitleProvider>("com.intellij.editorTabTitleProvider") }
}

interface EditorTabColorProvider {
  fun getEditorTabColor(project: Project, file: VirtualFile): Color?

  companion object { @JvmField val EP_NAME = ExtensionPointName<EditorTabColorProvider>("com.intellij.editorTabColorProvider") }
}

open class EditorEmptyTextPainter {
  open fun advertiseActions(splitters: JComponent, painter: UIUtil.TextPainter) = appendSearchEverywhere(painter)

  protected fun appendSearchEverywhere(painter: UIUtil.TextPainter) =
    appendAction(painter, IdeBundle.message("empty.text.search.everywhere"), getActionShortcutText("SearchEverywhere"))

  protected fun appendAction(painter: UIUtil.TextPainter, action: String, shortcut: String?) =
    appendLine(painter, if (shortcut.isNullOrEmpty()) action else "$action $shortcut")

  protected fun appendLine(painter: UIUtil.TextPainter, line: String) = painter.appendLine(line).let {}

  protected fun getActionShortcutText(actionId: String) = ActionManager.getInstance().getAction(actionId)?.shortcutSet?.shortcuts
    ?.filterIsInstance<KeyboardShortcut>()?.firstOrNull()?.firstKeyStroke?.toString()?.replace("pressed ", "") ?: ""
}
