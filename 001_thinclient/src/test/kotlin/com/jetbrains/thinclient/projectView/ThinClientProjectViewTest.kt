/*
 * Checks that the thin client's project view pane mirrors the host's nodes and sends clipboard and
 * delete actions to the host. The host side records each action it receives as id@place. Nodes
 * added and removed on the host must show in the pane in order. Cut must mark nodes until a paste,
 * and a selection holding no node must disable every operation.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import com.jetbrains.rd.framework.fromHost
import com.jetbrains.rider.model.*
import com.jetbrains.thinclient.fs.HostTest
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.*

class ThinClientProjectViewTest : HostTest() {
  private val sent = ArrayList<String>()
  private val nodes = ProjectViewModel.create(lifetime, protocol).nodes

  init {
    protocol.fromHost { Solution.create(lifetime, protocol).executeAction.advise(lifetime) { sent += it.actionId + "@" + it.place } }
  }

  private fun context(vararg nodes: Any) = DataContext { mapOf("project" to project, "selectedItems" to arrayOf(*nodes))[it] }

  @Test
  fun `the pane follows the host, actions go to the host, cut marks nodes until the paste`() {
    assertFalse(project.service<ProjectView>().isShowMembersOptionSupported())
    val pane = ThinClientProjectViewPane.tryGetInstance(project)!!
    // The host adds 41 to 43, then removes 43 and adds 44, so the pane must list 41, 42, 44.
    protocol.fromHost { (41..43).forEach { nodes[it] = ProjectViewNodeModel("a$it", "/a$it", true) } }
    protocol.fromHost { nodes.remove(43); nodes[44] = ProjectViewNodeModel("b", "/b", false) }
    assertEquals(listOf(41, 42, 44), pane.nodes.map { it.id })
    fun node(id: Int) = pane.nodes.single { it.id == id }
    val c = context(node(41))
    // All four provider keys must resolve to the one shared provider object.
    assertEquals(setOf(ThinClientCopyPasteProvider), listOf("copy", "cut", "paste", "deleteElement").map { pane.getData(it + "Provider") }.toSet())
    ThinClientCopyPasteProvider.apply { performCopy(c); performCut(c) }
    // Copying and then cutting node 41 marks only 41 as cut.
    assertEquals(mapOf(41 to true, 42 to false, 44 to false), pane.nodes.associate { it.id to it.isCut })
    ThinClientCopyPasteProvider.apply { performPaste(context(node(42))); deleteElement(c) }
    // Each operation sends its name prefixed with $ from place ProjectViewPopup, in call order.
    assertEquals(listOf("Copy", "Cut", "Paste", "Delete").map { "\$$it@ProjectViewPopup" }, sent)
    // The paste clears every cut mark.
    assertTrue(pane.nodes.none { it.isCut })
    val x = context("x")
    ThinClientCopyPasteProvider.apply { assertFalse(isCopyEnabled(x) || isCutEnabled(x) || isPasteEnabled(x) || canDeleteElement(x)) }
  }
}
