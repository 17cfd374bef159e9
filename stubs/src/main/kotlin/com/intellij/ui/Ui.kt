// Stand-in for the IDE platform's UI helpers: only the members this project calls.
package com.intellij.ui

import com.intellij.lang.Language
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.awt.*
import java.text.MessageFormat
import java.util.ResourceBundle
import javax.swing.JScrollPane

open class IdeUICustomization {
  open fun projectMessage(key: String, vararg params: Any?): String =
    MessageFormat.format(ResourceBundle.getBundle("messages.ProjectConceptBundle").getString(key), *params)
  companion object {
    fun getInstance(): IdeUICustomization = ApplicationManager.getApplication().getService(IdeUICustomization::class.java)
  }
}

class FileColorManager {
  var isEnabledForTabs = true
  fun getColor(name: String) = mapOf("Blue" to 0xEAF6FF, "Green" to 0xEFFAE7, "Orange" to 0xF6E9DC, "Rose" to 0xF2DCDA, "Yellow" to 0xF5F5D5)[name]?.let(::Color)
  companion object {
    private val key = Key.create<FileColorManager>("FileColorManager")
    fun getInstance(project: Project) = synchronized(project) { project.getUserData(key) ?: FileColorManager().also { project.putUserData(key, it) } }
  }
}

class SimpleTextAttributes(val style: Int, val fgColor: Color?) {
  companion object {
    @JvmField val REGULAR_ATTRIBUTES = SimpleTextAttributes(Font.PLAIN, null)
    @JvmField val LINK_ATTRIBUTES = SimpleTextAttributes(Font.PLAIN, Color(0x2470B3))
  }
}

object ScrollPaneFactory {
  fun createScrollPane(view: Component, vsbPolicy: Int, hsbPolicy: Int) = JScrollPane(view, vsbPolicy, hsbPolicy)
}

object LanguageTextField {
  class SimpleDocumentCreator {
    /**
     * Language and project are ignored, giving a plain document with no PSI, while the platform
     * backs it with a file of that language.
     */
    fun createDocument(text: String, language: Language?, project: Project?) = EditorFactory.getInstance().createDocument(text)
  }
}
