/*
 * Project service that implements FileTransmission by handing sends and receives to a
 * FileTransmissionHandler, which is bound to the service lifetime and the project's protocol. The
 * service must be created on the event dispatch thread. That is why callers first get it inside
 * invokeAndWait and only then use it from background threads.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.diagnostics.FileTransmission
import com.jetbrains.rd.platform.diagnostics.FileTransmissionHandler
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.platform.util.idea.LifetimedProjectService
import com.jetbrains.rdclient.protocol.protocolHost
import com.jetbrains.rider.model.FileTransmissionModel
import com.jetbrains.rider.model.FileTransmissionRequest
import java.io.File
import java.util.concurrent.CompletableFuture

internal class ThinClientFileTransmission(project: Project) : LifetimedProjectService(project), FileTransmission {
  private val modelInstance: FileTransmissionModel

  init {
    // Throws if the service is created off the dispatch thread.
    application.assertIsDispatchThread()
    modelInstance = FileTransmissionModel.create(projectServiceLifetime, project.protocolHost.protocol)
  }

  /**
   * The handler is built on the first send or receive, not when the service is created.
   */
  private val handler by lazy { FileTransmissionHandler(projectServiceLifetime, modelInstance) }

  override fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit> = handler.sendFileAsync(file, request)
  override fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File> = handler.receiveFileAsync(request)

  companion object {
    // Looks the service up by the FileTransmission interface rather than by this class.
    fun getService(project: Project): FileTransmission {
      return project.getService(FileTransmission::class.java)
    }
  }
}
