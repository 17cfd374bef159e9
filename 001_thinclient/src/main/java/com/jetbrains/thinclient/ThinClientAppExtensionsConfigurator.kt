/*
 * Prunes the application's extension points for the thin client as soon as this class is built.
 * Its init block removes named extensions, whole index-related extension points and some tool
 * windows, then turns off startup tips and last-project reopening. Each removal goes through
 * unregisterExtensions, whose filter keeps an extension when it returns true and drops it when it
 * returns false.
 */
package com.jetbrains.thinclient

import com.intellij.codeInsight.daemon.impl.GutterIntentionMenuContributor
import com.intellij.codeInsight.daemon.impl.IntentionMenuContributor
import com.intellij.ide.GeneralSettings
import com.intellij.ide.actions.searcheverywhere.ClassSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.FileSearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SymbolSearchEverywhereContributor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.fileEditor.impl.EditorTabColorProvider
import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.openapi.wm.ToolWindowEP
import com.intellij.psi.stubs.StubIndexExtension
import com.intellij.usages.impl.UsageGroupingRuleProviderImpl
import com.intellij.usages.rules.UsageGroupingRuleProvider
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.IndexableSetContributor
import com.jetbrains.thinclient.editors.ThinClientEditorTabColorProvider
import com.jetbrains.thinclient.editors.ThinClientEditorTabTitleProvider

class ThinClientAppExtensionsConfigurator
{
  // A filter that always answers false drops every extension registered at the point, and the
  // false flag keeps it scanning past the first match.
  private fun unregisterEverything(extensionPoint: ExtensionPointName<*>) {
    Extensions.getRootArea().getExtensionPoint(extensionPoint).unregisterExtensions({ _, _ -> false }, false)
  }

  init {
    Extensions.getRootArea().getExtensionPoint(UsageGroupingRuleProvider.EP_NAME).unregisterExtension(UsageGroupingRuleProviderImpl::class.java)

    // Drops only the class, symbol and file contributor factories: for those three names the
    // filter is false, and any other contributor stays.
    Extensions.getRootArea().getExtensionPoint(SearchEverywhereContributor.EP_NAME).unregisterExtensions({ className, _ ->
      className != ClassSearchEverywhereContributor.Factory::class.java.name
      && className != SymbolSearchEverywhereContributor.Factory::class.java.name
      && className != FileSearchEverywhereContributor.Factory::class.java.name
    }, false)

    // The filter is true only for the thin client's own provider, so every other title provider is
    // removed, and in the next line every other color provider.
    Extensions.getRootArea().getExtensionPoint(EditorTabTitleProvider.EP_NAME).unregisterExtensions({ className, _ -> className == ThinClientEditorTabTitleProvider::class.java.name }, false)
    Extensions.getRootArea().getExtensionPoint(EditorTabColorProvider.EP_NAME).unregisterExtensions({ className, _ -> className == ThinClientEditorTabColorProvider::class.java.name }, false)
    Extensions.getRootArea().getExtensionPoint(IntentionMenuContributor.EP_NAME).unregisterExtension(GutterIntentionMenuContributor::class.java)

    // All file-based index, indexable set and stub index extensions are removed outright.
    unregisterEverything(FileBasedIndexExtension.EXTENSION_POINT_NAME)
    unregisterEverything(IndexableSetContributor.EP_NAME)
    unregisterEverything(StubIndexExtension.EP_NAME)

    val unregisterExtensionOrderIdList = hashSetOf("TODO", "Commit", "Version Control", "Favorites")

    // Removes tool windows by order id: an adapter with order id Commit makes the filter false and
    // goes, while one with an id outside the set stays.
    Extensions.getRootArea().getExtensionPoint(ToolWindowEP.EP_NAME).unregisterExtensions({ _, adapter -> !unregisterExtensionOrderIdList.contains(adapter.orderId) }, false)

    GeneralSettings.getInstance().showTipsOnStartup = false
    GeneralSettings.getInstance().reopenLastProject = false
  }
}
