// Stand-in for the IDE platform's code completion: only the members this project calls.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.completion.impl.CompletionSorterImpl
import com.intellij.codeInsight.lookup.Classifier
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

abstract class CompletionContributor {
  abstract fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet)

  companion object {
    val EP_NAME = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor")
  }
}

abstract class CompletionProvider<V : CompletionParameters> {
  abstract fun addCompletions(parameters: V, result: CompletionResultSet)
}

class CompletionParameters(val project: Project, val editor: Editor, val offset: Int)

class CompletionLocation(parameters: CompletionParameters)

class InsertionContext(val editor: Editor, val completionChar: Char)

abstract class CompletionSorter {
  abstract fun arrange(items: List<LookupElement>, prefix: String): List<LookupElement>

  companion object {
    fun emptySorter(): CompletionSorter = CompletionSorterImpl(emptyList())
  }
}

/** Each element added keeps the matcher and sorter of the set it was added to. */
class CompletionResultSet(val prefixMatcher: CamelHumpMatcher, val sorter: CompletionSorter?, private val sink: MutableList<Pair<LookupElement, CompletionResultSet>>) {
  fun withPrefixMatcher(matcher: CamelHumpMatcher) = CompletionResultSet(matcher, sorter, sink)
  fun withRelevanceSorter(sorter: CompletionSorter) = CompletionResultSet(prefixMatcher, sorter, sink)
  /**
   * Here the element is added even if the prefix matcher rejects it; IntelliJ's result set drops
   * any element its matcher does not match.
   */
  fun addElement(element: LookupElement) { sink += element to this }
}

class StatisticsWeigher {
  /** The items chosen more often first. */
  class LookupStatisticsWeigher(location: CompletionLocation, next: Classifier<LookupElement>?) : Classifier<LookupElement>(next) {
    override fun classify(source: List<LookupElement>, prefix: String) = arrange(source, prefix) { -(uses[it.lookupString] ?: 0) }
  }

  companion object {
    private val uses = ConcurrentHashMap<String, Int>()
    fun itemUsed(item: LookupElement) { uses.merge(item.lookupString, 1, Int::plus) }
  }
}

/** Completion at the caret: every contributor fills the list, arranged by the sorter each element came with. */
class CodeCompletionHandlerBase {
  /**
   * This stub builds and returns the list synchronously with an empty prefix, whereas IntelliJ's
   * invokeCompletion returns nothing and shows the lookup itself.
   */
  fun invokeCompletion(project: Project, editor: Editor, soft: Boolean = false): Lookup {
    val added = ArrayList<Pair<LookupElement, CompletionResultSet>>()
    val params = CompletionParameters(project, editor, editor.caretModel.offset)
    CompletionContributor.EP_NAME.extensionList.forEach { it.fillCompletionVariants(params, CompletionResultSet(CamelHumpMatcher(""), null, added)) }
    return Lookup(editor, added.groupBy({ it.second }, { it.first }).flatMap { (set, items) -> set.sorter?.arrange(items, set.prefixMatcher.prefix) ?: items }, soft)
  }
}
