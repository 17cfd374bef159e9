/*
 * Implements the "codewithme" virtual file system on the thin client by resolving paths against a
 * VfsModel bound to an RD protocol. initialize must run before any lookup, because model and
 * findFileByPath raise an error while vfsModel is null. Both lookups share vfsCache under its own
 * lock, so a path maps to one ProtocolVirtualFile while that file stays reachable. The sync path
 * first checks the model's files map and falls back to a blocking host call, while the async path
 * asks the host directly.
 */
package com.jetbrains.thinclient.fs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.DeprecatedVirtualFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.ide.model.codeWithMe.VfsFileModel
import com.jetbrains.ide.model.codeWithMe.VfsModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.platform.VirtualFileSystemAsync
import com.jetbrains.rd.platform.util.toPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class ProtocolVirtualFileSystem : DeprecatedVirtualFileSystem(), VirtualFileSystemAsync {
    companion object {
        const val PROTOCOL = "codewithme"

        private val logger = Logger.getInstance(ProtocolVirtualFileSystem::class.java)

        /**
         * Fetches the registered file system from VirtualFileManager by PROTOCOL and casts it to
         * this class.
         */
        val instance: ProtocolVirtualFileSystem
            get() = VirtualFileManager.getInstance().getFileSystem(PROTOCOL) as ProtocolVirtualFileSystem
    }

    private var vfsModel: VfsModel? = null

    /**
     * Soft values let the garbage collector drop unused files, and a later lookup then builds a
     * fresh ProtocolVirtualFile for the same path.
     */
    private val vfsCache = ContainerUtil.createSoftValueMap<String, VirtualFile>()

    fun initialize(protocol: IProtocol) {
        // With an eternal lifetime, this class never tears the model down.
        vfsModel = VfsModel.create(Lifetime.Eternal, protocol)
    }

    val model: VfsModel
        get() = vfsModel ?: error("vfsModel is not initialized at this point")

    override fun getProtocol(): String = PROTOCOL

    override fun findFileByPath(path: String): VirtualFile? {
        val vfsModel = this.vfsModel ?: error("VfsModel was not initialized")
        var model: VfsFileModel? = vfsModel.files[path]
        if (model == null) {
            // An Exception is logged so the stack trace shows which caller forced the blocking
            // call.
            logger.warn(Exception("findFileByPath requested a sync call to host"))
            // Blocks for up to the default RPC timeout. A found model is stored in files, so the
            // next lookup for the path skips the call.
            model = vfsModel.findFileByPath.sync(path, RpcTimeouts.default)
            if (model != null) {
                vfsModel.files[path] = model
            }
        }
        val vfsFileModel = model
        synchronized(vfsCache) {
            val file = vfsCache[path]
            // Returns null only when neither the cache nor the model knows the path.
            if (file == null) {
                if (vfsFileModel != null) {
                    val newFile = ProtocolVirtualFile(this, vfsFileModel, path)
                    vfsCache[path] = newFile
                    return newFile
                }
                return null
            }
            return file
        }
    }

    override fun findFileByPathAsync(path: String): Promise<VirtualFile?> {
        synchronized(vfsCache) {
            val file = vfsCache[path]
            if (file != null)
                return Promises.resolvedPromise<VirtualFile?>(file);
        }
        // Unlike findFileByPath, this path neither reads nor updates the model's files map.
        return model.findFileByPath.start(path).toPromise(Lifetime.Eternal).then {
            if (it != null) {
                synchronized(vfsCache) {
                    // Checked again under the lock because another lookup may have cached the path
                    // while the request was in flight. Returning that file keeps one instance per
                    // path.
                    val file = vfsCache[path]
                    if (file == null) {
                        val res = ProtocolVirtualFile(this, it, path)
                        vfsCache[path] = res
                        return@then res
                    } else {
                        return@then file
                    }
                }
            } else {
                logger.warn("couldn't asynchronously find virtual file by path $path")
                null
            }
        }
    }

    /**
     * Refresh does nothing, so refreshAndFindFileByPath behaves exactly like findFileByPath.
     */
    override fun refresh(asynchronous: Boolean) {}

    override fun refreshAndFindFileByPath(path: String): VirtualFile? {
        refresh(false)
        return findFileByPath(path)
    }
}
