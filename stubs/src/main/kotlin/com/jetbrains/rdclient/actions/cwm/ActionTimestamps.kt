// Stand-in for the client's action timestamps: only the members this project calls.
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.editorActions.ITypingSessions
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.*

abstract class ActionTimestampModelProvider(val project: Project) {
  abstract fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel?
  abstract fun getAffectedEditors(timestampModel: ActionTimestampModel): List<TextControlId>
  abstract fun getAffectedDocuments(timestampModel: ActionTimestampModel): List<EditableEntityId>

  companion object {
    val EP_NAME = ExtensionPointName<ActionTimestampModelProvider>("com.intellij.rdclient.actionTimestampModelProvider")
  }
}

abstract class FrontendActionTimestampValidator(val project: Project) {
  abstract fun validate(frontendActionId: String, requestSet: ActionTimestampSetModel, actualSet: ActionTimestampSetModel): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<FrontendActionTimestampValidator>("com.intellij.rdclient.actionTimestampValidator")
  }
}

/** Sends a stamped action once the typing before it is synced, unless a validator finds its state gone. */
@Service
class FrontendAsyncActionHost(private val project: Project) {
  private fun stamps(actionId: String, dataContext: DataContext) =
    ActionTimestampSetModel(ActionTimestampModelProvider.EP_NAME.getExtensions(project).mapNotNull { it.createTimestampModel(actionId, dataContext) })

  fun execute(actionId: String, dataContext: DataContext, place: String) {
    val requested = stamps(actionId, dataContext)
    val backend = IdeBackend.getInstance(project)
    project.service<ITypingSessions>().adviseBackendTypingsSynced(actionId, backend.protocol.lifetime) {
      val actual = stamps(actionId, dataContext)
      if (FrontendActionTimestampValidator.EP_NAME.getExtensions(project).all { it.validate(actionId, requested, actual) })
        backend.solution.executeAction.fire(ActionExecutionRequest(actionId, place, requested))
    }
  }

  companion object {
    fun getInstance(project: Project): FrontendAsyncActionHost = project.service()
  }
}
