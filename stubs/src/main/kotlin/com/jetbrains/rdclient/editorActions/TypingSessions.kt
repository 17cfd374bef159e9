// Stand-in for the client's typing sessions: only the members this project calls.
package com.jetbrains.rdclient.editorActions

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.editors.Suppressor
import com.jetbrains.rdclient.services.IdeBackend

interface ITypingSessions {
  val suppressor: Suppressor
  val isTypingSessionSynced: Boolean
  fun hasActiveSession(): Boolean
  fun type(c: Char, typedHandler: FrontendTypedHandler, editor: Editor, backend: IdeBackend, optimisticTypedHandler: (Char, Editor) -> Unit): TypedHandlerDelegate.Result
  fun typeCharCookie(ch: Char, editor: Editor, project: Project): Disposable
  fun executeTypedAction(actionId: String, editor: Editor, dataContext: DataContext, optimisticTypedAction: () -> Unit)
  fun adviseBackendTypingsSynced(id: String, lifetime: Lifetime, action: () -> Unit)
  fun waitForSessionTermination(reason: String)
  fun executeUnderSessionWithNextTimestamp(block: (Int) -> Unit)
  fun forceCloseActiveSession(reason: String)
}

abstract class FrontendTypedHandler

interface CustomTypingSessionPolicy {
  fun forceDisable(): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<CustomTypingSessionPolicy>("com.intellij.rdclient.customTypingSessionPolicy")
  }
}
