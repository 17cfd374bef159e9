/*
 * Blocks editing in the client whenever the solution's readonlyMode property holds a reason, and
 * turns that reason into the text shown for read-only files. All three overrides read the same
 * property on each call, so they follow it as it changes.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.WritingAccessProvider
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.ReadonlyModeReasons

class ThinClientWriteAccessProvider(val project: Project) : WritingAccessProvider() {

  /**
   * An empty result lets every requested file be written; when any reason is set, all passed files
   * are returned, which refuses writing for each of them.
   */
  override fun requestWriting(files: Collection<VirtualFile>): Collection<VirtualFile> {
    return if (IdeBackend.getInstance(project).solution.readonlyMode.value == null) arrayListOf()
    else files
  }

  override fun isPotentiallyWritable(file: VirtualFile): Boolean =
    IdeBackend.getInstance(project).solution.readonlyMode.value == null

  override fun getReadOnlyMessage(): String {
    // With no reason set the message is empty; otherwise the reason's description is used.
    val reason = IdeBackend.getInstance(project).solution.readonlyMode.value ?: return ""
    return reason.toDescription()
  }
}

/**
 * The when has no else branch, so a new enum constant must get a case here for this to compile.
 */
private fun ReadonlyModeReasons.toDescription(): String =
  when (this) {
    ReadonlyModeReasons.Build -> "The project is being built:\nCode With Me Client switches to read-only mode during heavy operations on the Host's machine"
    ReadonlyModeReasons.LowOverallPerformance -> "Overall poor IDE performance on the Host's machine - switching to readonly mode.\nPlease send us the logs if there is no objective conditions for that."
    ReadonlyModeReasons.TooManyUser -> "Too many users:\nCode With Me Client switches to read-only mode when 6 or more users connect to the host"
  }
