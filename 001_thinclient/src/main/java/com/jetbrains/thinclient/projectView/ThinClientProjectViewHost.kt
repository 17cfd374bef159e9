/*
 * Project service that holds the project view model, created on the project's backend protocol and
 * living as long as the project.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.ProjectViewModel

class ThinClientProjectViewHost(project: Project) {
  val model = ProjectViewModel.create(project.lifetime, IdeBackend.getInstance(project).protocol)

  companion object {
    fun getInstance(project: Project): ThinClientProjectViewHost = project.service()
  }
}
