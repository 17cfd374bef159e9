// Stand-in for PSI element processor: only the members this project calls.
package com.intellij.psi.search

fun interface PsiElementProcessor<T> {
  fun execute(element: T): Boolean
}
