/*
 * Decides whether an auto-popup result still fits the current state of a text control, and clears
 * the soft-lookup flag before each editor keystroke. A result is accepted only when the document
 * synchronizer's version and the editor synchronizer's version both equal the versions stored in
 * the result; if either synchronizer is missing, the result is rejected. The document and editor
 * hosts are fetched from the project on every property access, not cached. The keystroke listener
 * stays subscribed only while the focused text control's lifetime is alive.
 */
package com.jetbrains.thinclient.completion

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.AnActionListener
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rdclient.completion.AutoPopupHost
import com.jetbrains.rdclient.completion.FrontendAutoPopupHost
import com.jetbrains.rider.model.AutoPopupResult
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.document.ThinClientDocumentHost
import com.jetbrains.thinclient.editors.ThinClientTextControlHost

class ThinClientAutoPopupHost(project: Project) : FrontendAutoPopupHost(project) {
  private val editorHost: ThinClientTextControlHost
    get() = ThinClientTextControlHost.getInstance(project)

  private val documentHost: ThinClientDocumentHost
    get() = ThinClientDocumentHost.getInstance(project)

  companion object {
    // Casts the project's AutoPopupHost component to this class. It throws IllegalStateException
    // if no component is registered, and ClassCastException if a different implementation is
    // registered.
    fun getInstance(project: Project): ThinClientAutoPopupHost =
      (project.getComponent(AutoPopupHost::class.java)
        ?: throw IllegalStateException("Component ${AutoPopupHost::class.java} not found in container $project")) as ThinClientAutoPopupHost
  }

  override fun isUpToDateAutopopup(result: AutoPopupResult, textControlId: TextControlId): Boolean {
    val expectedDocVersion = result.documentVersion
    // The document is checked first, so a stale document returns false before the editor
    // synchronizer is consulted; e.g. result version 5 against synchronizer version 6 is rejected
    // here.
    val documentSynchronizer = documentHost.tryGetSynchronizer(textControlId.documentId) ?: return false
    val actualDocVersion = documentSynchronizer.version
    if (actualDocVersion != expectedDocVersion) {
      logger.trace { "Autopopup was rejected; expected document version: ${result.documentVersion}, actual: $actualDocVersion" }
      return false
    }

    val expectedEditorVersion = result.editorVersion
    val editorSynchronizer = editorHost.tryGetSynchronizer(textControlId) ?: return false
    val actualEditorVersion = editorSynchronizer.version
    if (actualEditorVersion != expectedEditorVersion) {
      logger.trace { "Autopopup was rejected; expected editor version: ${result.editorVersion}, actual: $actualEditorVersion" }
      return false
    }

    return true
  }

  override fun initBeforeTypingListener(focusedTextControlLifetime: Lifetime) {
    // The nested disposable ends the message bus connection when the focused control's lifetime
    // terminates, so the listener does not outlive that control.
    val disposable = focusedTextControlLifetime.createNestedDisposable("ThinClientAutoPopupHost")
    project.messageBus.connect(disposable).subscribe(AnActionListener.TOPIC, object : AnActionListener {
      override fun beforeEditorTyping(c: Char, dataContext: DataContext) {
        setNextLookupSoft(false)
      }
    })
  }
}
