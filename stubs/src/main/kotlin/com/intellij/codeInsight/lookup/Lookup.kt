// Stand-in for the IDE platform's lookup (the completion list): only the members this project calls.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.StatisticsWeigher
import com.intellij.openapi.editor.Editor

abstract class LookupElement {
  abstract val lookupString: String
  open fun handleInsert(context: InsertionContext) {}
}

abstract class LookupElementWeigher(id: String) {
  abstract fun weigh(element: LookupElement, prefix: String): Comparable<*>
}

/** Arranges a list; each group it keeps together is arranged further by [next]. */
abstract class Classifier<T>(val next: Classifier<T>?) {
  abstract fun classify(source: List<T>, prefix: String): List<T>

  protected fun arrange(source: List<T>, prefix: String, key: (T) -> Comparable<*>): List<T> = source.groupBy(key).entries
    .sortedWith { a, b -> @Suppress("UNCHECKED_CAST") (a.key as Comparable<Any>).compareTo(b.key) }
    .flatMap { next?.classify(it.value, prefix) ?: it.value }
}

abstract class ClassifierFactory<T>(id: String) {
  abstract fun createClassifier(next: Classifier<T>?): Classifier<T>
}

class Lookup(val editor: Editor, val items: List<LookupElement>, val isSoft: Boolean) {
  fun finishLookup(completionChar: Char, item: LookupElement) {
    StatisticsWeigher.itemUsed(item)
    item.handleInsert(InsertionContext(editor, completionChar))
  }
}
