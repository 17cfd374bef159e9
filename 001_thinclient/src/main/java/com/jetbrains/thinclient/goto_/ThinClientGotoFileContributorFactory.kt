/*
 * Creates the thin client's file search contributor: an anonymous
 * ProtocolSearchEverywhereContributorOverridingIdea that asks for GotoFile results and takes its
 * group name, sort weight, provider id and actions from a FileSearchEverywhereContributor built
 * from the same event.
 */
package com.jetbrains.thinclient.goto_

import com.intellij.ide.actions.searcheverywhere.FileSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rider.model.GotoKind

class ThinClientGotoFileContributorFactory : SearchEverywhereContributorFactory<ProtocolNavigationItem> {
    /**
     * The !! throws when the event carries no project, so this factory needs an event bound to a
     * project.
     */
    override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<ProtocolNavigationItem> = object : ProtocolSearchEverywhereContributorOverridingIdea(initEvent.project!!) {
        override val baseContributor = FileSearchEverywhereContributor(initEvent)
        override val gotoKind: GotoKind = GotoKind.GotoFile
        override val shouldAccessVfsWhenPresentingItems = false
    }
}
