/*
 * Builds a settings editor group with one entry per named editor in the model, in model order,
 * each wrapping that editor's simple model with the shared lifetime and project.
 */
package com.jetbrains.thinclient.execution.configurations

import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.codeWithMe.SettingsEditorGroupModel
import com.jetbrains.rd.util.lifetime.Lifetime

class ThinClientSettingsEditorGroup<T>(lifetime: Lifetime, project: Project, model: SettingsEditorGroupModel) : SettingsEditorGroup<T>() {
    init {
        for (namedEditor in model.editors) {
            addEditor(namedEditor.name, ThinClientSettingsEditor<T>(lifetime, project, namedEditor.editor))
        }
    }
}
