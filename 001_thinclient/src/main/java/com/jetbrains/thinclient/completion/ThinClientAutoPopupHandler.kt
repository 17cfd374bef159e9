/*
 * Returns STOP from the auto-popup check whatever the character, project, editor or file, so
 * typing never opens a popup through this delegate.
 */
package com.jetbrains.thinclient.completion

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Stops frontend auto-popup for every typed character.
 */
class ThinClientAutoPopupHandler : TypedHandlerDelegate() {
  override fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, file: PsiFile): Result {
    return Result.STOP
  }
}
