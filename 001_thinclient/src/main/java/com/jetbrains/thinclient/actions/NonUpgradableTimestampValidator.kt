/*
 * Checks whether the timestamps in a frontend action's request still match the actual ones,
 * ignoring upgradable timestamp models.
 */
package com.jetbrains.thinclient.actions

import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.actions.cwm.FrontendActionTimestampValidator
import com.jetbrains.rider.model.ActionTimestampModel
import com.jetbrains.rider.model.ActionTimestampSetModel
import com.jetbrains.rider.model.UpgradableActionTimestampModel

internal class NonUpgradableTimestampValidator(project: Project) : FrontendActionTimestampValidator(project) {
  override fun validate(frontendActionId: String, requestSet: ActionTimestampSetModel, actualSet: ActionTimestampSetModel): Boolean {
    // Each request model is paired with the first actual model of the same runtime class, and
    // pairs with no match are dropped, so only models on both sides must be equal; an empty
    // request set gives true.
    return requestSet.models
      .filterNot { it is UpgradableActionTimestampModel }
      .map { requestTimestamp -> requestTimestamp to actualSet.models.firstOrNull { it.javaClass == requestTimestamp.javaClass } }
      .filter { it.second != null }
      .all { it.first == it.second }
  }
}
