/*
 * Enter hook that lets the default Enter action run without its indentation step, then stops
 * post-processing by any later delegates.
 */
package com.jetbrains.thinclient.document

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile

class ThinClientEnterHandlerDelegate : EnterHandlerDelegate {
  /**
   * Stop keeps later delegates' postProcessEnter from running.
   */
  override fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext): EnterHandlerDelegate.Result {
    return EnterHandlerDelegate.Result.Stop
  }

  override fun preprocessEnter(
    file: PsiFile,
    editor: Editor,
    caretOffset: Ref<Int>,
    caretAdvance: Ref<Int>,
    dataContext: DataContext,
    originalHandler: EditorActionHandler?
  ): EnterHandlerDelegate.Result {
    // The caret refs are left unchanged, so the default handler uses the offsets as given.
    return EnterHandlerDelegate.Result.DefaultSkipIndent
  }

}
