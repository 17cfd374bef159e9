/*
 * Adapts protocol settings-editor models into IntelliJ SettingsEditor instances. A simple model
 * becomes a ThinClientSettingsEditor, whose component is the view built from the model's component
 * for the given lifetime and project. A group model becomes a ThinClientSettingsEditorGroup. The
 * editor itself neither applies nor resets settings objects.
 */
package com.jetbrains.thinclient.execution.configurations

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.codeWithMe.SettingsEditorGroupModel
import com.jetbrains.ide.model.codeWithMe.SettingsEditorModelBase
import com.jetbrains.ide.model.codeWithMe.SimpleSettingsEditorModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.getView

import javax.swing.JComponent

class ThinClientSettingsEditor<T>(val lifetime: Lifetime, val project: Project, val model: SimpleSettingsEditorModel) : SettingsEditor<T>() {
    override fun applyEditorTo(s: T) {
        // Intentionally empty: nothing is applied from here
    }

    override fun resetEditorFrom(s: T) {
        // Intentionally empty: nothing is reset from here
    }

    override fun createEditor(): JComponent = model.component.getView(lifetime, project)
}

/**
 * Any other model subtype throws IllegalArgumentException naming its runtime class.
 */
fun <T> SettingsEditorModelBase.toSettingsEditor(lifetime: Lifetime, project: Project): SettingsEditor<T> = when (this) {
    is SimpleSettingsEditorModel -> ThinClientSettingsEditor(lifetime, project, this)
    is SettingsEditorGroupModel -> ThinClientSettingsEditorGroup(lifetime, project, this)
    else -> throw IllegalArgumentException("Unknown model type: ${this::class.java.name}")
}
