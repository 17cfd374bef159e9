/*
 * Makes unique file titles show only a file's presentable name, in both contexts below, with no
 * parent folders added to tell same-named files apart.
 */
package com.jetbrains.thinclient.fs

import com.intellij.openapi.fileEditor.UniqueVFilePathBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ThinClientUniqueVFilePathBuilder : UniqueVFilePathBuilder() {
    override fun getUniqueVirtualFilePath(project: Project, vFile: VirtualFile): String {
        return vFile.presentableName
    }

    override fun getUniqueVirtualFilePathWithinOpenedFileEditors(project: Project, vFile: VirtualFile): String {
        return vFile.presentableName
    }
}
