// Stand-in for the client's document host: only the members this project calls.
package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rd.util.lifetime.*
import com.jetbrains.rdclient.editors.EditorSynchronizer
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.*
import java.util.concurrent.ConcurrentHashMap

internal val textControlIdKey = Key.create<TextControlId>("textControlId")
internal val synchronizerKey = Key.create<EditorSynchronizer>("editorSynchronizer")
private val documentSynchronizerKey = Key.create<ProtocolDocumentSynchronizer>("documentSynchronizer")

interface DocumentExtensionsProvider {
  fun getExtensions(editor: Editor): List<DocumentExtension>

  companion object {
    val EP_NAME = ExtensionPointName<DocumentExtensionsProvider>("com.intellij.rdclient.documentExtensionsProvider")
  }
}

/**
 * Binds a document to a synchronizer for each document the host opens: the assigned file's, else that of the path's file in
 * the protocol file system ("codewithme"), given the host's text; a new one when there is no such file.
 */
abstract class FrontendDocumentHost(project: Project) : LifetimedProjectComponent(project) {
  private val synchronizers = ConcurrentHashMap<EditableEntityId, ProtocolDocumentSynchronizer>()
  internal val assignedFiles = ConcurrentHashMap<EditableEntityId, VirtualFile>()

  abstract fun createDocumentSynchronizer(editableEntityLifetime: Lifetime, ideaDocument: Document, editableEntity: EditableEntity,
                                          editableEntityId: EditableEntityId, backend: IdeBackend): ProtocolDocumentSynchronizer
  abstract fun initializeModel(ideaDocument: Document, documentModel: EditableEntity)
  open fun tryGetSynchronizer(documentId: EditableEntityId): ProtocolDocumentSynchronizer? = synchronizers[documentId]

  init {
    val backend = IdeBackend.getInstance(project)
    backend.solution.editors.documents.view(componentLifetime) { lifetime, id, entity ->
      val file = assignedFiles[id] ?: VirtualFileManager.getInstance().findFileByUrl("codewithme://${id.path}")
      val document = file?.let { FileDocumentManager.getInstance().getDocument(it) } ?: DocumentImpl(entity.text)
      if (document.text != entity.text) document.replaceString(0, document.textLength, entity.text)
      initializeModel(document, entity)
      val synchronizer = createDocumentSynchronizer(lifetime, document, entity, id, backend)
      synchronizer.bind(lifetime)
      synchronizers[id] = synchronizer
      document.putUserData(documentSynchronizerKey, synchronizer)
      lifetime.onTermination {
        synchronizers.remove(id)
        document.putUserData(documentSynchronizerKey, null)
      }
    }
  }

  companion object {
    fun getInstance(project: Project) = project.getComponent(FrontendDocumentHost::class.java)!!
  }
}

fun Document.getFirstDocumentSynchronizer(project: Project) = getUserData(documentSynchronizerKey)?.takeIf { it.project == project }

fun Editor.getTextControlId() = getUserData(textControlIdKey)

val Editor.editorSynchronizer get() = getUserData(synchronizerKey)

fun EditableEntityId.assignFile(project: Project, file: VirtualFile) {
  FrontendDocumentHost.getInstance(project).assignedFiles[this] = file
}
