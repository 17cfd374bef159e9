/*
 * Produces a project-view timestamp that lists the ids of the thin-client nodes found in the data
 * context. The provider reports no affected editors or documents for these models.
 */
package com.jetbrains.thinclient.actions.timestamps

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import com.jetbrains.rider.model.ActionTimestampModel
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.ProjectViewTimestampModel
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.thinclient.projectView.getThinClientNodes

internal class ProjectViewTimestampsProvider(project: Project) : ActionTimestampModelProvider(project) {
  override fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel? {
    // Nodes without an id are dropped. If none remain, the model is still created with an empty
    // list, whereas the other providers return null in that case.
    val ids = dataContext.getThinClientNodes().mapNotNull { it.id }
    return ProjectViewTimestampModel(ids)
  }

  override fun getAffectedEditors(timestampModel: ActionTimestampModel): List<TextControlId> = emptyList()
  override fun getAffectedDocuments(timestampModel: ActionTimestampModel): List<EditableEntityId> = emptyList()
}
