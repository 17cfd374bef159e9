/*
 * Supplies an editor tab's color in the thin client from the project scope that the remote side
 * attached to the file's document. The lookup goes from the file to its document, then to the
 * document's first synchronizer, then to that synchronizer's project-properties extension. The
 * scope found there is passed to ProjectScopeUtils.getScopeColor.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.EditorTabColorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.FileColorManager
import com.jetbrains.rd.ide.document.getExtension
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rider.model.DocumentProjectProperties
import com.jetbrains.rider.model.RdProjectScope
import com.jetbrains.thinclient.projectView.ProjectScopeUtils
import java.awt.Color

@Suppress("UnstableApiUsage")
class ThinClientEditorTabColorProvider : EditorTabColorProvider, DumbAware {
    /**
     * This key has to match the name under which the DocumentProjectProperties extension is
     * registered on the synchronizer, or the scope lookup finds nothing.
     */
    private val projectPropertiesKey = "projectProperties"
    override fun getEditorTabColor(project: Project, file: VirtualFile): Color? {
        val fileColorManager = FileColorManager.getInstance(project)
        // The tab setting is checked first, so no lookup is done when tab coloring is turned off.
        if (!fileColorManager.isEnabledForTabs) {
            return null
        }

        // Each link in the chain can be missing, and any gap returns null, so this provider gives
        // no color.
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
        val documentSynchronizer = document.getFirstDocumentSynchronizer(project) ?: return null

        val scope: RdProjectScope = documentSynchronizer.getExtension<DocumentProjectProperties>(projectPropertiesKey)?.scope?.value ?: return null

        return ProjectScopeUtils.getScopeColor(project, fileColorManager, scope)
    }
}
