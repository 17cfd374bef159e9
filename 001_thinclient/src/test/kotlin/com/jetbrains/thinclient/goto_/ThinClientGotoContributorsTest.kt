/*
 * Checks that the client's Search Everywhere factories wrap their base contributors and route the
 * search to the host. The test plays the host over a synchronous in-process protocol. For every
 * popup the client opens, it answers searches and records the items the client executes. Each
 * contributor then searches, executes what it found and is disposed. The test then checks that one
 * item per popup kind ran, in factory order, and that no popup is left.
 */
package com.jetbrains.thinclient.goto_

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereToggleAction
import com.intellij.idea.TestApplication
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.framework.*
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.protocol.attachProtocol
import com.jetbrains.rider.model.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ThinClientGotoContributorsTest {
  @Test
  fun `factories' contributors look like their bases and search on the host`() {
    val lifetime = LifetimeDefinition()
    val protocol = Protocol("g", SynchronousScheduler, null, lifetime)
    val project = TestApplication.openProject("g") { it.attachProtocol(protocol) }
    val popups = GotoModel.create(lifetime, protocol).popups
    val executed = ArrayList<String>()
    // The host answers a pattern with one item whose text is kind:pattern, so Foo in a GotoType
    // popup gives GotoType:Foo.
    popups.view(lifetime) { lt, _, popup ->
      protocol.fromHost { popup.search.set { listOf(SearchItemData(1, "${popup.kind}:$it")) } }
      popup.itemExecutedSignal.advise(lt) { executed += it.text }
    }
    // Only factories from this package are kept. The cast fails if any of them yields another
    // contributor type.
    val contributors = SearchEverywhereContributor.EP_NAME.extensionList.filter { it.javaClass.packageName == javaClass.packageName }
      .map { it.createContributor(AnActionEvent.createFromDataContext("", null, SimpleDataContext.getProjectContext(project))) as ProtocolSearchEverywhereContributorOverridingIdea }
    // Group names and weights must match the order Classes, Files, Symbols with weights 100, 200,
    // 300.
    assertEquals(listOf("Classes" to 100, "Files" to 200, "Symbols" to 300), contributors.map { it.groupName to it.sortWeight })
    assertTrue(contributors.all { it.showInFindResults() && it.isShownInSeparateTab && it.searchProviderId == it.baseContributor.javaClass.simpleName })

    for (contributor in contributors) {
      // The single action returned must be the very everywhereAction instance and a toggle action.
      assertTrue(contributor.getActions {}.single().let { it === contributor.everywhereAction && it is SearchEverywhereToggleAction })
      // Each found item is executed and must report true. The consumer returns true to keep
      // receiving items.
      contributor.fetchElements("Foo") { assertTrue(contributor.processSelectedItem(it, 0, "Foo")); true }
      contributor.dispose()
      // Disposing the wrapper must dispose its base contributor too.
      assertTrue(Disposer.isDisposed(contributor.baseContributor))
    }
    assertEquals(listOf("GotoType:Foo", "GotoFile:Foo", "GotoSymbol:Foo"), executed)
    // Once every contributor is disposed, the host model must hold no popups.
    assertTrue(popups.isEmpty())
    ProjectManagerEx.getInstanceEx().closeAndDispose(project)
    lifetime.terminate()
  }
}
