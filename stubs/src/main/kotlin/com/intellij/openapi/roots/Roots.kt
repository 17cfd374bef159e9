// Stand-in for project roots API: only the members this project calls.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileFilter
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

interface OrderEntry

interface SourceFolder

fun interface ContentIterator {
  fun processFile(f: VirtualFile): Boolean
}

interface ProjectFileIndex {
  fun getOrderEntriesForFile(f: VirtualFile): List<OrderEntry>
  fun getClassRootForFile(f: VirtualFile): VirtualFile?
  fun getSourceRootForFile(f: VirtualFile): VirtualFile?
  fun getContentRootForFile(f: VirtualFile, h: Boolean): VirtualFile?
  fun getContentRootForFile(f: VirtualFile): VirtualFile?
  fun getModuleForFile(f: VirtualFile, h: Boolean): Module?
  fun getModuleForFile(f: VirtualFile): Module?
  fun getPackageNameByDirectory(f: VirtualFile): String?
  fun isContentSourceFile(f: VirtualFile): Boolean
  fun isExcluded(f: VirtualFile): Boolean
  fun isInContent(f: VirtualFile): Boolean
  fun isInSource(f: VirtualFile): Boolean
  fun isInLibrarySource(f: VirtualFile): Boolean
  fun isInLibraryClasses(f: VirtualFile): Boolean
  fun isInLibrary(f: VirtualFile): Boolean
  fun isInSourceContent(f: VirtualFile): Boolean
  fun isInTestSourceContent(f: VirtualFile): Boolean
  fun isIgnored(f: VirtualFile): Boolean
  fun isLibraryClassFile(f: VirtualFile): Boolean
  fun isUnderIgnored(f: VirtualFile): Boolean
  fun iterateContent(p: ContentIterator): Boolean
  fun iterateContent(p: ContentIterator, filter: VirtualFileFilter?): Boolean
  fun iterateContentUnderDirectory(f: VirtualFile, p: ContentIterator): Boolean
  fun iterateContentUnderDirectory(f: VirtualFile, p: ContentIterator, filter: VirtualFileFilter?): Boolean
  fun isUnderSourceRootOfType(f: VirtualFile, t: MutableSet<out JpsModuleSourceRootType<*>>): Boolean
}
