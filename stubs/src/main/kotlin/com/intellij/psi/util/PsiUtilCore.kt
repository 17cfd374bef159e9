// Stand-in for PSI utilities: only the members this project calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement

object PsiUtilCore {
  @JvmField val NULL_PSI_ELEMENT: PsiElement = object : FakePsiElement() {
    override fun getProject() = error("null")
    override fun getParent() = null
    override fun getContainingFile() = null
    override fun isValid() = false
  }
}
