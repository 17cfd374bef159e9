// Stand-in for PSI file base: only the members this project calls.
package com.intellij.psi.impl.source

import com.intellij.lang.ASTNode
import com.intellij.psi.*
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.search.PsiElementProcessor
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType

abstract class PsiFileImpl(type: IElementType, private val contentType: IElementType, val viewProvider: FileViewProvider) : PsiFile {
  val node = object : ASTNode { override val chars get() = viewProvider.contents }
  val firstChild: PsiElement? by lazy {
    ((contentType as IFileElementType).parseContents(node) as? PsiElement)?.also { (it as? LeafPsiElement)?.psiParent = this }
  }

  override fun getProject() = viewProvider.manager.project
  /**
   * Null here, while a platform PsiFile returns its containing directory.
   */
  override fun getParent(): PsiElement? = null
  override fun getContainingFile() = this
  /**
   * Always true, even after deletion, unlike the platform.
   */
  override fun isValid() = true
  override fun accept(visitor: PsiElementVisitor) = visitor.visitFile(this)
  override fun getName(): String = viewProvider.virtualFile.name
  override fun isDirectory() = false
  override fun getVirtualFile() = viewProvider.virtualFile
  override fun checkSetName(name: String?) = throw UnsupportedOperationException()
  override fun processChildren(p: PsiElementProcessor<PsiFileSystemItem>) = true
}
