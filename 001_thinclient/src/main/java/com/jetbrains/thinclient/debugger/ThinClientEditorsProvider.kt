/*
 * Builds the documents behind debugger expression editors. Each call creates an in-memory file,
 * registers it under an editable entity path, creates a ThinClientLanguage document and ties it to
 * that file. It then stores the source position and the entity id on the document.
 * ThinClientDebuggerWatchesProvider reads the stored position back to decide whether to report
 * watch information.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.LanguageTextField
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.jetbrains.rdclient.document.assignFile
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.model.EditableEntityPathId
import com.jetbrains.thinclient.fs.ThinClientFileType
import com.jetbrains.thinclient.fs.ThinClientLanguage
import java.util.UUID

class ThinClientEditorsProvider : XDebuggerEditorsProvider() {
    companion object {
        /**
         * Written by createDocument and read by ThinClientDebuggerWatchesProvider.
         */
        val sourcePositionKey = Key.create<XSourcePosition>("ThinClientEditorsProvider.sourcePosition")
    }

    override fun getFileType() = ThinClientFileType

    override fun createDocument(project: Project, text: String, sourcePosition: XSourcePosition?, mode: EvaluationMode): Document {
        // A random UUID gives every created file a distinct path, even when two editors start with
        // the same text.
        val file = LightVirtualFile(UUID.randomUUID().toString() + ".java", fileType, text)
        EditableEntityPathId(file.path, "cwmDebuggerWatches").assignFile(project, file)
        val document = LanguageTextField.SimpleDocumentCreator().createDocument(text, ThinClientLanguage, project)
        // Ties this document to the light file created above, so the file and its document stay
        // paired.
        FileDocumentManagerImpl.registerDocument(document, file)
        // A null position leaves the key unset, so the watches provider returns an empty list for
        // this document.
        document.putUserData(sourcePositionKey, sourcePosition)
        // Uses the same entity id string as the path registered above.
        document.putUserData(FrontendTextControlHost.editableEntityIdProtocolKey, "cwmDebuggerWatches")
        return document
    }

}
