// Stand-in for virtual file systems and their utilities: only the members this project calls.
package com.intellij.openapi.vfs

import com.intellij.openapi.extensions.ExtensionPointName

abstract class VirtualFileSystem {
  abstract fun getProtocol(): String
  abstract fun findFileByPath(path: String): VirtualFile?
  abstract fun refresh(asynchronous: Boolean)
  abstract fun refreshAndFindFileByPath(path: String): VirtualFile?
}

abstract class DeprecatedVirtualFileSystem : VirtualFileSystem()

object VirtualFileManager {
  @JvmStatic fun getInstance() = this
  private val EP_NAME = ExtensionPointName<VirtualFileSystem>("com.intellij.virtualFileSystem")
  fun getFileSystem(protocol: String?) = EP_NAME.extensionList.firstOrNull { it.getProtocol() == protocol }
  fun findFileByUrl(url: String) = url.split("://", limit = 2).let { if (it.size < 2) null else getFileSystem(it[0])?.findFileByPath(it[1]) }
}

object VfsUtilCore {
  /**
   * Only a UTF-8 byte order mark is skipped and the file argument is ignored, while the platform
   * also skips UTF-16 and UTF-32 marks.
   */
  @JvmStatic fun byteStreamSkippingBOM(buf: ByteArray, file: VirtualFile) =
    (if (buf.take(3) == listOf<Byte>(-17, -69, -65)) 3 else 0).let { buf.inputStream(it, buf.size - it) }
}

fun interface VirtualFileFilter {
  fun accept(file: VirtualFile): Boolean
}

abstract class WritingAccessProvider {
  abstract fun requestWriting(files: Collection<VirtualFile>): Collection<VirtualFile>
  abstract fun isPotentiallyWritable(file: VirtualFile): Boolean
  abstract fun getReadOnlyMessage(): String

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<WritingAccessProvider>("com.intellij.writingAccessProvider")
  }
}
