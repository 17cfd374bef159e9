/*
 * Wraps one project view node model and its id. A null model gives a null name and the folder
 * icon.
 */
package com.jetbrains.thinclient.projectView.nodes

import com.intellij.icons.AllIcons
import com.intellij.openapi.ide.CutElementMarker
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.ProjectViewNodeModel
import com.jetbrains.thinclient.fs.ThinClientFileType

class ThinClientNode(private val project: Project, val id: Int, val descriptor: ProjectViewNodeModel?) {
  val name get() = descriptor?.name
  val icon get() = if (descriptor?.isDirectory == false) ThinClientFileType.icon else AllIcons.Nodes.Folder
  /**
   * Computed once, at construction, so a later cut is not reflected in an existing node.
   */
  val isCut = CutElementMarker.EP_NAME.extensions.any { it.isCutElement(id) }

  fun getProject(): Project? = project
}
