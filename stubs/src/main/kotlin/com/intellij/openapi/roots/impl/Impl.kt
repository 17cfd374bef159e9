// Stand-in for directory index and file index facade: only the members this project calls.
package com.intellij.openapi.roots.impl

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderEntry
import com.intellij.openapi.roots.SourceFolder
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Processor
import com.intellij.util.Query
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

abstract class DirectoryInfo {
  abstract fun getContentRoot(): VirtualFile?
  abstract fun getSourceRoot(): VirtualFile?
  abstract fun getModule(): Module?
  abstract fun getSourceRootFolder(): SourceFolder?
  abstract fun getLibraryClassRoot(): VirtualFile?
  abstract fun getUnloadedModuleName(): String?
  abstract fun isInProject(f: VirtualFile): Boolean
  abstract fun isExcluded(f: VirtualFile): Boolean
  abstract fun isInModuleSource(f: VirtualFile): Boolean
  abstract fun isInLibrarySource(f: VirtualFile): Boolean
  abstract fun processContentBeneathExcluded(f: VirtualFile, p: Processor<in VirtualFile?>): Boolean
  abstract fun isIgnored(): Boolean
}

abstract class DirectoryIndex {
  abstract fun getInfoForFile(f: VirtualFile): DirectoryInfo
  abstract fun getSourceRootFolder(info: DirectoryInfo): SourceFolder?
  abstract fun getSourceRootType(info: DirectoryInfo): JpsModuleSourceRootType<*>?
  abstract fun getDirectoriesByPackageName(name: String, withLibs: Boolean): Query<VirtualFile>
  abstract fun getPackageName(f: VirtualFile): String?
  abstract fun getOrderEntries(info: DirectoryInfo): List<OrderEntry>
  abstract fun getDependentUnloadedModules(module: Module): Set<String>
}

abstract class ProjectFileIndexFacade(val project: Project) {
  abstract fun isInProjectScope(f: VirtualFile): Boolean
}
