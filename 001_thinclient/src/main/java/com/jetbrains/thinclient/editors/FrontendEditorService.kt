/*
 * Tracks which remote clients are active in which editor on the frontend, reading the backend
 * solution model's editors.activeClients map, keyed by client id with an editable entity id as
 * value. getActiveClients matches an editor's document id against the map's values. The init block
 * only logs each entry while the project lifetime lasts.
 */
package com.jetbrains.thinclient.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.editors.CodeWithMeEditorService
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.EditableEntityId

class FrontendEditorService(private val project: Project) : CodeWithMeEditorService(project) {
    private val logger = Logger.getInstance(FrontendEditorService::class.java)

    override fun serverNotify(document: Document, clientId: ClientId) {
        // Notifying is left to the backend, so this override always fails.
        throw UnsupportedOperationException("should not be called from the frontend")
    }

    override fun getActiveClients(editor: Editor): List<ClientId> {
        // An editor with no text control id yields no clients.
        val id = editor.getTextControlId()?.documentId ?: return emptyList()
        // Example: with {A→d1, B→d2} and document id d1, the result is [ClientId(A)].
        return IdeBackend.getInstance(project).solution.editors.activeClients.filter { it.value == id }.map { ClientId(it.key) }
    }

    init {
        IdeBackend.getInstance(project).solution.editors.activeClients.view(project.lifetime) { lifetime, foreignClientId, editableEntityId ->
            logger.info("observing: client $foreignClientId is active now in editor $editableEntityId")
        }
    }
}
