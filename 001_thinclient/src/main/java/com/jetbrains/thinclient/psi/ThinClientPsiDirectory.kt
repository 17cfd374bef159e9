/*
 * Represents a directory from a path string alone, not a real directory in the virtual file
 * system. It takes its name from the last path segment and always reports itself valid. It has no
 * parent or containing file. Lookups of files or subdirectories return null, and child listings
 * are empty.
 */
package com.jetbrains.thinclient.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.FakePsiElement
import com.intellij.psi.search.PsiElementProcessor
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.PathUtil

class ThinClientPsiDirectory(private val projectImpl: Project, path: String) : FakePsiElement(), PsiDirectory {
    /**
     * Backslashes become forward slashes so getName works on any OS; for example, C:\a\b becomes
     * C:/a/b and the name is b.
     */
    val systemIndependentPath: String = PathUtil.toSystemIndependentName(path)

    override fun getName(): String = PathUtil.getFileName(systemIndependentPath)
    override fun getProject() = projectImpl
    override fun isValid() = true
    override fun isDirectory() = true
    /**
     * Makes a new in-memory file named after the directory on each call, so two calls return
     * different objects.
     */
    override fun getVirtualFile(): LightVirtualFile = LightVirtualFile(name)
    override fun getContainingFile() = null
    override fun getParentDirectory(): PsiDirectory? = null
    override fun getParent(): PsiDirectory? = null
    override fun findSubdirectory(name: String): PsiDirectory? = null
    override fun findFile(name: String): PsiFile? = null
    override fun getSubdirectories() = emptyArray<PsiDirectory>()
    override fun getFiles() = emptyArray<PsiFile>()
    override fun createFile(name: String) = TODO("not implemented")
    override fun checkCreateFile(name: String) = TODO("not implemented")
    override fun createSubdirectory(name: String) = TODO("not implemented")
    override fun checkCreateSubdirectory(name: String) = TODO("not implemented")
    override fun copyFileFrom(newName: String, originalFile: PsiFile) = TODO("not implemented")
    override fun checkSetName(name: String?) = TODO("not implemented")

    /**
     * Returns true without calling the processor, since there are no children to visit.
     */
    override fun processChildren(processor: PsiElementProcessor<PsiFileSystemItem>) = true
}
