/*
 * Creates an action timestamp from the data context's context component and wraps that component
 * in a WeakReference, so the model does not keep it reachable. The provider reports no affected
 * editors or documents for these models.
 */
package com.jetbrains.thinclient.actions.timestamps

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import com.jetbrains.rider.model.ActionTimestampModel
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.TextControlId
import java.lang.ref.WeakReference

internal class ContextComponentTimestampModelProvider(project: Project) : ActionTimestampModelProvider(project) {
  override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
    // Returns null when the data context has no context component, so no timestamp model is
    // created.
    val component = PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext) ?: return null
    return ContextComponentTimestampModel(WeakReference(component))
  }

  /**
   * A component timestamp names no editor or document, so both lists are always empty.
   */
  override fun getAffectedEditors(timestampModel: ActionTimestampModel): List<TextControlId> = emptyList()

  override fun getAffectedDocuments(timestampModel: ActionTimestampModel): List<EditableEntityId> = emptyList()
}
