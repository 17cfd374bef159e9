// Stand-in for the IDE platform's run manager: only the members this project calls.
package com.intellij.execution.impl

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.perProject
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.concurrent.CopyOnWriteArrayList

class RunManagerImpl private constructor() {
  val allSettings = CopyOnWriteArrayList<RunnerAndConfigurationSettings>()
  var selectedConfiguration: RunnerAndConfigurationSettings? = null

  fun addConfiguration(settings: RunnerAndConfigurationSettings) {
    allSettings.removeIf { it.uniqueID == settings.uniqueID }
    allSettings.add(settings)
  }

  fun removeConfiguration(settings: RunnerAndConfigurationSettings?) {
    allSettings.remove(settings)
    if (selectedConfiguration == settings) selectedConfiguration = null
  }

  fun findConfigurationByTypeAndName(typeId: String, name: String) =
    allSettings.firstOrNull { it.configuration.type.id == typeId && it.configuration.name == name }

  companion object {
    private val key = Key.create<RunManagerImpl>("RunManagerImpl")
    fun getInstanceImpl(project: Project) = project.perProject(key) { RunManagerImpl() }
  }
}

/**
 * This stub ignores the manager and isTemplate arguments, whereas IntelliJ keeps both on the
 * settings.
 */
class RunnerAndConfigurationSettingsImpl(manager: RunManagerImpl, override val configuration: RunConfiguration, isTemplate: Boolean = false) :
  RunnerAndConfigurationSettings {
  override val uniqueID get() = "${configuration.type.id}.${configuration.name}"
  override var folderName: String? = null
}
