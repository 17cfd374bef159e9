// Stand-in for navigation bar extension: only the members this project calls.
package com.intellij.ide.navigationToolbar

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiElement
import javax.swing.Icon

abstract class AbstractNavBarModelExtension {
  abstract fun getPresentableText(value: Any?): String?
  abstract fun getIcon(value: Any?): Icon?
  abstract fun getParent(psiElement: PsiElement): PsiElement?
  abstract fun getLeafElement(dataContext: DataContext): PsiElement?
}
