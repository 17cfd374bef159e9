/*
 * Mirrors backend run processes on the client by watching a protocol map of process models keyed
 * by execution id and starting or stopping local run content to match. When an entry is added,
 * onProcessModelAdd resolves run settings, executor and program runner from the model's ids. If a
 * lookup fails it falls back to an unknown configuration, the default run executor, or a runner
 * chosen by executor and configuration. It then executes an environment that carries the process
 * and tests models as user data. When an entry is removed, onProcessModelRemove terminates the
 * matching fake process handlers; an update is handled as a removal followed by an addition, and
 * both protocol models live for the component's lifetime.
 */
package com.jetbrains.thinclient.execution.configurations

import com.intellij.execution.ExecutionManager
import com.intellij.execution.Executor
import com.intellij.execution.ExecutorRegistry
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent
import com.jetbrains.rider.model.BackendRunContentModel
import com.jetbrains.rider.model.BackendRunProcessModel
import com.jetbrains.rider.model.TestsRunContentModel
import com.jetbrains.thinclient.debugger.ThinClientDebugRunner

class ThinClientRunContentHost(project: Project) : LifetimedProjectComponent(project) {
    companion object {
        val logger = Logger.getInstance(ThinClientRunContentHost::class.java)
    }

    /**
     * Throws IllegalStateException when neither the runner id nor the executor and configuration
     * lookup yields a program runner.
     */
    private fun onProcessModelAdd(project: Project, testsRunContentModel: TestsRunContentModel, executionId: Long, processModel: BackendRunProcessModel) {
        val runManager = RunManagerImpl.getInstanceImpl(project)

        logger.info("Getting run configuration with typeId=\"${processModel.configurationTypeId}\" and name=\"${processModel.configurationName}\"")
        val settings = runManager.findConfigurationByTypeAndName(processModel.configurationTypeId, processModel.configurationName) ?: run {
            // The configuration may be unavailable on the client side
            logger.warn("Failed to get run configuration, will create settings with unknown configuration")
            RunnerAndConfigurationSettingsImpl(runManager, ThinClientRunConfiguration.getUnknown(project), isTemplate = false)
        }

        logger.info("Getting executor with id=\"${processModel.executorId}\"")
        val executor = ExecutorRegistry.getInstance().getExecutorById(processModel.executorId) ?: run {
            logger.warn("Failed to get executor, will choose DefaultRunExecutor")
            DefaultRunExecutor.getRunExecutorInstance()
        }

        logger.info("Getting program runner for id=\"${processModel.runnerId}\"")
        val programRunner = ProgramRunner.findRunnerById(processModel.runnerId) ?: run {
            logger.warn("Failed to get program runner, will try to find based on executor and configuration")
            ProgramRunner.getRunner(executor.id, settings.configuration) ?: error("Failed to get program runner")
        }

        // Processes whose runner is the debug runner are left to that runner, so no second
        // environment is started for them here.
        if (programRunner is ThinClientDebugRunner) {
            logger.info("Skip this process, it will be handled by debug runner")
            return
        }

        ExecutionEnvironment(executor, programRunner, settings, project).also {
            // The map key becomes the environment's execution id, and the two user-data entries
            // are how the launched configuration reaches the backend process and tests models.
            it.executionId = executionId
            it.putUserData(ThinClientRunConfiguration.runProcessModelKey, processModel)
            it.putUserData(ThinClientRunConfiguration.testsProcessModelKey, testsRunContentModel)
        }.let(programRunner::execute)
    }

    private fun onProcessModelRemove(project: Project, executionId: Long, processModel: BackendRunProcessModel) {
        // A missing exit code is reported as -1 to every matching handler.
        val exitCode = processModel.exitCode.valueOrNull

        // Only fake process handlers whose model executionId equals the removed key are
        // terminated; if none match, nothing happens.
        ExecutionManager.getInstance(project).runningProcesses.asSequence().filterIsInstance<ThinClientRunConfiguration.RunConfigurationFakeProcessHandler>()
                .filter { it.model.executionId == executionId }
                .forEach {
                    if (exitCode != null)
                        it.onProcessTerminated(exitCode)
                    else
                        it.onProcessTerminated(-1)
                }
    }

    init {
        val backend = IdeBackend.getInstance(project)
        with (BackendRunContentModel.create(componentLifetime, backend.protocol)) {
            // Inside the nested with blocks, runProcesses comes from the outer run content model,
            // while this refers to the tests model passed to onProcessModelAdd.
            with (TestsRunContentModel.create(componentLifetime, backend.protocol)) {
                runProcesses.advise(componentLifetime) {
                    when (it) {
                        is IViewableMap.Event.Add -> onProcessModelAdd(project, this, it.key, it.newValue)
                        is IViewableMap.Event.Remove -> onProcessModelRemove(project, it.key, it.oldValue)
                        is IViewableMap.Event.Update -> {
                            // Removal runs first, so handlers for the old model are terminated
                            // before the replacement is launched under the same execution id.
                            onProcessModelRemove(project, it.key, it.oldValue)
                            onProcessModelAdd(project, this, it.key, it.newValue)
                        }
                    }
                }
            }
        }
    }
}
