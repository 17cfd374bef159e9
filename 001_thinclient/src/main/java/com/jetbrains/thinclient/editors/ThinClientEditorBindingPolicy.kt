package com.jetbrains.thinclient.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.util.ThreeState
import com.jetbrains.rdclient.editors.FrontendTextControlBindingPolicy

/**
 * Binds main editors; for any other editor kind the decision is left open.
 */
class ThinClientEditorBindingPolicy : FrontendTextControlBindingPolicy {
    override fun shouldBind(editor: Editor): ThreeState {
        if (editor.editorKind == EditorKind.MAIN_EDITOR) {
            return ThreeState.YES
        }
        // This returns UNSURE rather than NO, so editors of other kinds are not refused binding
        // here.
        return ThreeState.UNSURE
    }
}
