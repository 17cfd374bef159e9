/*
 * Presents one host file, whose bytes live in a VfsFileModel, as a flat VirtualFile with no parent
 * or children. Reads come straight from the model. Rename and both setBinaryContent overloads only
 * log through invalidOperation, and getOutputStream throws.
 */
package com.jetbrains.thinclient.fs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.ide.model.codeWithMe.VfsFileModel
import java.io.InputStream
import java.io.OutputStream

class ProtocolVirtualFile(private val vfs: ProtocolVirtualFileSystem, private val model: VfsFileModel, private val filePath: String) :
        VirtualFile() {

    override fun getName(): String = model.name

    override fun getFileSystem(): ProtocolVirtualFileSystem = vfs

    override fun getPath(): String = filePath

    override fun isWritable(): Boolean = true

    override fun isDirectory(): Boolean = false

    override fun isValid(): Boolean = true

    override fun getParent(): Nothing? = null

    override fun getChildren(): Array<VirtualFile> = emptyArray()

    override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
        throw UnsupportedOperationException()
    }

    override fun contentsToByteArray(): ByteArray = model.content

    /**
     * The timestamp, like the modification stamp below, is fixed at 0, so neither ever signals a
     * change.
     */
    override fun getTimeStamp(): Long = 0

    /**
     * Length is the model's full byte count, including any byte order mark that getInputStream
     * skips.
     */
    override fun getLength(): Long = model.content.size.toLong()

    override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
    }

    override fun getModificationStamp(): Long = 0

    override fun getFileType(): ThinClientFileType = ThinClientFileType

    override fun rename(requestor: Any, newName: String) {
        invalidOperation("rename")
    }

    /**
     * Wraps the full content and skips a leading byte order mark if one is present.
     */
    override fun getInputStream(): InputStream? = VfsUtilCore.byteStreamSkippingBOM(contentsToByteArray(), this)

    override fun setBinaryContent(content: ByteArray?, newModificationStamp: Long, newTimeStamp: Long) {
        invalidOperation("save")
    }

    override fun setBinaryContent(content: ByteArray?, newModificationStamp: Long, newTimeStamp: Long, requestor: Any?) {
        invalidOperation("save")
    }

    /**
     * Logs at info level with the path and leaves the model content untouched, so the caller gets
     * no error.
     */
    private fun invalidOperation(action: String) {
        Logger.getInstance(ProtocolVirtualFile::class.java).info(
                "Attempt to $action protocol file '$filePath'")
    }
}
