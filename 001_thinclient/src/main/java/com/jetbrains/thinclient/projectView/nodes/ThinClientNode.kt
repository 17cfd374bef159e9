package com.jetbrains.thinclient.projectView.nodes

import com.intellij.icons.AllIcons
import com.intellij.openapi.ide.CutElementMarker
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.ProjectViewNodeModel
import com.jetbrains.thinclient.fs.ThinClientFileType
import com.jetbrains.thinclient.projectView.ThinClientProjectViewHost

/** A node of the host's project view; whether it shows as cut is read when it is built. */
class ThinClientNode(private val project: Project, val id: Int, val descriptor: ProjectViewNodeModel?) {
  val name get() = descriptor?.name
  val icon
    get() = when {
      descriptor == null -> null
      !descriptor.isDirectory -> ThinClientFileType.icon
      descriptor.path in ThinClientProjectViewHost.getInstance(project).model.contentModel.moduleRoots -> AllIcons.Nodes.Module
      else -> AllIcons.Nodes.Folder
    }
  val isCut = CutElementMarker.EP_NAME.extensions.any { it.isCutElement(id) }

  fun getProject(): Project? = project
}
