/*
 * Creates document synchronizers for the client side of the protocol, each with its own version
 * holder and log, and wires them to the project's frontend gateway. Model initialization is left
 * empty, and the companion and tryGetSynchronizer narrow the base host's results to these
 * client-specific types.
 */
package com.jetbrains.thinclient.document

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.document.DocumentLog
import com.jetbrains.rd.ide.document.DocumentVersionHolderImpl
import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rd.ide.document.initialDocVersion
import com.jetbrains.rd.platform.codeWithMe.tests.impl.isDistributedTestMode
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.EditableEntity
import com.jetbrains.rider.model.EditableEntityId

class ThinClientDocumentHost(project: Project) : FrontendDocumentHost(project) {
  override fun createDocumentSynchronizer(
    editableEntityLifetime: Lifetime,
    ideaDocument: Document,
    editableEntity: EditableEntity,
    editableEntityId: EditableEntityId,
    backend: IdeBackend
  ): ProtocolDocumentSynchronizer {
    // Built fresh per call, so every editable entity starts versioning from initialDocVersion
    // independently of other documents.
    val versionHolder = DocumentVersionHolderImpl(initialDocVersion)
    val frontendIdeGateway = project.service<FrontendIdeGateway>()
    val log = DocumentLog()

    // The distributed test mode flag is read once, when the synchronizer is created.
    return ProtocolDocumentSynchronizer(
      project,
      ideaDocument,
      editableEntity,
      editableEntityId,
      versionHolder,
      log,
      frontendIdeGateway,
      isDistributedTestMode()
    )
  }

  /**
   * Binding a document to an entity does no extra model setup in this host.
   */
  override fun initializeModel(ideaDocument: Document, documentModel: EditableEntity) {
    //do nothing
  }

  companion object {
    fun getInstance(project: Project): ThinClientDocumentHost {
      // Throws ClassCastException if the host registered for the project is a different
      // FrontendDocumentHost subclass.
      return FrontendDocumentHost.getInstance(project) as ThinClientDocumentHost
    }
  }

  override fun tryGetSynchronizer(documentId: EditableEntityId): ProtocolDocumentSynchronizer? {
    // The cast keeps null as null; a non-null synchronizer of another type would throw.
    return super.tryGetSynchronizer(documentId) as ProtocolDocumentSynchronizer?
  }
}
