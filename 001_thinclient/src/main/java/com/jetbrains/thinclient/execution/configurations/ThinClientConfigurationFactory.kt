/*
 * Adapts a factory description received through the model so the run-configuration framework sees
 * a factory whose id comes from that model, bound to the given configuration type through the
 * superclass constructor.
 */
package com.jetbrains.thinclient.execution.configurations

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.codeWithMe.CodeWithMeConfigurationFactoryModel

/**
 * Mock factory, it only supplies its id from the model
 */
class ThinClientConfigurationFactory(type: ConfigurationType, val model: CodeWithMeConfigurationFactoryModel)
  : ConfigurationFactory(type) {
  /**
   * The id comes straight from the model, so two factories built from models with the same id
   * report the same id.
   */
  override fun getId() = model.id

  override fun createTemplateConfiguration(project: Project): RunConfiguration {
    TODO("not implemented")
  }
}
