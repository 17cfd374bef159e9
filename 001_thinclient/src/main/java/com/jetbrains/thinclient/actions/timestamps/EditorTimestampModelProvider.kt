/*
 * Builds an editor timestamp for an action from the editor in the data context. The timestamp
 * holds the editor's text control id and a caret timestamp for the primary caret only. For such
 * models the provider reports that editor and its document as affected.
 */
package com.jetbrains.thinclient.actions.timestamps

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.util.SmartList
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rider.model.ActionTimestampModel
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.EditorTimestampModel
import com.jetbrains.rider.model.TextControlId

internal class EditorTimestampModelProvider(project: Project) : ActionTimestampModelProvider(project) {
  override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
    // Returns null when the context has no editor, or when the editor has no text control id. It
    // also returns null when the caret model fails because the document lacks a protocol
    // synchronizer.
    val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return null
    val editorId = editor.getTextControlId() ?: return null
    val caretModel = editor.caretModel
    // Only the primary caret is stamped, so the list has a single entry even when the editor has
    // several carets.
    return CommonTimestampsData.createCaretTimestampModel(project, caretModel.primaryCaret)
      ?.let { EditorTimestampModel(editorId, listOf(it)) }
  }

  /**
   * Models of any other type give an empty list, and an EditorTimestampModel gives just its own
   * editorId.
   */
  override fun getAffectedEditors(timestampModel: ActionTimestampModel): List<TextControlId> =
    if (timestampModel !is EditorTimestampModel) emptyList()
    else SmartList(timestampModel.editorId)

  /**
   * The affected document is taken from the editor id itself, so the document is never looked up
   * again.
   */
  override fun getAffectedDocuments(timestampModel: ActionTimestampModel): List<EditableEntityId> =
    if (timestampModel !is EditorTimestampModel) emptyList()
    else SmartList(timestampModel.editorId.documentId)
}
