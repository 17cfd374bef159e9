/*
 * Produces the zip file for the log-collection action. Without client logs it zips local logs
 * only. Otherwise it asks the host for its log archive through ThinClientDiagnosticsService and
 * waits up to ten minutes for the answer. Any failure is shown in an error dialog; on success the
 * archive is downloaded through the project's FileTransmission service and moved into a
 * timestamped temp file. The host's reply must be a Success with a value before the download
 * starts, because that value's name and uuid identify the file to receive.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.ide.actions.CollectZippedLogsAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.codeWithMe.diagnostics.CodeWithMeCollectZippedLogsActionBase
import com.jetbrains.rd.platform.diagnostics.FileTransmission
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rdclient.util.idea.syncWaitUntilInitialized
import com.jetbrains.rider.model.FileTransmissionRequest
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

internal class CodeWithMeClientCollectZippedLogsAction : CodeWithMeCollectZippedLogsActionBase(), DumbAware {
  val logger = Logger.getInstance(javaClass)

  /**
   * Null is returned on timeout or on any unusable host reply, and it means no zip was produced.
   */
  override fun collectLogs(project: Project?, indicator: ProgressIndicator, collectClientLogs: Boolean): File? {
    if (!collectClientLogs) {
      // Fast path
      return CollectZippedLogsAction.createZip(project) {}
    }

    indicator.text = "Logs: query host for logs"

    // The project must be non-null on this path; a null project throws here before any host query.
    val view = ThinClientDiagnosticsService.getInstance(project!!).hostLogFiles
    val timeout = Duration.ofMinutes(10)
    // Gives up with null and shows no dialog if the host's reply has not arrived within ten
    // minutes.
    if (!view.syncWaitUntilInitialized(timeout)) {
      return null
    }

    val hostLogFilesTaskResult = view.valueOrThrow
    // Only a Success carrying a value maps to null, which means continue; a blank fault reason
    // falls back to a fixed message.
    val errorMessage = when (hostLogFilesTaskResult) {
      is RdTaskResult.Fault -> {
        logger.warn("Code With Me get host logs", hostLogFilesTaskResult.error)
        hostLogFilesTaskResult.error.reasonMessage.takeIf { it.isNotBlank() } ?: "Empty error message. See logs for a stack trace"
      }
      is RdTaskResult.Cancelled -> "Cancelled"
      is RdTaskResult.Success -> {
        // No log file data means the host has rejected the request
        if (hostLogFilesTaskResult.value == null) "Host rejected the request" else null
      }
    }
    if (errorMessage != null) {
      // invokeAndWait blocks this background method until the dialog is closed.
      application.invokeAndWait {
        Messages.showErrorDialog(project, errorMessage, "Code With Me: Get Host Logs")
      }
      return null
    }

    indicator.text = "Logs: download zip from host"

    // Make sure we have a file transmission instance; making sure we call this on the EDT
    application.invokeAndWait { ThinClientFileTransmission.getService(project) }
    val fileTransmission: FileTransmission = ThinClientFileTransmission.getService(project)

    // get() blocks until the transfer finishes; the name and uuid come from the host's
    // LogFileData, which the check above has proven non-null.
    val receiveFile = fileTransmission.receiveFileAsync(FileTransmissionRequest(hostLogFilesTaskResult.unwrap()!!.name, hostLogFilesTaskResult.unwrap()!!.uuid)).get()
    val zippedLogsFile = FileUtil.createTempFile("CodeWithMe-logs-${date}", ".zip", false)
    FileUtil.rename(receiveFile, zippedLogsFile)
    return zippedLogsFile
  }

  /**
   * A new formatter is used on each read, so the name gets the time of the call in yyyyMMdd-HHmmss
   * form.
   */
  private val date: String
    get() = SimpleDateFormat("yyyyMMdd-HHmmss").format(Date())
}
