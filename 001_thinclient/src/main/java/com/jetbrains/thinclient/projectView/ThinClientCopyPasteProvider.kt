/*
 * Implements copy, cut, paste and delete for the thin-client project view by running the matching
 * asynchronous frontend action with the "ProjectViewPopup" place. Each is enabled only while
 * thin-client nodes are selected. Cut records the selected node ids in the shared CutMarker and
 * refreshes the tree; paste clears those marks and refreshes again.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ide.CutElementMarker
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rdclient.actions.cwm.FrontendAsyncActionHost
import com.jetbrains.thinclient.projectView.nodes.ThinClientNode

object ThinClientCopyPasteProvider : CopyProvider, CutProvider, PasteProvider, DeleteProvider {

  /**
   * Holds the ids of cut nodes; isCutElement matches only Int elements, so it must be queried with
   * node ids rather than with the nodes themselves.
   */
  class CutMarker : CutElementMarker {
    private val nodes = HashSet<Int>()

    fun add(nodeList : List<ThinClientNode>) = nodeList.forEach { nodes.add(it.id) }
    fun any() = nodes.any()
    fun clear() = nodes.clear()

    override fun isCutElement(element: Any?): Boolean {
      if (element is Int) {
        return nodes.contains(element)
      }

      return false
    }
  }

  val cutMarker: CutMarker
    get() {
      // single() throws unless exactly one CutMarker is registered under the cut-element extension
      // point.
      return CutElementMarker.EP_NAME.extensions.filterIsInstance<CutMarker>().single()
    }

  override fun performCopy(dataContext: DataContext) {
    getProject(dataContext)?.let { FrontendAsyncActionHost.getInstance(it).execute("\$Copy", dataContext, "ProjectViewPopup") }
  }

  override fun performCut(dataContext: DataContext) {
    val project = getProject(dataContext) ?: return
    FrontendAsyncActionHost.getInstance(project).execute("\$Cut", dataContext, "ProjectViewPopup")
    // Ids are added as soon as the cut action is dispatched, and repeated cuts accumulate ids
    // because nothing here clears them.
    cutMarker.add(dataContext.getThinClientNodes())
    ThinClientProjectViewPane.tryGetInstance(project)?.updateFromRoot()
  }

  override fun performPaste(dataContext: DataContext) {
    val project = getProject(dataContext) ?: return
    FrontendAsyncActionHost.getInstance(project).execute("\$Paste", dataContext, "ProjectViewPopup")
    // A paste moves the cut nodes, so their marks go and the tree is refreshed as after a cut.
    if (!cutMarker.any()) return
    cutMarker.clear()
    ThinClientProjectViewPane.tryGetInstance(project)?.updateFromRoot()
  }

  override fun deleteElement(dataContext: DataContext) {
    getProject(dataContext)?.let { FrontendAsyncActionHost.getInstance(it).execute("\$Delete", dataContext, "ProjectViewPopup") }
  }

  /**
   * Paste is always reported as possible, but it is enabled only while a thin-client node is
   * selected.
   */
  override fun isPastePossible(dataContext: DataContext): Boolean = true
  override fun isPasteEnabled(dataContext: DataContext): Boolean = dataContext.getThinClientNodes().any()
  override fun isCopyVisible(dataContext: DataContext): Boolean = true
  override fun isCopyEnabled(dataContext: DataContext): Boolean = dataContext.getThinClientNodes().any()
  override fun isCutVisible(dataContext: DataContext): Boolean = true

  override fun isCutEnabled(dataContext: DataContext): Boolean = dataContext.getThinClientNodes().any()
  override fun canDeleteElement(dataContext: DataContext): Boolean = dataContext.getThinClientNodes().any()
}
