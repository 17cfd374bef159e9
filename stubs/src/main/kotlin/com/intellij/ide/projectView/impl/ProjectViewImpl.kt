// Stand-in for project view implementation and pane: only the members this project calls.
package com.intellij.ide.projectView.impl

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

abstract class AbstractProjectViewPane(val project: Project) {
  abstract val id: String
  abstract fun getData(dataId: String): Any?
}

open class ProjectViewImpl(private val project: Project) : ProjectView() {
  /**
   * This stub always returns true, while the platform asks the current pane.
   */
  override fun isShowMembersOptionSupported() = true

  fun getProjectViewPaneById(id: String) = ExtensionPointName<AbstractProjectViewPane>("com.intellij.projectViewPane").getExtensions(project).firstOrNull { it.id == id }
}
