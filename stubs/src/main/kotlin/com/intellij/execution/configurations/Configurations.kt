// Stand-in for the IDE platform's run configuration API: only the members this project calls.
package com.intellij.execution.configurations

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project

/**
 * IntelliJ's constructor requires a non-null type; in this stub a null type makes the factory
 * serve as its own type.
 */
abstract class ConfigurationFactory(type: ConfigurationType?) {
  val type = type ?: this as ConfigurationType
  open fun getId(): String = type.id
  abstract fun createTemplateConfiguration(project: Project): RunConfiguration
}

interface RunProfileState {
  fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult?
}

class UnknownConfigurationType private constructor() : ConfigurationFactory(null), ConfigurationType {
  override fun getId() = "Unknown"
  override fun getDisplayName() = "Unknown"
  override fun getConfigurationTypeDescription() = "Unknown"
  override fun getIcon() = null
  override fun getConfigurationFactories() = arrayOf<ConfigurationFactory>(this)
  override fun createTemplateConfiguration(project: Project) = throw UnsupportedOperationException()

  companion object {
    private val instance = UnknownConfigurationType()
    fun getInstance() = instance
  }
}
