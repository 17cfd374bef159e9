/*
 * Inserts a completion item in the thin client in two steps: it first writes a locally guessed
 * text into the editor, then sends the resulting patch to the backend request executor.
 * handleInsert requires a live session, a text control id and a PSI file, and fails otherwise. The
 * local write runs inside the gateway's bulk update. The patch it returns is wrapped, together
 * with the completion character and the item, into a FrontendCompleteItemRequest. All of this
 * happens while the host's complete-item cookie is held.
 */
package com.jetbrains.thinclient.completion

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.completion.FrontendCompletionHost
import com.jetbrains.rdclient.completion.ProtocolLookupItem
import com.jetbrains.rdclient.completion.cwm.FrontendCompleteItemRequest
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.editors.getPsiFile
import com.jetbrains.rdclient.requests.cwm.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.CompleteData
import com.jetbrains.rider.model.CompletionItem
import kotlin.io.use

class ThinClientLookupItem(
  backend: IdeBackend,
  completionItem: CompletionItem,
  completeItem: IRdCall<CompleteData, Boolean>,
  sessionLifetime: Lifetime
) : ProtocolLookupItem(backend, completionItem, completeItem, sessionLifetime) {
  override fun handleInsert(context: InsertionContext) {
    // Throws IllegalArgumentException if the session lifetime has already terminated.
    require(sessionLifetime.isAlive) { "Executing $this with terminated lifetime" }

    val textControlId = context.editor.getTextControlId() ?: error("not found textControlId during alive session")
    val psiFile = context.editor.getPsiFile() ?: error("cannot get psi file when completing item ${this.displayName}")

    val completeCharEntered = context.completionChar
    val host = FrontendCompletionHost.getInstance(project)
    val ideGateway = project.service<FrontendIdeGateway>()

    // use closes the cookie even if the bulk update or the request submission throws.
    host.completeItemCookie.use {
      // The bulk update performs the dummy insertion. The trailing non-null assertion throws if
      // executeBulkUpdate returns null.
      val patch = ideGateway.executeBulkUpdate(context.editor) {
        handleDummyInsert(completeCharEntered, context.editor, psiFile, host)
      }!!
      FrontendAsyncRequestExecutor.getInstance(project).execute(FrontendCompleteItemRequest(patch, completeCharEntered, completionItem, textControlId, project))
    }
  }

  private fun handleDummyInsert(completeCharEntered: Char, editor: Editor, psiFile: PsiFile, host: FrontendCompletionHost) {
    val dummyCompleteString = guessPastedText(completeCharEntered)
    // Inserts the guessed text as a plain completion string under a fresh group id.
    insertPlainCompletionString(completeCharEntered, dummyCompleteString, editor, psiFile, host, nextGroupId())
  }
}
