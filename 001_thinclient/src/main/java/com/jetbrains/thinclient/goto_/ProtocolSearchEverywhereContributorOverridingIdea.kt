/*
 * Adapts a protocol-backed Search Everywhere contributor so that its tab metadata and actions come
 * from a local platform contributor held in baseContributor, while the results stay protocol
 * items. Each metadata getter forwards to baseContributor, and getActions also records the base's
 * toggle action in the inherited everywhereAction. Disposal runs the parent's disposal first and
 * then disposes baseContributor.
 */
package com.jetbrains.thinclient.goto_

import com.intellij.ide.actions.searcheverywhere.AbstractGotoSEContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereToggleAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rdclient.gotoType.ProtocolSearchEverywhereContributor

abstract class ProtocolSearchEverywhereContributorOverridingIdea(project: Project) : ProtocolSearchEverywhereContributor(project) {

    abstract val baseContributor: AbstractGotoSEContributor

    override fun dispose() {
        super.dispose()
        // baseContributor is created for each instance and disposed together with it.
        Disposer.dispose(baseContributor)
    }

    override fun processSelectedItem(selected: ProtocolNavigationItem, modifiers: Int, searchText: String): Boolean {
        // Selection is handled only by firing the popup's item-executed signal with the item's
        // search data; returning true asks the Search Everywhere API to close the popup.
        selected.searchPopup.itemExecutedSignal.fire(selected.searchItemData)
        return true
    }

    override fun getGroupName(): String = baseContributor.groupName

    override fun getSortWeight(): Int = baseContributor.sortWeight

    override fun showInFindResults() = baseContributor.showInFindResults()

    override fun isShownInSeparateTab() = baseContributor.isShownInSeparateTab

    override fun getSearchProviderId(): String = baseContributor.searchProviderId

    override fun getActions(onChanged: Runnable): MutableList<AnAction> {
        val anActions = baseContributor.getActions(onChanged)
        // single() throws unless the base list holds exactly one SearchEverywhereToggleAction.
        everywhereAction = anActions.filterIsInstance<SearchEverywhereToggleAction>().single()
        return anActions
    }
}
