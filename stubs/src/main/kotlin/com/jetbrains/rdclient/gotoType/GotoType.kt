// Stand-in for the rd client's Search Everywhere over the protocol: only the members this project calls.
package com.jetbrains.rdclient.gotoType

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereToggleAction
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.GotoKind
import com.jetbrains.rider.model.GotoModel
import com.jetbrains.rider.model.SearchItemData
import com.jetbrains.rider.model.SearchPopupModel
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Predicate

class ProtocolNavigationItem(val searchPopup: SearchPopupModel, val searchItemData: SearchItemData) {
  override fun toString() = searchItemData.text
}

/** Searches through a popup model of its kind, open on the host from the first search until disposal. */
abstract class ProtocolSearchEverywhereContributor(val project: Project) : SearchEverywhereContributor<ProtocolNavigationItem> {
  abstract val gotoKind: GotoKind
  abstract val shouldAccessVfsWhenPresentingItems: Boolean
  var everywhereAction: SearchEverywhereToggleAction? = null
  private val lifetime = project.lifetime.createNested()

  private val popup by lazy {
    val popups = GotoModel.create(lifetime, IdeBackend.getInstance(project).protocol).popups
    val id = popupIds.incrementAndGet()
    SearchPopupModel(gotoKind).also { popups[id] = it; lifetime.onTermination { popups.remove(id) } }
  }

  override fun fetchElements(pattern: String, consumer: Predicate<in ProtocolNavigationItem>) {
    popup.everywhere.value = everywhereAction?.isEverywhere == true
    for (data in popup.search.sync(pattern)) if (!consumer.test(ProtocolNavigationItem(popup, data))) return
  }

  override fun dispose() = lifetime.terminate()

  companion object {
    private val popupIds = AtomicInteger()
  }
}
