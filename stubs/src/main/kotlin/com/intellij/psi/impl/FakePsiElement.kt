// Stand-in for fake PSI element base: only the members this project calls.
package com.intellij.psi.impl

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

abstract class FakePsiElement : PsiElement {
  override fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)
}
