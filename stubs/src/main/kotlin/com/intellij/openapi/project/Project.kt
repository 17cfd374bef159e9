// Stand-in for the IDE platform's project API: only the members this project calls.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.ex.ProjectManagerEx

interface Project : ComponentManager {
  val name: String
  val basePath: String?
}

interface DumbAware

abstract class DumbAwareAction : AnAction(), DumbAware

interface ProjectManagerListener

interface VetoableProjectManagerListener : ProjectManagerListener {
  fun canClose(project: Project): Boolean
}

abstract class ProjectManager {
  abstract val openProjects: Array<Project>
  abstract fun addProjectManagerListener(project: Project, listener: VetoableProjectManagerListener)

  companion object {
    @JvmStatic fun getInstance(): ProjectManager = ProjectManagerEx.getInstanceEx()
  }
}
