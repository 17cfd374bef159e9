// Stand-in for the platform's Enter handler delegate: only the members this project calls.
package com.intellij.codeInsight.editorActions.enter

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile

interface EnterHandlerDelegate {
  /**
   * IntelliJ's Result also has Default and DefaultForceIndent, which this stub lacks.
   */
  enum class Result { Continue, DefaultSkipIndent, Stop }

  fun preprocessEnter(file: PsiFile, editor: Editor, caretOffset: Ref<Int>, caretAdvance: Ref<Int>, dataContext: DataContext, originalHandler: EditorActionHandler?): Result
  fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext): Result

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<EnterHandlerDelegate>("com.intellij.enterHandlerDelegate")
  }
}
