/*
 * Makes the platform's ProjectFileIndexFacade report no file, of any kind, as inside the project
 * scope.
 */
package com.jetbrains.thinclient.index

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.impl.ProjectFileIndexFacade
import com.intellij.openapi.vfs.VirtualFile

class ThinClientFileIndexFacade(project: Project) : ProjectFileIndexFacade(project) {

    override fun isInProjectScope(file: VirtualFile) = false
}
