// Stand-in for the IDE platform's completion sorting and matching: only the members this project calls.
package com.intellij.codeInsight.completion.impl

import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.lookup.Classifier
import com.intellij.codeInsight.lookup.ClassifierFactory
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementWeigher

/** Each weigher or classifier orders the ties of those added before it. */
class CompletionSorterImpl(private val factories: List<ClassifierFactory<LookupElement>>) : CompletionSorter() {
  fun weigh(weigher: LookupElementWeigher) = withClassifier(object : ClassifierFactory<LookupElement>("") {
    override fun createClassifier(next: Classifier<LookupElement>?) = object : Classifier<LookupElement>(next) {
      override fun classify(source: List<LookupElement>, prefix: String) = arrange(source, prefix) { weigher.weigh(it, prefix) }
    }
  })

  fun withClassifier(factory: ClassifierFactory<LookupElement>) = CompletionSorterImpl(factories + factory)

  override fun arrange(items: List<LookupElement>, prefix: String) =
    factories.foldRight(null as Classifier<LookupElement>?) { f, next -> f.createClassifier(next) }?.classify(items, prefix) ?: items
}

/** Each prefix char (any case) continues the match or starts a word: the name's start, a capital, or after a non-letter. */
class CamelHumpMatcher(val prefix: String) {
  fun prefixMatches(name: String): Boolean = matches(name, 0, 0)

  private fun matches(name: String, p: Int, from: Int): Boolean = p == prefix.length || (from until name.length).any { i ->
    name[i].equals(prefix[p], true) && (i == from && p > 0 || i == 0 || name[i].isUpperCase() || !name[i - 1].isLetterOrDigit()) && matches(name, p + 1, i + 1)
  }
}

/** Live templates first. */
class LiveTemplateWeigher : LookupElementWeigher("templates") {
  interface Template
  override fun weigh(element: LookupElement, prefix: String) = element !is Template
}

/** Names starting with the prefix (any case) first. */
class PreferStartMatching : LookupElementWeigher("middleMatching") {
  override fun weigh(element: LookupElement, prefix: String) = !element.lookupString.startsWith(prefix, true)
}

/** Names sharing a longer start with the prefix as typed first. */
class RealPrefixMatchingWeigher : LookupElementWeigher("prefix") {
  override fun weigh(element: LookupElement, prefix: String) = -element.lookupString.commonPrefixWith(prefix).length
}
