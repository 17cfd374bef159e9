@file:JvmName("ThinClientSettingsEditorKt")

package com.jetbrains.thinclient.execution.configurations

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.codeWithMe.SettingsEditorGroupModel
import com.jetbrains.ide.model.codeWithMe.SettingsEditorModelBase
import com.jetbrains.ide.model.codeWithMe.SimpleSettingsEditorModel
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Group entries are always built as simple editors, so groups nest only one level. Any other model
 * subtype throws IllegalArgumentException.
 */
fun <T> SettingsEditorModelBase.toSettingsEditor(lifetime: Lifetime, project: Project): SettingsEditor<T> = when (this) {
    is SimpleSettingsEditorModel -> ThinClientSettingsEditor(lifetime, project, this)
    is SettingsEditorGroupModel -> ThinClientSettingsEditorGroup(lifetime, project, this)
    else -> throw IllegalArgumentException("Unknown model type: ${this::class.java.name}")
}
