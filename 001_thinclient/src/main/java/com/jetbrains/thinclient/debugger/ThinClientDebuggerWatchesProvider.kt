/*
 * Supplies watch information for debugger editor documents. Only documents that
 * ThinClientEditorsProvider.createDocument tagged with a source position yield a
 * DebuggerWatchesInfo, holding the full current text, the position in model form and this
 * provider's key. Every other document yields an empty list.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.codeWithMe.DebuggerWatchesInfo
import com.jetbrains.rdclient.document.DocumentExtensionsProvider
import com.jetbrains.rider.model.DocumentExtension

class ThinClientDebuggerWatchesProvider(val project : Project) : DocumentExtensionsProvider{
    companion object {
        /**
         * Sent in each DebuggerWatchesInfo to identify which provider produced it.
         */
        const val providerKey = "thinClientDebuggerWatchesProvider"
    }

    override fun getExtensions(editor: Editor): List<DocumentExtension> {
        val document = editor.document
        val sourcePosition = document.getUserData(ThinClientEditorsProvider.sourcePositionKey) ?: return emptyList()
        val positionModel = sourcePosition.toModel()
        val text = document.text
        return listOf(DebuggerWatchesInfo(text, positionModel, providerKey))
    }
}
