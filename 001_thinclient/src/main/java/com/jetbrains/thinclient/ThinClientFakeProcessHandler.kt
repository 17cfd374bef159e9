/*
 * Wraps a remote run as a process handler with no local process. Termination is reported from
 * outside through onProcessTerminated, and destroy reports exit code -1.
 */
package com.jetbrains.thinclient

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.VetoableProjectManagerListener
import java.io.OutputStream

open class ThinClientFakeProcessHandler(project: Project) : ProcessHandler()
{
  var isDetached: Boolean = false

  init {
    // Closing the project is never vetoed; the handler is first detached, which sets isDetached.
    ProjectManager.getInstance().addProjectManagerListener(project, object : VetoableProjectManagerListener {
      override fun canClose(project: Project): Boolean {
        detachProcess()
        return true
      }
    })
  }

  fun onProcessTerminated(exitCode: Int) {
    super.notifyProcessTerminated(exitCode)
  }

  override fun destroyProcessImpl() {
    notifyProcessTerminated(-1)
  }

  override fun detachProcessImpl() {
    isDetached = true
    notifyProcessDetached()
  }

  override fun detachIsDefault(): Boolean {
    return false
  }

  override fun getProcessInput(): OutputStream? {
    return null
  }
}
