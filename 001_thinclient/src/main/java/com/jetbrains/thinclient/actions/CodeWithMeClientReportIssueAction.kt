/*
 * Lets the user report a client-side problem by collecting, uploading and linking logs. First a
 * warning dialog says that logs and settings may hold sensitive data. Then a background task zips
 * the logs, uploads the archive and opens a browser on a new-issue form whose description holds
 * the upload link. reportIssue is the shared entry point used by actionPerformed and must start on
 * the dispatch thread. getYouTrackUrl builds the form address.
 */
package com.jetbrains.thinclient.actions

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.BrowserUtil
import com.intellij.ide.IdeBundle
import com.intellij.ide.actions.SendFeedbackAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.io.URLUtil
import com.jetbrains.rd.platform.diagnostics.SupportInformationUploader
import com.jetbrains.rd.platform.util.application
import com.jetbrains.thinclient.diagnostics.CodeWithMeClientCollectZippedLogsAction

/**
 * Report issue with client side
 */
class CodeWithMeClientReportIssueAction : AnAction(), DumbAware {
  companion object {
    private val logger = Logger.getInstance(CodeWithMeClientReportIssueAction::class.java)

    /**
     * Percent-encodes the description and puts it in place of the placeholder in the template. A
     * '$' still present afterwards is logged as an error, but the URL is returned anyway.
     */
    fun getYouTrackUrl(description: String): String {
      val encodedDescription = URLUtil.encodeURIComponent(description)
      val replaced = cwmYoutrackUrlTemplate.replace("\$DESCR", encodedDescription)
      if (replaced.contains("$")) {
        logger.error("Some values were not substituted: $replaced")
      }

      return replaced
    }

    private const val cwmYoutrackUrlTemplate = "https://youtrack.jetbrains.com/newissue?project=CWM&clearDraft=true&description=\$DESCR"

    fun reportIssue(project: Project) {
      // Called from actionPerformed, so it starts on the dispatch thread, where the modal
      // confirmation dialog is shown.
      application.assertIsDispatchThread()
      ClientId.withClientId(ClientId.localId) {
        val result = Messages.showOkCancelDialog(
          project,
          IdeBundle.message("message.included.logs.and.settings.may.contain.sensitive.data"),
          IdeBundle.message("dialog.title.sensitive.data"),
          "OK",
          "Cancel",
          Messages.getWarningIcon()
        )

        // Because this bare return compiles inside the lambda, it leaves reportIssue itself. Any
        // answer but OK skips log collection and upload.
        if (result != Messages.OK) return
      }

      // The task is cancellable and is created with a null project.
      ProgressManager.getInstance().run(object : Task.Backgroundable(
        null,
        IdeBundle.message("progress.title.collecting.logs"),
        true
      ) {
        override fun run(indicator: ProgressIndicator) {
          val file = CodeWithMeClientCollectZippedLogsAction().collectLogs(project, indicator, true)

          // When collectLogs returns null, nothing is uploaded and no browser opens, with no
          // message to the user.
          if (file != null) {
            indicator.text = "Uploading logs..."
            val uploadedLogsUrl = SupportInformationUploader.uploadFile(file, file.name, indicator)
            logger.info("Uploaded logs to $uploadedLogsUrl")
            val navigateToUrl = getYouTrackUrl(
              "\n\nLogs (visible to JetBrains only): $uploadedLogsUrl\n\n" + SendFeedbackAction.getDescription(project).trim()
            )
            logger.info("Prepared a youtrack url for reporting issue: $navigateToUrl")
            BrowserUtil.browse(navigateToUrl, project)
          }
        }
      })
    }
  }

  override fun update(e: AnActionEvent) {
    // Without a project there is nothing to pass to reportIssue, so the action is hidden.
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun displayTextInToolbar(): Boolean = true

  override fun actionPerformed(e: AnActionEvent) {
    e.project?.let { project ->
      reportIssue(project)
    }
  }
}
