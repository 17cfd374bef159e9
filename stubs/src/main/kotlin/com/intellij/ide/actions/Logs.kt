// Stand-in for the IDE platform's log collection and feedback actions: only the members this project calls.
package com.intellij.ide.actions

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object CollectZippedLogsAction {
  /** The log folder: the `idea.log.path` setting, or a folder under the temp dir. */
  val logDir: File get() = File(System.getProperty("idea.log.path") ?: File(System.getProperty("java.io.tmpdir"), "thinclient-logs").path)

  /** Zips every file of the log folder into a new temp file. */
  fun createZip(project: Project?, progress: (String) -> Unit): File {
    val zip = File.createTempFile("logs-", ".zip")
    ZipOutputStream(zip.outputStream()).use { out ->
      logDir.walkTopDown().filter { it.isFile }.forEach { file ->
        ProgressManager.checkCanceled()
        progress(file.name)
        out.putNextEntry(ZipEntry(file.relativeTo(logDir).path))
        file.inputStream().use { it.copyTo(out) }
        out.closeEntry()
      }
    }
    return zip
  }
}

object SendFeedbackAction {
  fun getDescription(project: Project?): String =
    "OS: ${System.getProperty("os.name")} ${System.getProperty("os.version")}\nJava: ${System.getProperty("java.version")}"
}
