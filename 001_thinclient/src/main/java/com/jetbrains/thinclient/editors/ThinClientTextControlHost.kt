/*
 * Creates and looks up the thin client's editor synchronizers, which tie a local editor to a text
 * control in the shared model. Creation pairs the editor with the document synchronizer that
 * ThinClientDocumentHost already holds for the control's document, so that document must be
 * registered before its editor is created. Lookup reads the synchronizer back from the editor
 * registered under a text control id.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.document.editorSynchronizer
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway
import com.jetbrains.rider.model.TextControlId
import com.jetbrains.rider.model.TextControlModel
import com.jetbrains.thinclient.document.ThinClientDocumentHost

class ThinClientTextControlHost(project: Project) : FrontendTextControlHost(project) {
    companion object {
        /**
         * The cast throws ClassCastException if the registered host is not this class.
         */
        fun getInstance(project: Project) = FrontendTextControlHost.getInstance(project) as ThinClientTextControlHost
    }

    override fun createEditorContributor(textControlLifetime: Lifetime, editor: Editor, textControlId: TextControlId, textControl: TextControlModel, textControlDisposable: Disposable): ThinClientEditorSynchronizer {
        // If the document has no synchronizer, error throws IllegalStateException and no editor
        // synchronizer is created.
        val documentSynchronizer = ThinClientDocumentHost.getInstance(project).tryGetSynchronizer(textControlId.documentId) ?: error("document synchronizer")
        return ThinClientEditorSynchronizer(textControlLifetime, project, editor, textControlId, textControl, documentSynchronizer, project.service<FrontendIdeGateway>())
    }

    /**
     * Intentionally empty, so this host adds no model setup of its own.
     */
    override fun initializeModel(textControl: TextControlModel, editor: Editor) {
    }

    override fun tryGetSynchronizer(id: TextControlId): ThinClientEditorSynchronizer? {
        val editor = tryGetEditor(id) ?: return null
        // An editor left unbound (a preview), or bound to a synchronizer of another type, gives null too.
        return editor.editorSynchronizer as? ThinClientEditorSynchronizer
    }
}
