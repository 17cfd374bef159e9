/*
 * Wraps a configuration described by a model as an IDE run configuration. Running it asks the
 * environment for a backend process model stored under runProcessModelKey. If that model belongs
 * to the current execution id, a local console is attached to a fake process handler; otherwise
 * the backend is told to start execution and no result is returned. Stopping the handler tells the
 * backend to terminate. The companion holds the user-data keys and builds an "Unknown"
 * placeholder.
 */
package com.jetbrains.thinclient.execution.configurations

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.UnknownConfigurationType
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.ide.model.codeWithMe.CodeWithMeRunConfigurationModel
import com.jetbrains.ide.model.codeWithMe.CwmRunConfigurationExecuteArgs
import com.jetbrains.ide.model.codeWithMe.SimpleSettingsEditorModel
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rider.model.BackendRunProcessModel
import com.jetbrains.rider.model.TestsRunContentModel
import com.jetbrains.thinclient.ThinClientFakeProcessHandler
import com.jetbrains.thinclient.syncToConsole
import com.jetbrains.thinclient.tests.ThinClientTestConsoleProperties

import javax.swing.Icon

class ThinClientRunConfiguration(private val lifetime: Lifetime,
                                 private val project: Project,
                                 private val factory: ConfigurationFactory,
                                 private val model: CodeWithMeRunConfigurationModel) : RunConfiguration {

  /**
   * Starts as the model's name; renames are held only in this instance and are not written back to
   * the model.
   */
  private var name: String = model.name
  private val icon: Icon? = model.icon?.toIdeaIcon(project)

  override fun getName(): String = name

  override fun setName(name: String) {
    this.name = name
  }

  override fun getIcon(): Icon? = icon

  override fun getConfigurationEditor(): SettingsEditor<ThinClientRunConfiguration> {
    // The editor is built from the model's editor description and bound to this configuration's
    // lifetime.
    return model.editor.toSettingsEditor(lifetime, project)
  }

  override fun clone(): ThinClientRunConfiguration {
    // The copy shares lifetime, project, factory and model, and its name is taken again from the
    // model, so a rename on this instance is not carried over.
    return ThinClientRunConfiguration(lifetime, project, factory, model)
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? {
    return object : RunProfileState {
      override fun execute(innerExecutor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
        val model = environment.getUserData(runProcessModelKey)
        // A process model stored for a different execution id is ignored, and that run is
        // delegated to the backend instead.
        return if (model != null && model.executionId == environment.executionId) {
          val handler = RunConfigurationFakeProcessHandler(project, model)
          val testRunModel = environment.getUserData(testsProcessModelKey)
          val console =
            if (testRunModel != null && model.testFramework.isNotEmpty()) {
              val properties = ThinClientTestConsoleProperties(
                this@ThinClientRunConfiguration, executor, environment.executionId, model.testFramework, testRunModel, lifetime.createNested())
              SMTestRunnerConnectionUtil.createConsole(model.testFramework, properties)
                .apply { attachToProcess(handler) }
            }
            else {
              ConsoleViewImpl(project, true)
                .apply { attachToProcess(handler) }
                .apply { model.consoleOutput.syncToConsole(lifetime, this) }
            }
          DefaultExecutionResult(console, handler)
        }
        else {
          // Delegate execution to the backend
          this@ThinClientRunConfiguration.model.execute.start(CwmRunConfigurationExecuteArgs((innerExecutor ?: executor).id))
          // No console or handler is produced locally on this path.
          return null
        }
      }
    }
  }

  override fun getFactory(): ConfigurationFactory = factory

  override fun getProject(): Project = project

  /**
   * Represents a process that runs on the backend. Destroying it locally also signals the backend.
   */
  class RunConfigurationFakeProcessHandler(
    project: Project,
    val model: BackendRunProcessModel) : ThinClientFakeProcessHandler(project) {
    override fun destroyProcessImpl() {
      super.destroyProcessImpl()
      // Fired after the local teardown, so the backend hears of termination triggered from this
      // side.
      model.terminateFromFrontend.fire(Unit)
    }
  }

  companion object {
    /**
     * Keys for the environment user data that execute reads to decide between a local console and
     * delegation.
     */
    val runProcessModelKey: Key<BackendRunProcessModel> = Key.create("BACKEND_RUN_PROCESS_MODEL")
    val testsProcessModelKey: Key<TestsRunContentModel> = Key.create("BACKEND_TEST_RUN_PROCESS_MODEL")

    fun getUnknown(project: Project): ThinClientRunConfiguration {
      // Placeholder with an eternal lifetime, the unknown configuration type as factory, the name
      // "Unknown" and a label-only editor.
      return ThinClientRunConfiguration(Lifetime.Eternal, project, UnknownConfigurationType.getInstance(), CodeWithMeRunConfigurationModel(
        "Unknown",
        null,
        null,
        "",
        SimpleSettingsEditorModel(BeLabel(false))
      ))
    }
  }
}
