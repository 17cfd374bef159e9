/*
 * Gives every editor tab the bare file name as its title, with no path added. Being DumbAware, it
 * also applies during indexing.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ThinClientEditorTabTitleProvider : EditorTabTitleProvider, DumbAware {
    override fun getEditorTabTitle(project: Project, file: VirtualFile): String? {
        return file.name
    }
}
