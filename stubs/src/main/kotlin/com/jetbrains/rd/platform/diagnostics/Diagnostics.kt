// Stand-in for the rd platform's file transmission and support upload: only the members this project calls.
package com.jetbrains.rd.platform.diagnostics

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.FileTransmissionModel
import com.jetbrains.rider.model.FileTransmissionRequest
import java.io.File
import java.util.concurrent.CompletableFuture

interface FileTransmission {
  fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit>
  fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File>
}

/** Moves a file's bytes through the model: the sender puts them under the request's uuid, the receiver takes them. */
class FileTransmissionHandler(private val lifetime: Lifetime, private val model: FileTransmissionModel) : FileTransmission {
  override fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit> =
    CompletableFuture.supplyAsync { model.files[request.uuid] = file.readBytes() }

  override fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File> {
    val future = CompletableFuture<File>()
    val received = lifetime.createNested()
    model.files.view(received) { _, uuid, bytes ->
      if (uuid != request.uuid || future.isDone) return@view
      val file = File.createTempFile("received-", "-" + request.name)
      file.writeBytes(bytes)
      future.complete(file)
    }
    future.whenComplete { _, _ -> received.terminate(); model.files.remove(request.uuid) }
    lifetime.onTerminationIfAlive { future.cancel(false) }
    return future
  }
}

/**
 * The upload service stand-in: stores the file in the folder named by the `thinclient.upload.dir` setting
 * (default: a folder under the temp dir) and returns its URL.
 */
object SupportInformationUploader {
  fun uploadFile(file: File, fileName: String, indicator: ProgressIndicator): String {
    val folder = File(System.getProperty("thinclient.upload.dir") ?: File(System.getProperty("java.io.tmpdir"), "thinclient-uploads").path)
    folder.mkdirs()
    val target = File(folder, fileName)
    file.copyTo(target, overwrite = true)
    return target.toURI().toString()
  }
}
