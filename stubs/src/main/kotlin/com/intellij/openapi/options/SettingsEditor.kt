// Stand-in for the IDE platform's settings editors: only the members this project calls.
package com.intellij.openapi.options

import javax.swing.JComponent
import javax.swing.JTabbedPane

abstract class SettingsEditor<S> {
  abstract fun resetEditorFrom(s: S)
  abstract fun applyEditorTo(s: S)
  abstract fun createEditor(): JComponent
  val component by lazy { createEditor() }
}

open class SettingsEditorGroup<T> : SettingsEditor<T>() {
  val editors = ArrayList<Pair<String, SettingsEditor<T>>>()
  fun addEditor(name: String, editor: SettingsEditor<T>) { editors.add(name to editor) }
  override fun resetEditorFrom(s: T) = editors.forEach { it.second.resetEditorFrom(s) }
  override fun applyEditorTo(s: T) = editors.forEach { it.second.applyEditorTo(s) }
  override fun createEditor(): JComponent = JTabbedPane().apply { editors.forEach { (name, editor) -> addTab(name, editor.component) } }
}
