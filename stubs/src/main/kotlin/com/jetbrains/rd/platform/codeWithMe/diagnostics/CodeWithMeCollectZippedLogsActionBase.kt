// Stand-in for the rd platform's collect-logs action base: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import java.io.File

/** Collects the logs in the background (with the client's own logs when a project is open) and tells where the zip is. */
abstract class CodeWithMeCollectZippedLogsActionBase : AnAction() {
  abstract fun collectLogs(project: Project?, indicator: ProgressIndicator, collectClientLogs: Boolean): File?

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project
    ProgressManager.getInstance().run(object : Task.Backgroundable(project, "Collecting logs", true) {
      override fun run(indicator: ProgressIndicator) {
        collectLogs(project, indicator, project != null)?.let { println("Logs collected: ${it.path}") }
      }
    })
  }
}
