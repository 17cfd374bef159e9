/*
 * Mirrors the run configurations that the backend's run-configuration model publishes into the
 * local run manager. Remote types are registered as extensions unless their id is already
 * registered. Each remote configuration is wrapped in thin-client type, factory and configuration
 * objects and added to the run manager. Each configuration's lifetime adds and removes an entry in
 * a map from model key to local unique id, and model selection changes are resolved through that
 * map.
 */
package com.jetbrains.thinclient.execution.configurations

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.util.containers.BidirectionalMap
import com.jetbrains.ide.model.codeWithMe.CodeWithMeRunConfigurationsModel
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent

class ThinClientRunConfigurationsHost(project: Project) : LifetimedProjectComponent(project) {
  /**
   * Keys are model keys and values are local settings unique ids.
   */
  private val modelKeyToUniqueId = BidirectionalMap<String, String>()

  /**
   * Returns null for settings that did not come from the model, and fails the check if two model
   * keys map to one local id.
   */
  fun getRemoteUniqueId(settings: RunnerAndConfigurationSettings): String? =
    modelKeyToUniqueId.getKeysByValue(settings.uniqueID)?.let {
      check(it.size <= 1) { "More than one remote unique id correspond to $settings (${settings.uniqueID}): [${it.joinToString()}]" }
      it.singleOrNull()
    }

  init {
    val model = CodeWithMeRunConfigurationsModel.create(componentLifetime, IdeBackend.getInstance(project).protocol)

    model.configurationTypes.view(componentLifetime) { configurationTypeLifetime, _, configurationTypeModel ->
      val point = ConfigurationType.CONFIGURATION_TYPE_EP.point
      // Skips a type whose id is already registered, so duplicates are not added; a registration
      // is undone when that type's lifetime ends.
      if (point.extensionList.any { it.id == configurationTypeModel.id }) return@view

      point.registerExtension(
        ThinClientConfigurationType(project, configurationTypeModel),
        configurationTypeLifetime.createNestedDisposable()
      )
    }

    model.runConfigurations.view(componentLifetime) { runConfigurationLifetime, modelUniqueId, configurationModel ->
      val factoryModel = model.configurationFactories[configurationModel.factoryId]
      // A configuration with an unknown factory or type is logged and skipped, so it gets no
      // settings and no map entry.
      if (factoryModel == null) {
        logger.error("ConfigurationFactory with id = ${configurationModel.factoryId} was not found (run configuration: ${configurationModel.name})")
        return@view
      }

      val typeModel = model.configurationTypes[factoryModel.typeId]
      if (typeModel == null) {
        logger.error("ConfigurationType with id = ${factoryModel.typeId} was not found (run configuration: ${configurationModel.name}, factory: ${factoryModel.id})")
        return@view
      }

      val type = ThinClientConfigurationType(project, typeModel)
      val factory = ThinClientConfigurationFactory(type, factoryModel)
      val runManagerImpl = RunManagerImpl.getInstanceImpl(project)
      val settings = RunnerAndConfigurationSettingsImpl(
        runManagerImpl,
        ThinClientRunConfiguration(runConfigurationLifetime, project, factory, configurationModel)
      ).apply { folderName = configurationModel.folderName }

      // The settings are added before the map entry exists, so a lookup by model key only succeeds
      // once the bracket's opening action has run.
      runManagerImpl.addConfiguration(settings)

      // Keep the model key to local unique id mapping and the settings only while the remote run configuration is alive
      runConfigurationLifetime.bracket({
                                         modelKeyToUniqueId.put(modelUniqueId, settings.uniqueID)
                                       }, {
                                         modelKeyToUniqueId.remove(modelUniqueId)
                                         runManagerImpl.removeConfiguration(settings)
                                       })
    }

    model.selectedConfiguration.advise(componentLifetime) { modelConfigurationId ->
      val runManagerImpl = RunManagerImpl.getInstanceImpl(project)
      // A key that was never mapped, or whose configuration has ended, is logged as an error, and
      // the local selection stays unchanged.
      val realUniqueId = modelKeyToUniqueId[modelConfigurationId]

      if (realUniqueId != null) {
        val settings = runManagerImpl.allSettings.firstOrNull {
          it.uniqueID == realUniqueId
        }
        if (settings == null) {
          logger.error("Can't set new selected configuration: configuration with id = $realUniqueId was not found")
          return@advise
        }
        runManagerImpl.selectedConfiguration = settings
      }
      else {
        logger.error("modelConfigurationId='$modelConfigurationId' is not found in unique id map")
      }
    }
  }

  companion object {
    val logger: Logger = logger<ThinClientRunConfigurationsHost>()

    /**
     * Raises an error instead of returning null when the project has no such component.
     */
    fun getInstance(project: Project): ThinClientRunConfigurationsHost =
      project.getComponent(ThinClientRunConfigurationsHost::class.java) ?: error("Component ${ThinClientRunConfigurationsHost::class.java} not found in container $project")
  }
}
