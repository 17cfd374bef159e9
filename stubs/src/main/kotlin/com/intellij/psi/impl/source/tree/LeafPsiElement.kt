// Stand-in for PSI leaf: only the members this project calls.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.tree.IElementType

open class LeafPsiElement(val elementType: IElementType, text: CharSequence) : ASTNode, PsiElement {
  override val chars = text
  var psiParent: PsiElement? = null

  override fun getParent() = psiParent
  override fun getProject() = psiParent!!.project
  override fun getContainingFile() = psiParent?.containingFile
  /**
   * Always true, while the platform follows the containing file's validity.
   */
  override fun isValid() = true
  override fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)
}
