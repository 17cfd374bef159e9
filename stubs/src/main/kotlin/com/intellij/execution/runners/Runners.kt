// Stand-in for the IDE platform's program runners: only the members this project calls.
package com.intellij.execution.runners

import com.intellij.execution.ExecutionManager
import com.intellij.execution.Executor
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase

class ExecutionEnvironment(val executor: Executor, val runner: ProgramRunner<*>, val settings: RunnerAndConfigurationSettings,
                           val project: Project) : UserDataHolderBase() {
  var executionId = 0L
  val runProfile get() = settings.configuration
}

interface ProgramRunner<S> {
  val runnerId: String
  fun canRun(executorId: String, profile: RunConfiguration): Boolean
  /**
   * This stub gives execute a default that starts the profile through ExecutionManager, while the
   * platform's ProgramRunner leaves execute to each runner.
   */
  fun execute(environment: ExecutionEnvironment) { ExecutionManager.getInstance(environment.project).startRunProfile(environment) }

  companion object {
    val EP = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner")
    private fun all() = EP.extensionList + DefaultRunner

    fun findRunnerById(id: String) = all().firstOrNull { it.runnerId == id }
    fun getRunner(executorId: String, profile: RunConfiguration) = all().firstOrNull { it.canRun(executorId, profile) }
  }
}

private object DefaultRunner : ProgramRunner<Any> {
  override val runnerId = "defaultRunRunner"
  override fun canRun(executorId: String, profile: RunConfiguration) = executorId == DefaultRunExecutor.EXECUTOR_ID
}
