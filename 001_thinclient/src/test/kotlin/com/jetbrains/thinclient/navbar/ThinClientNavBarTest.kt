/*
 * Checks that the navigation bar extension renders the host's project view rather than local
 * modules and files. The host side publishes a project name and one module root and content root.
 * The test then checks texts, icons and parents for directories built from paths and for a node
 * the host adds to the project view pane. Parent lookup must stay inside the host roots.
 */
package com.jetbrains.thinclient.navbar

import com.intellij.icons.AllIcons.Nodes
import com.intellij.ide.navigationToolbar.AbstractNavBarModelExtension
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.UserDataHolderBase
import com.jetbrains.rd.framework.fromHost
import com.jetbrains.rider.model.*
import com.jetbrains.thinclient.fs.HostTest
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.psi.ThinClientPsiDirectory
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.*

class ThinClientNavBarTest : HostTest() {
  // single fails if the extension is absent or registered more than once.
  private val nav = ExtensionPointName<AbstractNavBarModelExtension>("com.intellij.navbar").extensionList.single { it is ThinClientNavBarModelExtension }

  init {
    protocol.fromHost {
      val model = ProjectViewModel.create(lifetime, protocol)
      // The module root is sent with backslashes and the content root with slashes; either way,
      // /w/m must be treated as the module root.
      model.contentModel.run { projectName.set("Demo"); moduleRoots.add("\\w\\m"); contentRoots.add("/w/m") }
    }
  }

  private fun dir(path: String) = ThinClientPsiDirectory(project, path)
  private fun path(e: Any?) = (e as? ThinClientPsiDirectory)?.systemIndependentPath

  @Test
  fun `the bar shows the host view`() {
    val p = project
    // A module shows the host's project name, Demo, not its own name m.
    assertEquals("Demo", nav.getPresentableText(object : UserDataHolderBase(), Module { override val name = "m"; override val project = p }))
    // A directory at the root shows its last segment with the Module icon; a deeper one gets the
    // Folder icon.
    assertEquals(listOf("m", Nodes.Module, Nodes.Folder), listOf(nav.getPresentableText(dir("/w/m")), nav.getIcon(dir("/w/m")), nav.getIcon(dir("/w/m/src"))))
    val pane = ThinClientProjectViewPane.tryGetInstance(project)!!
    protocol.fromHost { ProjectViewModel.create(lifetime, protocol).nodes[7] = ProjectViewNodeModel("src", "/w/m/src", true) }
    val node = pane.nodes.single()
    // The context yields the node only for selectedItems, and the leaf built from it is src with
    // parent /w/m.
    val leaf = nav.getLeafElement(DataContext { if (it == "selectedItems") arrayOf(node) else null })!!
    assertEquals(listOf("src", Nodes.Folder, "/w/m"), listOf(nav.getPresentableText(leaf), nav.getIcon(leaf), path(nav.getParent(leaf))))
    // The parent is one segment up, but none exists above the root /w/m or for /x, which lies
    // outside every root.
    assertEquals(listOf("/w/m", null, null), listOf("/w/m/src", "/w/m", "/x").map { path(nav.getParent(dir(it))) })
  }
}
