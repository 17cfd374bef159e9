/*
 * Wraps a project-view node as a fake PSI leaf for the navigation bar. It reports no parent and no
 * file, so ThinClientNavBarModelExtension derives its parent from the node's descriptor path.
 */
package com.jetbrains.thinclient.navbar

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.thinclient.projectView.nodes.ThinClientNode

class ThinClientNavBarView(val node: ThinClientNode): FakePsiElement() {
  override fun getProject(): Project {
    // Throws if the node has no project.
    return node.getProject()!!
  }

  override fun getParent(): PsiElement? = null

  override fun getContainingFile(): PsiFile? {
    return null
  }

  override fun isValid(): Boolean {
    return true // This is a fake element
  }
}
