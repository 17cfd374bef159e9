// Stand-in for PSI manager, file view provider and visitor: only the members this project calls.
package com.intellij.psi

import com.intellij.lang.ParserDefinition
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

open class PsiElementVisitor {
  open fun visitElement(element: PsiElement) {}
  open fun visitFile(file: PsiFile) = visitElement(file)
}

class FileViewProvider(val manager: PsiManager, val virtualFile: VirtualFile) {
  val contents: CharSequence by lazy { String(virtualFile.inputStream.readBytes()) }
}

class PsiManager(val project: Project) {
  fun findFile(file: VirtualFile): PsiFile? {
    val language = (file.fileType as? LanguageFileType)?.language
    return ParserDefinition.EP_NAME.extensionList.firstOrNull { it.getFileNodeType().language == language }?.createFile(FileViewProvider(this, file))
  }

  companion object {
    /**
     * Each call makes a new manager, while the platform keeps one PsiManager per project.
     */
    @JvmStatic fun getInstance(project: Project) = PsiManager(project)
  }
}
