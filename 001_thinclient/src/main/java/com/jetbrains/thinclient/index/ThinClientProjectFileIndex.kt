/*
 * Implements ProjectFileIndex for a client with no indexed project content. Root, module, package
 * and order-entry lookups return null or an empty list, and each membership check returns false,
 * so no file is placed in content, sources, libraries, or the excluded and ignored sets. The
 * iteration methods never call their processor and return true.
 */
package com.jetbrains.thinclient.index

import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.ContentIterator
import com.intellij.openapi.roots.OrderEntry
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileFilter
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

class ThinClientProjectFileIndex : ProjectFileIndex {

    override fun getOrderEntriesForFile(file: VirtualFile): List<OrderEntry> = emptyList()

    override fun getClassRootForFile(file: VirtualFile): VirtualFile? = null

    override fun getSourceRootForFile(file: VirtualFile): VirtualFile? = null

    /**
     * Both overloads return null whatever honorExclusion is, and the same holds for
     * getModuleForFile below.
     */
    override fun getContentRootForFile(file: VirtualFile, honorExclusion: Boolean): VirtualFile? = null

    override fun getContentRootForFile(file: VirtualFile): VirtualFile? = null

    override fun getModuleForFile(file: VirtualFile, honorExclusion: Boolean): Module? = null

    override fun getModuleForFile(file: VirtualFile): Module? = null

    override fun getPackageNameByDirectory(dir: VirtualFile): String? = null

    override fun isContentSourceFile(file: VirtualFile): Boolean = false

    /**
     * This returns false, as do isIgnored and isUnderIgnored, so a file is neither inside the
     * project nor filtered out of it.
     */
    override fun isExcluded(file: VirtualFile): Boolean = false

    override fun isInContent(fileOrDir: VirtualFile): Boolean = false

    override fun isInSource(fileOrDir: VirtualFile): Boolean = false

    override fun isInLibrarySource(fileOrDir: VirtualFile): Boolean = false

    override fun isInLibraryClasses(fileOrDir: VirtualFile): Boolean = false

    override fun isInLibrary(fileOrDir: VirtualFile): Boolean = false

    override fun isInSourceContent(fileOrDir: VirtualFile): Boolean = false

    override fun isInTestSourceContent(fileOrDir: VirtualFile): Boolean = false

    override fun isIgnored(file: VirtualFile): Boolean = false

    override fun isLibraryClassFile(file: VirtualFile): Boolean = false

    override fun isUnderIgnored(file: VirtualFile): Boolean = false

    /**
     * Returns true without visiting anything, which the ContentIterator contract reads as a walk
     * that was not stopped; the filter and directory overloads below do the same.
     */
    override fun iterateContent(processor: ContentIterator): Boolean = true

    override fun iterateContent(processor: ContentIterator, filter: VirtualFileFilter?): Boolean = true

    override fun iterateContentUnderDirectory(dir: VirtualFile, processor: ContentIterator): Boolean = true

    override fun iterateContentUnderDirectory(dir: VirtualFile, processor: ContentIterator, customFilter: VirtualFileFilter?): Boolean = true

    override fun isUnderSourceRootOfType(fileOrDir: VirtualFile, rootTypes: MutableSet<out JpsModuleSourceRootType<*>>): Boolean = false
}
