/*
 * Supplies the navigation bar with text, icons and parent links for thin-client elements, using
 * the content model of ThinClientProjectViewHost. getLeafElement wraps the selected project-view
 * node. getParent then climbs by system-independent parent paths and creates a synthetic directory
 * element at each step. The climb stops when a path has no parent or when createPsiDirectory
 * refuses a folder that holds a content root. Values of any other kind get null, which leaves them
 * to other handlers.
 */
package com.jetbrains.thinclient.navbar

import com.intellij.icons.AllIcons
import com.intellij.ide.navigationToolbar.AbstractNavBarModelExtension
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.PathUtil
import com.jetbrains.thinclient.projectView.ThinClientProjectViewHost
import com.jetbrains.thinclient.projectView.getThinClientNode
import com.jetbrains.thinclient.psi.ThinClientPsiDirectory
import javax.swing.Icon

class ThinClientNavBarModelExtension : AbstractNavBarModelExtension() {
  override fun getPresentableText(value: Any?): String? {
    if (value is Module) {
      val project = value.project
      val projectModelView = ThinClientProjectViewHost.getInstance(project)
      // Returns null while the project name is not yet set.
      return projectModelView.model.contentModel.projectName.valueOrNull
    }

    if (value is ThinClientPsiDirectory) {
      return value.name
    }

    if (value is ThinClientNavBarView) {
      return value.node.name
    }

    return null
  }

  override fun getIcon(value: Any?): Icon? {
    if (value is ThinClientPsiDirectory) {
      val project = value.project
      val projectModelView = ThinClientProjectViewHost.getInstance(project)
      // Roots are normalised to forward slashes before comparison, because the directory path is
      // already system independent.
      return if (projectModelView.model.contentModel.moduleRoots.any { PathUtil.toSystemIndependentName(it) == value.systemIndependentPath })
        AllIcons.Nodes.Module
      else
        AllIcons.Nodes.Folder
    }

    if (value is ThinClientNavBarView) {
      return value.node.icon
    }

    return null
  }

  override fun getParent(psiElement: PsiElement): PsiElement? {

    if (psiElement is ThinClientPsiDirectory) {
      val parentPath =
        PathUtil.getParentPath(psiElement.systemIndependentPath)
      // An empty parent path means the filesystem root was reached, which ends the chain.
      if (parentPath.isEmpty()) return null
      return createPsiDirectory(psiElement.project, parentPath)
    }

    if (psiElement is ThinClientNavBarView) {
      // A node with no descriptor or no path has no parent in the bar.
      val descriptor = psiElement.node.descriptor ?: return null
      val path = descriptor.path ?: return null

      val parentPath = PathUtil.getParentPath(PathUtil.toSystemIndependentName(path))
      if (parentPath.isEmpty()) return null
      return createPsiDirectory(psiElement.project, parentPath)
    }

    val containingFile = psiElement.containingFile ?: return null
    val virtualFile = containingFile.virtualFile ?: return null

    // For a file at "/a/b/c.txt" the parent directory is "/a/b".
    val parentPath = PathUtil.getParentPath(virtualFile.path)
    if (parentPath.isEmpty())
      return null
    val project = psiElement.project
    return createPsiDirectory(project, parentPath)
  }

  override fun getLeafElement(dataContext: DataContext): PsiElement? {
    val node = dataContext.getThinClientNode()
    if (node != null) {
      return ThinClientNavBarView(node)
    }
    return null
  }

  private fun createPsiDirectory(project : Project, systemIndependentPath: String): PsiDirectory? {
    val projectModelView = ThinClientProjectViewHost.getInstance(project)
    // No directory element for a folder that directly contains a content root
    if (projectModelView.model.contentModel.contentRoots.any {
        PathUtil.getParentPath(PathUtil.toSystemIndependentName(it)) == systemIndependentPath
    }) return null

    return ThinClientPsiDirectory(project, systemIndependentPath)
  }
}
