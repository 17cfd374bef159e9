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

class VirtualFileManager {
  fun getFileSystem(protocol: String?) = EP_NAME.extensionList.firstOrNull { it.getProtocol() == protocol }
  fun findFileByUrl(url: String) = url.split("://", limit = 2).let { if (it.size < 2) null else getFileSystem(it[0])?.findFileByPath(it[1]) }

  companion object {
    private val EP_NAME = ExtensionPointName<VirtualFileSystem>("com.intellij.virtualFileSystem")
    private val instance = VirtualFileManager()
    @JvmStatic fun getInstance() = instance
  }
}

object VfsUtilCore {
  @JvmStatic fun byteStreamSkippingBOM(buf: ByteArray, file: VirtualFile) =
    (if (buf.size >= 3 && buf[0] == 0xEF.toByte() && buf[1] == 0xBB.toByte() && buf[2] == 0xBF.toByte()) 3 else 0).let { buf.inputStream(it, buf.size - it) }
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
