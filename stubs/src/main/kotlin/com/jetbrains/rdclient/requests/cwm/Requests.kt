// Stand-in for the client's requests to the host: only the members this project calls.
package com.jetbrains.rdclient.requests.cwm

import com.intellij.openapi.components.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.requests.IdeGateway
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.*

@Service
class FrontendIdeGateway(private val project: Project) : IdeGateway {
  private var bulk: MutableList<RdTextChange>? = null

  override fun sendEditorChange(change: RdCaretModelChange, oldVersion: RdEditorVersion, newVersion: RdEditorVersion, documentVersion: RdDocumentVersion) =
    IdeBackend.getInstance(project).solution.editors.editorChanges.fire(RdEditorChangeRequest(change, oldVersion, newVersion, documentVersion))

  fun sendDocumentChange(change: RdTextChange, send: (RdTextChange) -> Unit) {
    bulk?.add(change) ?: send(change)
  }

  /** The changes of [block] are not sent but returned as one patch. */
  fun executeBulkUpdate(editor: Editor, block: () -> Unit): RdDocumentPatch? {
    val synchronizer = editor.document.getFirstDocumentSynchronizer(project) ?: return null.also { block() }
    val outer = bulk
    val changes = ArrayList<RdTextChange>().also { bulk = it }
    try {
      block()
    } finally {
      bulk = outer
    }
    return RdDocumentPatch(synchronizer.documentId, changes, synchronizer.version)
  }
}

interface FrontendAsyncRequest {
  fun run()
}

@Service
class FrontendAsyncRequestExecutor {
  @Synchronized fun execute(request: FrontendAsyncRequest) = request.run()

  companion object {
    fun getInstance(project: Project): FrontendAsyncRequestExecutor = project.service()
  }
}
