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

  init {
    protocol.fromHost {
      Solution.create(lifetime, protocol).executeAction.advise(lifetime) { sent += it.actionId + "@" + it.place }
      ProjectViewModel.create(lifetime, protocol).nodes.putAll(listOf(41, 42).associateWith { ProjectViewNodeModel("a", "/a", true) })
    }
  }

  private fun context(vararg nodes: Any) = DataContext { mapOf("project" to project, "selectedItems" to arrayOf(*nodes))[it] }

  @Test
  fun `actions go to the host, cut marks nodes`() {
    assertFalse(project.service<ProjectView>().isShowMembersOptionSupported())
    val pane = ThinClientProjectViewPane.tryGetInstance(project)!!
    val c = context(pane.nodes.first { it.id == 41 })
    assertEquals(setOf(ThinClientCopyPasteProvider), listOf("copy", "cut", "paste", "deleteElement").map { pane.getData(it + "Provider") }.toSet())
    ThinClientCopyPasteProvider.apply { performCopy(c); performCut(c); performPaste(c); deleteElement(c) }
    assertEquals(listOf("Copy", "Cut", "Paste", "Delete").map { "\$$it@ProjectViewPopup" }, sent)
    assertEquals(mapOf(41 to true, 42 to false), pane.nodes.associate { it.id to it.isCut })
    val x = context("x")
    ThinClientCopyPasteProvider.apply { assertFalse(isCopyEnabled(x) || isCutEnabled(x) || isPasteEnabled(x) || canDeleteElement(x)) }
  }
}
