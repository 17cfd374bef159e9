// Stand-in for in-memory virtual file: only the members this project calls.
package com.intellij.testFramework

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile

class LightVirtualFile(private val fileName: String, private val type: FileType? = null, text: CharSequence = "") : VirtualFile() {
  private val content = text.toString().toByteArray()

  override fun getName() = fileName
  override fun getPath() = "/$fileName"
  override fun getFileType() = type
  override fun contentsToByteArray() = content
}
