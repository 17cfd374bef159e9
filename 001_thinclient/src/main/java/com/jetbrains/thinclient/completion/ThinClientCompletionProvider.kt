/*
 * Builds the result set that collects protocol completion items, and filters items before they are
 * added. The sorter starts empty and applies the live-template, start-matching and real-prefix
 * weighers in that order, then adds a statistics classifier built from the completion location of
 * the parameters. Item filtering ignores the prefix and matcher arguments and relies only on the
 * custom filter.
 */
package com.jetbrains.thinclient.completion

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.completion.StatisticsWeigher
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.completion.impl.CompletionSorterImpl
import com.intellij.codeInsight.completion.impl.LiveTemplateWeigher
import com.intellij.codeInsight.completion.impl.PreferStartMatching
import com.intellij.codeInsight.completion.impl.RealPrefixMatchingWeigher
import com.intellij.codeInsight.lookup.Classifier
import com.intellij.codeInsight.lookup.ClassifierFactory
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.rdclient.completion.ProtocolCompletionContributor
import com.jetbrains.rdclient.completion.ProtocolCompletionProvider
import com.jetbrains.rdclient.completion.ProtocolLookupItemBase
import com.jetbrains.rdclient.completion.tryGetProtocolItem

class ThinClientCompletionProvider(contributor: ProtocolCompletionContributor) : ProtocolCompletionProvider(contributor) {
  override fun createCompletionConsumer(initialResultSet: CompletionResultSet, prefix: String, camelHumpMatcher: CamelHumpMatcher, allSmallLetters: Boolean, onlyFirstLetterIsCapital: Boolean, casingIsDescendant: Boolean, params: CompletionParameters): CompletionResultSet {
    // The location is computed once here and shared by every classifier the factory creates.
    val location = CompletionLocation(params)
    // The cast throws ClassCastException if emptySorter returns a different CompletionSorter
    // implementation.
    return initialResultSet.withRelevanceSorter(
      (CompletionSorter.emptySorter() as CompletionSorterImpl)
        .weigh(LiveTemplateWeigher())
        .weigh(PreferStartMatching())
        .weigh(RealPrefixMatchingWeigher())
        .withClassifier(object : ClassifierFactory<LookupElement>("stats") {
          override fun createClassifier(next: Classifier<LookupElement>?): Classifier<LookupElement> = StatisticsWeigher.LookupStatisticsWeigher(location, next)
        }))
  }

  override fun processItem(lookupElement: LookupElement, prefix: String, customFilter: (ProtocolLookupItemBase) -> Boolean): Boolean {
    // Only the custom filter is applied; the prefix is not checked here
    val protocolItem = lookupElement.tryGetProtocolItem()
    // Elements without a protocol item always pass; protocol items pass only when the custom
    // filter returns true.
    if (protocolItem != null && !customFilter(protocolItem)) return false
    return true
  }
}
