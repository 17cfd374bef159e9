// Stand-in for the rd client's complete-item request: only the members this project calls.
package com.jetbrains.rdclient.completion.cwm

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdclient.requests.cwm.FrontendAsyncRequest
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.CompleteData
import com.jetbrains.rider.model.CompletionItem
import com.jetbrains.rider.model.CompletionModel
import com.jetbrains.rider.model.RdDocumentPatch
import com.jetbrains.rider.model.TextControlId

/** Tells the host the chosen item, the char it was chosen with, its text control and the patch made here. */
class FrontendCompleteItemRequest(val patch: RdDocumentPatch, val completionChar: Char, val completionItem: CompletionItem, val textControlId: TextControlId, val project: Project) : FrontendAsyncRequest {
  override fun run() {
    CompletionModel.create(project.lifetime, IdeBackend.getInstance(project).protocol).completeItem.start(CompleteData(textControlId, completionItem, completionChar, patch))
  }
}
