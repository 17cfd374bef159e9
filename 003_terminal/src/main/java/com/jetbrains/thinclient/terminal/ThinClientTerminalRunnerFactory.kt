/*
 * Supplies the thin client runner for regular terminal tabs, and the standard local direct runner
 * whenever a local terminal runner is requested.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.terminal.AbstractTerminalRunner
import org.jetbrains.plugins.terminal.DefaultTerminalRunnerFactory
import org.jetbrains.plugins.terminal.LocalTerminalDirectRunner

internal class ThinClientTerminalRunnerFactory : DefaultTerminalRunnerFactory() {
  override fun create(project: Project): AbstractTerminalRunner<*> {
    return ThinClientTerminalRunner(project)
  }

  override fun createLocalRunner(project: Project): AbstractTerminalRunner<*> {
    return LocalTerminalDirectRunner(project)
  }
}
