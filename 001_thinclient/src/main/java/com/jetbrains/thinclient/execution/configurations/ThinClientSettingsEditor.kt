package com.jetbrains.thinclient.execution.configurations

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.codeWithMe.SimpleSettingsEditorModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.getView

import javax.swing.JComponent

/**
 * The UI comes from the backend model. Nothing is read from or written to the settings object
 * here.
 */
class ThinClientSettingsEditor<T>(val lifetime: Lifetime, val project: Project, val model: SimpleSettingsEditorModel) : SettingsEditor<T>() {
    override fun applyEditorTo(s: T) {
        // Intentionally empty: nothing is applied from here
    }

    override fun resetEditorFrom(s: T) {
        // Intentionally empty: nothing is reset from here
    }

    /**
     * The view is bound to the given lifetime.
     */
    override fun createEditor(): JComponent = model.component.getView(lifetime, project)
}
