/*
 * Stands in for a typing-session service that never has a session: it reports sessions as synced
 * and inactive, runs backend-sync callbacks at once, and throws UnsupportedOperationException from
 * the other operations. Callers must therefore check hasActiveSession or isTypingSessionSynced
 * before anything that would start or drive a session. getInstance expects this class to be the
 * registered ITypingSessions for the project.
 */
package com.jetbrains.thinclient.editorActions

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.idea.LifetimedProjectService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.editorActions.FrontendTypedHandler
import com.jetbrains.rdclient.editorActions.ITypingSessions
import com.jetbrains.rdclient.editors.Suppressor
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.CompletionItem

class StubTypingSessions(project: Project) : LifetimedProjectService(project), ITypingSessions {

  /**
   * Any read of the suppressor throws, so callers cannot use it with this service.
   */
  override val suppressor: Suppressor
    get() = throw UnsupportedOperationException()

  /**
   * Constant true, since with no sessions there is nothing waiting to sync.
   */
  override val isTypingSessionSynced: Boolean
    get() = true

  override fun hasActiveSession(): Boolean = false

  override fun type(c: Char, typedHandler: FrontendTypedHandler, editor: Editor, backend: IdeBackend, optimisticTypedHandler: (Char, Editor) -> Unit): TypedHandlerDelegate.Result {
    throw UnsupportedOperationException()
  }

  override fun typeCharCookie(ch: Char, editor: Editor, project: Project): Disposable {
    throw UnsupportedOperationException()
  }

  override fun executeTypedAction(actionId: String, editor: Editor, dataContext: DataContext, optimisticTypedAction: () -> Unit) {
    throw UnsupportedOperationException()
  }

  /**
   * Not an override; it throws like the other session operations.
   */
  fun completeItem(c: Char, completionItem: CompletionItem, editor: Editor, optimisticComplete: () -> Unit) {
    throw UnsupportedOperationException()
  }

  override fun adviseBackendTypingsSynced(id: String, lifetime: Lifetime, action: () -> Unit) {
    // Runs synchronously on the caller's thread; id and lifetime are ignored, so the action runs
    // even if the lifetime has already ended.
    action.invoke() //request immediately
  }

  override fun waitForSessionTermination(reason: String) {
    throw UnsupportedOperationException()
  }

  override fun executeUnderSessionWithNextTimestamp(block: (Int) -> Unit) {
    throw UnsupportedOperationException()
  }

  override fun forceCloseActiveSession(reason: String) {
    throw UnsupportedOperationException()
  }

  companion object {
    fun getInstance(project: Project): StubTypingSessions {
      // Throws ClassCastException if another ITypingSessions implementation is registered for the
      // project.
      return ServiceManager.getService(project, ITypingSessions::class.java) as StubTypingSessions
    }
  }
}
