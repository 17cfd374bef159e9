// Stand-in for the IDE platform's Search Everywhere contributors: only the members this project calls.
package com.intellij.ide.actions.searcheverywhere

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

interface SearchEverywhereContributorFactory<Item> {
  fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<Item>
}

/** Switches between project items and everything. */
class SearchEverywhereToggleAction(private val onChanged: Runnable) : AnAction() {
  var isEverywhere = false

  override fun actionPerformed(e: AnActionEvent) {
    isEverywhere = !isEverywhere
    onChanged.run()
  }
}

/**
 * The event is ignored in this stub, while the platform's contributors take their project from it.
 */
class ClassSearchEverywhereContributor(event: AnActionEvent) : AbstractGotoSEContributor("Classes", 100) {
  class Factory : SearchEverywhereContributorFactory<Any> { override fun createContributor(initEvent: AnActionEvent) = ClassSearchEverywhereContributor(initEvent) }
}

class FileSearchEverywhereContributor(event: AnActionEvent) : AbstractGotoSEContributor("Files", 200) {
  class Factory : SearchEverywhereContributorFactory<Any> { override fun createContributor(initEvent: AnActionEvent) = FileSearchEverywhereContributor(initEvent) }
}

class SymbolSearchEverywhereContributor(event: AnActionEvent) : AbstractGotoSEContributor("Symbols", 300) {
  class Factory : SearchEverywhereContributorFactory<Any> { override fun createContributor(initEvent: AnActionEvent) = SymbolSearchEverywhereContributor(initEvent) }
}
