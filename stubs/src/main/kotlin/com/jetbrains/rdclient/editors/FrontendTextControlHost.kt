// Stand-in for the client's text-control host: only the members this project calls.
package com.jetbrains.rdclient.editors

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.event.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.Key
import com.intellij.psi.*
import com.intellij.util.ThreeState
import com.jetbrains.rd.util.lifetime.*
import com.jetbrains.rd.util.reactive.*
import com.jetbrains.rdclient.document.*
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.*
import java.awt.event.*
import java.util.concurrent.ConcurrentHashMap

interface TextControlSynchronizer : CaretListener, SelectionListener, VisibleAreaListener {
  val tabSize: Int?
  val indentSize: Int?
  val useTab: Boolean?
  fun receiveSelection(change: RdCaretModelChange)
  fun receiveScrollingRequest(backendScrolling: ScrollingInfo)
  fun setVisible(value: Boolean)
  fun resetVersion(v: RdAbstractEditorVersion)
}

interface Suppressor

interface ILastFocusedEditorSuppressor {
  fun getMaySuppress(): Boolean
  fun suppressForLastFocusedEditorChanges(lifetime: Lifetime, reason: String): Boolean
  fun forceReleaseSuppressionForLastFocusedEditor(reason: String): Boolean
  fun vetoSuppression(lifetime: Lifetime, reason: String)
}

/** The first YES or NO of the policies decides; all UNSURE: not bound. */
interface FrontendTextControlBindingPolicy {
  fun shouldBind(editor: Editor): ThreeState

  companion object {
    val EP_NAME = ExtensionPointName<FrontendTextControlBindingPolicy>("com.intellij.rdclient.textControlBindingPolicy")
    fun shouldBind(editor: Editor) = EP_NAME.extensionList.map { it.shouldBind(editor) }.firstOrNull { it != ThreeState.UNSURE } == ThreeState.YES
  }
}

fun Editor.getPsiFile(): PsiFile? =
  FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project ?: return null).findFile(it) }

/** Opens an editor on each text control the host opens; if the policy agrees, binds it to the contributor both ways. */
abstract class FrontendTextControlHost(project: Project) : LifetimedProjectComponent(project) {
  private val editors = ConcurrentHashMap<TextControlId, Editor>()

  val focusedTextControl: IProperty<TextControlId?> = Property(null)

  abstract fun createEditorContributor(textControlLifetime: Lifetime, editor: Editor, textControlId: TextControlId, textControl: TextControlModel, textControlDisposable: Disposable): EditorSynchronizer
  abstract fun initializeModel(textControl: TextControlModel, editor: Editor)
  open fun tryGetSynchronizer(id: TextControlId) = tryGetEditor(id)?.editorSynchronizer
  fun tryGetEditor(id: TextControlId) = editors[id]

  init {
    IdeBackend.getInstance(project).solution.editors.textControls.view(componentLifetime) { lifetime, id, model -> open(lifetime, id, model) }
    // A document this side made and tagged with a protocol key reaches the host once an editor is opened on it.
    EditorFactory.getInstance().addEditorFactoryListener({ event ->
      val editor = event.editor
      val key = editor.document.getUserData(editableEntityIdProtocolKey)
      val file = FileDocumentManager.getInstance().getFile(editor.document)
      if (key != null && file != null && editor.project == project) {
        val id = EditableEntityPathId(file.path, key)
        val documents = IdeBackend.getInstance(project).solution.editors.documents
        val entity = documents[id] ?: EditableEntity(editor.document.text)
        putExtensions(editor, entity)
        documents[id] = entity
      }
    }, componentLifetime.createNestedDisposable())
  }

  private fun putExtensions(editor: Editor, entity: EditableEntity) {
    for (provider in DocumentExtensionsProvider.EP_NAME.getExtensions(project))
      provider.getExtensions(editor).forEachIndexed { i, it -> entity.extensions["${provider.javaClass.name}#$i"] = it }
  }

  private fun open(lifetime: Lifetime, id: TextControlId, model: TextControlModel) {
    val document = FrontendDocumentHost.getInstance(project).tryGetSynchronizer(id.documentId)?.document
      ?: return logger<FrontendTextControlHost>().warn("No document for $id")
    val editor = EditorFactory.getInstance().createEditor(document, project, if (id.kind == TextControlKind.Main) EditorKind.MAIN_EDITOR else EditorKind.PREVIEW)
    editors[id] = editor
    editor.putUserData(textControlIdKey, id)
    lifetime.onTermination {
      editors.remove(id)
      if (focusedTextControl.value == id) focusedTextControl.set(null)
      EditorFactory.getInstance().releaseEditor(editor)
    }
    initializeModel(model, editor)
    if (!FrontendTextControlBindingPolicy.shouldBind(editor)) return

    val disposable = lifetime.createNestedDisposable()
    val synchronizer = createEditorContributor(lifetime, editor, id, model, disposable)
    editor.putUserData(synchronizerKey, synchronizer)
    editor.caretModel.addCaretListener(synchronizer, disposable)
    editor.selectionModel.addSelectionListener(synchronizer, disposable)
    editor.scrollingModel.addVisibleAreaListener(synchronizer, disposable)
    model.changesFromHost.advise(lifetime) { synchronizer.receiveSelection(it) }
    model.scrollRequest.advise(lifetime) { synchronizer.receiveScrollingRequest(it) }
    synchronizer.setVisible(true)
    editor.component.addFocusListener(object : FocusAdapter() {
      override fun focusGained(e: FocusEvent) = focusedTextControl.set(id)
    })

    putExtensions(editor, IdeBackend.getInstance(project).solution.editors.documents[id.documentId] ?: return)
  }

  companion object {
    val editableEntityIdProtocolKey = Key.create<String>("editableEntityIdProtocolKey")

    fun getInstance(project: Project) = project.getComponent(FrontendTextControlHost::class.java)!!
  }
}
