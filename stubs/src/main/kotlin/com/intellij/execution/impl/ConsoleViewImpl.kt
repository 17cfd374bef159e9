// Stand-in for the IDE platform's console: only the members this project calls.
package com.intellij.execution.impl

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project

enum class ConsoleViewContentType { NORMAL_OUTPUT, ERROR_OUTPUT, SYSTEM_OUTPUT }

open class ConsoleViewImpl(val project: Project, viewer: Boolean) {
  private val buffer = StringBuffer()
  val text get() = buffer.toString()

  /**
   * This stub ignores the content type, which IntelliJ uses to style the printed text.
   */
  fun print(text: String, contentType: ConsoleViewContentType) { buffer.append(text) }

  fun attachToProcess(processHandler: ProcessHandler) = processHandler.addProcessListener { _, code ->
    print("\nProcess ${code?.let { "finished with exit code $it" } ?: "detached"}\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }
}
