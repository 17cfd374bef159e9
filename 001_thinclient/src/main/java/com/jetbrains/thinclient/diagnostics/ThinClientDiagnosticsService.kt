/*
 * Keeps a project's diagnostics model with the host. On creation it starts two self-repeating ping
 * loops that publish round-trip times in milliseconds, and it registers the handler for the host's
 * getLog request. That handler zips local logs under a modal progress and sends the zip through
 * the file transmission service under a fresh UUID. It answers with the name and UUID the host
 * uses to fetch the zip, or null when the progress run returns false. hostLogFiles works the other
 * way and starts a getLog call to the host on every read.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.ide.IdeBundle
import com.intellij.ide.actions.CollectZippedLogsAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.util.Alarm
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.LogLevel
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.protocol.protocolHost
import com.jetbrains.rider.model.CodeWithMeDiagnosticsModel
import com.jetbrains.rider.model.FileTransmissionRequest
import com.jetbrains.rider.model.LogFileData
import java.util.UUID

@Service
internal class ThinClientDiagnosticsService(val project: Project) {
  private val model = CodeWithMeDiagnosticsModel.create(project.lifetime, project.protocolHost.protocol)
  private val pingAlarm = Alarm(project)

  /**
   * Each holds the latest round-trip time in milliseconds and stays 0 until the first reply.
   */
  val pingDirect = Property(0)
  val pingUiThread = Property(0)

  /**
   * Each read starts a new call, so reading twice sends two requests to the host.
   */
  val hostLogFiles: IOptPropertyView<RdTaskResult<LogFileData>>
    get() = model.getLog.start(Unit).result

  /**
   * Times one call and, when its result arrives, schedules the next one a second later, so pings
   * never overlap. For example, a reply after 2,500,000 ns sets the property to 2, because integer
   * division drops the remainder.
   */
  private fun doPing(call: RdCall<Unit, Unit>, property: Property<Int>) {
    val startTime = System.nanoTime()
    val task = call.start(project.lifetime, Unit, SynchronousScheduler)
    task.result.advise(project.lifetime) {
      val pingTime = System.nanoTime() - startTime
      property.set((pingTime / 1000000).toInt())

      // The alarm is tied to the project, so the loop stops when the project is disposed.
      pingAlarm.addRequest({ doPing(call, property) }, 1000)
    }
  }

  init {
    doPing(model.pingDirect, pingDirect)
    doPing(model.pingViaUiThread, pingUiThread)

    // Runs when the host asks for this client's logs. It blocks in a modal progress until the zip
    // is collected and its send has started.
    model.getLog.set { _ ->
      logger.info("Host requested log files, on ${Thread.currentThread()}")

      val zipName = "logs.zip"
      val request = FileTransmissionRequest(zipName, UUID.randomUUID())

      val result = ProgressManager.getInstance().runProcessWithProgressSynchronously(
        {
          logger.info("Collecting local logs")
          val logsFile = CollectZippedLogsAction.createZip(project) {}
          logger.info("Sending logs")

          // Make sure we have a file transmission instance; making sure we call this on the EDT
          application.invokeAndWait { ThinClientFileTransmission.getService(project) }
          // Sending is asynchronous. The temp zip is deleted only after the send completes
          // normally, and a failed delete is logged, not rethrown.
          ThinClientFileTransmission.getService(project).sendFileAsync(logsFile, request).thenRunAsync {
            try {
              logsFile.delete()
            } catch (e: Throwable) {
              getLogger("Default-Error-Logger").log(LogLevel.Error, "Catch", e)
            }
          }
        },
        IdeBundle.message("progress.title.collecting.logs"),
        false,
        project
      )
      // The client side reads a null answer as the host rejecting the request.
      if (!result) {
        return@set null
      }

      // Returned before the transfer finishes; the host fetches the file by this name and uuid.
      LogFileData(request.name, request.uuid)
    }
  }

  companion object {
    val logger = Logger.getInstance(ThinClientDiagnosticsService::class.java)
    fun getInstance(project: Project): ThinClientDiagnosticsService = project.service()
  }
}
