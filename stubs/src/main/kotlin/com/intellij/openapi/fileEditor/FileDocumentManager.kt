// Stand-in for the platform's file document manager: only the members this project calls.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class FileDocumentManager {
  abstract fun getDocument(file: VirtualFile): Document?
  abstract fun getFile(document: Document): VirtualFile?

  companion object {
    // Always hands back the FileDocumentManagerImpl object here, where the platform looks the
    // manager up as an application service.
    @JvmStatic fun getInstance(): FileDocumentManager = FileDocumentManagerImpl
  }
}

abstract class UniqueVFilePathBuilder {
  abstract fun getUniqueVirtualFilePath(project: Project, vFile: VirtualFile): String
  abstract fun getUniqueVirtualFilePathWithinOpenedFileEditors(project: Project, vFile: VirtualFile): String

  companion object {
    @JvmStatic fun getInstance(): UniqueVFilePathBuilder = service()
  }
}
