/*
 * At project start-up, even while indexing is still running, hands the project's backend protocol
 * to the shared protocol virtual file system.
 */
package com.jetbrains.thinclient.fs

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.jetbrains.rdclient.services.IdeBackend

class ProtocolVirtualFileSystemInitializer : StartupActivity.DumbAware {
  override fun runActivity(project: Project) = ProtocolVirtualFileSystem.instance.initialize(IdeBackend.getInstance(project).protocol)
}
