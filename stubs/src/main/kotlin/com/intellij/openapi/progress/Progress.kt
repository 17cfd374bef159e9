// Stand-in for the IDE platform's progress API: only the members this project calls.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

open class ProcessCanceledException : RuntimeException()

open class ProgressIndicator {
  var text: String? = null
  @Volatile var isCanceled = false
    private set
  fun cancel() { isCanceled = true }
  fun checkCanceled() { if (isCanceled) throw ProcessCanceledException() }
}

abstract class Task(val project: Project?, val title: String, val canBeCancelled: Boolean) {
  abstract fun run(indicator: ProgressIndicator)
  open fun onSuccess() {}
  open fun onCancel() {}
  open fun onThrowable(error: Throwable) = Logger.getInstance(Task::class.java).error(error)
  open fun onFinished() {}

  // Runs on a pooled thread; the on* callbacks follow on the Swing event thread.
  abstract class Backgroundable(project: Project?, title: String, canBeCancelled: Boolean = true) : Task(project, title, canBeCancelled)
}

class ProgressManager {
  private val current = ThreadLocal<ProgressIndicator?>()

  private fun runProcess(process: Runnable, indicator: ProgressIndicator) {
    val old = current.get()
    current.set(indicator)
    try { process.run() } finally { current.set(old) }
  }

  /**
   * No progress is shown, the title is never put on the indicator and canBeCancelled is ignored.
   * The platform shows the task in the status bar, with a cancel button when it allows one.
   */
  fun run(task: Task) {
    val app = ApplicationManager.getApplication()
    val indicator = ProgressIndicator()
    app.executeOnPooledThread {
      val outcome: () -> Unit = try {
        runProcess({ task.run(indicator) }, indicator)
        if (indicator.isCanceled) task::onCancel else task::onSuccess
      }
      catch (e: ProcessCanceledException) { task::onCancel }
      catch (e: Throwable) { { task.onThrowable(e) } }
      app.invokeLater { try { outcome() } finally { task.onFinished() } }
    }
  }

  // Runs here (the modal progress stand-in); false when cancelled.
  fun runProcessWithProgressSynchronously(process: Runnable, title: String, canBeCanceled: Boolean, project: Project?): Boolean {
    val indicator = ProgressIndicator().apply { text = title; if (cancelModalProgress) cancel() }
    try { runProcess(process, indicator) } catch (e: ProcessCanceledException) { return false }
    return !indicator.isCanceled
  }

  companion object {
    private val instance = ProgressManager()
    @JvmStatic fun getInstance() = instance
    // The modal progress's Cancel button for tests: true makes runProcessWithProgressSynchronously start cancelled.
    @JvmStatic var cancelModalProgress = false
    @JvmStatic fun checkCanceled() { instance.current.get()?.checkCanceled() }
  }
}
