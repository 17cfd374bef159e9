/*
 * Supplies a DirectoryIndex that knows no project structure. Every file resolves to one shared
 * DirectoryInfo that counts it as in the project, yet outside any module or library source, and
 * with no content root, source root, module or library root. Every other lookup returns null or an
 * empty result.
 */
package com.jetbrains.thinclient.index

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.OrderEntry
import com.intellij.openapi.roots.SourceFolder
import com.intellij.openapi.roots.impl.DirectoryIndex
import com.intellij.openapi.roots.impl.DirectoryInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.EmptyQuery
import com.intellij.util.Processor
import com.intellij.util.Query
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

class ThinClientDirectoryIndex : DirectoryIndex() {

    /**
     * The argument is ignored, so two different files always yield the same info object.
     */
    override fun getInfoForFile(file: VirtualFile): DirectoryInfo = ThinClientDirectoryInfo

    override fun getSourceRootFolder(info: DirectoryInfo): SourceFolder? = null

    override fun getSourceRootType(info: DirectoryInfo): JpsModuleSourceRootType<*>? = null

    /**
     * Yields no directories for any package name, whether or not library sources are included.
     */
    override fun getDirectoriesByPackageName(packageName: String, includeLibrarySources: Boolean): Query<VirtualFile> =
        EmptyQuery.getEmptyQuery()

    override fun getPackageName(dir: VirtualFile): String? = null

    override fun getOrderEntries(info: DirectoryInfo): List<OrderEntry> = emptyList()

    override fun getDependentUnloadedModules(module: Module): Set<String> = setOf()

    private object ThinClientDirectoryInfo : DirectoryInfo() {

        override fun getContentRoot(): VirtualFile? = null

        override fun getSourceRoot(): VirtualFile? = null

        override fun getModule(): Module? = null

        override fun getSourceRootFolder(): SourceFolder? = null

        override fun getLibraryClassRoot(): VirtualFile? = null

        override fun getUnloadedModuleName(): String? = null

        // Every file counts as in the project and none as excluded, while both source checks below
        // report false.
        override fun isInProject(file: VirtualFile) = true

        override fun isExcluded(file: VirtualFile) = false

        override fun isInModuleSource(file: VirtualFile) = false

        override fun isInLibrarySource(file: VirtualFile) = false

        override fun processContentBeneathExcluded(dir: VirtualFile, processor: Processor<in VirtualFile?>) = false

        override fun isIgnored() = false
    }
}
