/*
 * Project view pane that rebuilds its node list from the host's model whenever the model's node
 * map changes, for as long as the project lives. It answers clipboard and delete data requests
 * with one shared provider.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.thinclient.projectView.nodes.ThinClientNode

class ThinClientProjectViewPane(project: Project) : AbstractProjectViewPane(project) {
  override val id = ID
  var nodes = listOf<ThinClientNode>()

  init {
    ThinClientProjectViewHost.getInstance(project).model.nodes.advise(project.lifetime) { updateFromRoot() }
  }

  fun updateFromRoot() {
    nodes = ThinClientProjectViewHost.getInstance(project).model.nodes.map { ThinClientNode(project, it.key, it.value) }
  }

  override fun getData(dataId: String) = ThinClientCopyPasteProvider.takeIf {
    // Requests are matched by the data keys' names; any other request gets null.
    dataId in PlatformDataKeys.run { listOf(COPY_PROVIDER, CUT_PROVIDER, PASTE_PROVIDER, DELETE_ELEMENT_PROVIDER) }.map { it.name }
  }

  companion object {
    const val ID = "ThinClientPane"

    /**
     * Null when the project view is not the platform implementation or has no pane with this id.
     */
    fun tryGetInstance(project: Project) = (project.service<ProjectView>() as? ProjectViewImpl)?.getProjectViewPaneById(ID) as? ThinClientProjectViewPane
  }
}
