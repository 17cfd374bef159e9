// Stand-in for the platform's typed handler delegate: only the members this project calls.
package com.intellij.codeInsight.editorActions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class TypedHandlerDelegate {
  enum class Result { CONTINUE, STOP }

  open fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, file: PsiFile): Result = Result.CONTINUE

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<TypedHandlerDelegate>("com.intellij.typedHandler")
  }
}
