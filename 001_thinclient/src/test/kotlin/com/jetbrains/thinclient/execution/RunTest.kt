/*
 * Tests the thin client's run configurations and run content against a simulated host, using the
 * HostTest fixture. Configuration types, factories and configurations defined on the host are
 * mirrored into the client's RunManager, and running one asks the host to execute it. Run
 * processes on the host become client run content with console output, termination and test
 * results. addApp builds the smallest valid set: type "t", factory "f" and configuration "k". It
 * returns the single resulting settings, so the later steps rely on that being the only
 * configuration.
 */
package com.jetbrains.thinclient.execution

import com.intellij.execution.ExecutionManager
import com.intellij.execution.RunContentManager
import com.intellij.execution.configurations.*
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.runners.*
import com.intellij.execution.testframework.sm.SMTRunnerConsoleView
import com.intellij.openapi.options.SettingsEditorGroup
import com.jetbrains.ide.model.codeWithMe.*
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rider.model.*
import com.jetbrains.thinclient.debugger.HostTest
import com.jetbrains.thinclient.execution.configurations.*
import com.jetbrains.thinclient.execution.configurations.ThinClientRunConfiguration.Companion.runProcessModelKey
import com.jetbrains.thinclient.execution.configurations.ThinClientRunConfiguration.Companion.testsProcessModelKey
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.logging.*

class RunTest : HostTest() {
  private val configs = CodeWithMeRunConfigurationsModel.create(lifetime, protocol)
  // A label-only settings editor model, shared by every configuration built here.
  private val label = SimpleSettingsEditorModel(BeLabel(false))
  // Configuration "App" in folder "Main", created by factory "f".
  private val app = CodeWithMeRunConfigurationModel("App", null, "Main", "f", label)
  private val type = CodeWithMeConfigurationTypeModel("t", "T", "", null, "t", null, true)
  private val runManager get() = RunManagerImpl.getInstanceImpl(project)
  private val running get() = ExecutionManager.getInstance(project).runningProcesses
  private val run = DefaultRunExecutor
  private fun addApp() = host { with(configs) {
    configurationTypes["t"] = type
    configurationFactories["f"] = CodeWithMeConfigurationFactoryModel("f", "t")
    runConfigurations["k"] = app
  } }.let { runManager.allSettings.single() }
  // The defaults give a Run process for "App" on the recording runner "rec", with no test
  // framework.
  private fun process(id: Long, name: String = "App", executor: String = "Run", runner: String = "rec", tests: String = "") =
    BackendRunProcessModel(id, "t", name, executor, runner, tests)

  @Test fun configurations() {
    var logged = 0
    // Every record from the configurations host's logger is counted.
    Logger.getLogger("#" + ThinClientRunConfigurationsHost::class.java.name).addHandler(object : StreamHandler() { override fun publish(r: LogRecord) { logged++ } })
    val settings = addApp()
    assertEquals(listOf("App", "t", "Main"), listOf(settings.configuration.name, settings.configuration.type.id, settings.folderName))
    host { with(configs) {
      // Type "t2" reuses the model whose id is "t".
      configurationTypes["t2"] = type
      // "x" refers to factory "none", which does not exist.
      runConfigurations["x"] = CodeWithMeRunConfigurationModel("X", null, null, "none", label)
      // Factory "g" refers to type "none", which does not exist, so "y", made by "g", is not
      // added.
      configurationFactories["g"] = CodeWithMeConfigurationFactoryModel("g", "none")
      runConfigurations["y"] = CodeWithMeRunConfigurationModel("Y", null, null, "g", label)
      selectedConfiguration.set("k")
      // "none" is not a configuration key, so selecting it must not change the selection.
      selectedConfiguration.set("none")
    } }
    // Type "t" must be registered only once, even though two host entries share it.
    assertEquals(1, ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.count { it.id == "t" })
    assertEquals(listOf(settings), runManager.allSettings)
    // "k" stays selected, and three log records are expected from the entries above.
    assertTrue(settings == runManager.selectedConfiguration && logged == 3)
    // The client settings map back to the host key "k".
    assertEquals("k", ThinClientRunConfigurationsHost.getInstance(project).getRemoteUniqueId(settings))
    host { configs.runConfigurations.remove("k") }
    // Removing the host configuration must remove the client settings.
    assertTrue(runManager.allSettings.isEmpty())
  }

  @Test fun running() {
    val settings = addApp()
    val config = settings.configuration
    val runner = ProgramRunner.getRunner("Run", config)!!
    var asked = ""
    host { app.execute.set { asked = it.executorId } }
    runner.execute(ExecutionEnvironment(run, runner, settings, project))
    // Running on the client must ask the host to execute the configuration with executor "Run".
    assertEquals("Run", asked)

    // The environment carries the process model and the test content model, and executing its
    // state gives the run result.
    fun execute(process: BackendRunProcessModel) = config.getState(run, ExecutionEnvironment(run, runner, settings, project).apply {
      executionId = process.executionId
      putUserData(runProcessModelKey, process)
      putUserData(testsProcessModelKey, TestsRunContentModel.create(lifetime, protocol))
    })!!.execute(null, runner)!!
    val process = process(7)
    host { process.consoleOutput[0] = ConsoleOutputModel("hello ", false) }
    val result = execute(process)
    // Output written before and after execution must both reach the console.
    host { process.consoleOutput[1] = ConsoleOutputModel("world", true); process.terminateFromFrontend.advise(lifetime) { asked = "stop" } }
    assertEquals("hello world", result.executionConsole!!.text)
    result.processHandler.destroyProcess()
    // Destroying the process handler must fire terminateFromFrontend on the host model.
    assertEquals("stop", asked)

    host { TestsRunContentModel.create(lifetime, protocol).tests.putAll(mapOf("a" to TestResultModel(8, "a", true), "b" to TestResultModel(9, "b", false))) }
    // For a JUnit process with id 8, only the result whose first field is 8 is expected in the
    // test view.
    assertEquals(mapOf("a" to true), (execute(process(8, tests = "JUnit")).executionConsole as SMTRunnerConsoleView).results)

    // This builds a configuration around the given editor model and returns its settings editor.
    fun editor(model: SettingsEditorModelBase) = ThinClientRunConfiguration(lifetime, project, config.factory, CodeWithMeRunConfigurationModel("E", null, null, "f", model)).configurationEditor
    assertTrue(config.configurationEditor is ThinClientSettingsEditor<*>)
    // A group model becomes a SettingsEditorGroup whose tabs keep the model's names and order.
    assertEquals(listOf("A", "B"), (editor(SettingsEditorGroupModel(listOf("A", "B").map { NamedSettingsEditorModel(it, label) })) as SettingsEditorGroup).editors.map { it.first })
    // An editor model of an unknown kind must throw IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { editor(object : SettingsEditorModelBase() {}) }
  }

  @Test fun runContent() {
    addApp()
    val runs = BackendRunContentModel.create(lifetime, protocol).runProcesses
    val seen = mutableListOf<ExecutionEnvironment>()
    // A recording runner "rec" whose canRun is always false; processes that name it must still
    // reach it.
    ProgramRunner.EP.point.registerExtension(object : ProgramRunner<Any> {
      override val runnerId = "rec"
      override fun canRun(executorId: String, profile: RunConfiguration) = false
      override fun execute(environment: ExecutionEnvironment) { seen += environment }
    }, project)
    // Process 1 matches "App". Process 2 names no known configuration, which gives an "Unknown"
    // profile with the Run executor. Process 3 uses the debug runner and must not reach "rec".
    host { runs[1] = process(1); runs[2] = process(2, "Gone", "Nope"); runs[3] = process(3, executor = "Debug", runner = "ThinClientDebugRunner") }
    assertEquals(listOf("App Run 1", "Unknown Run 2"), seen.map { "${it.runProfile.name} ${it.executor.id} ${it.executionId}" })
    // The process model is passed through as user data, and none of these processes starts a
    // client process.
    assertTrue(runs[1] === seen[0].getUserData(runProcessModelKey) && running.isEmpty())
    // Processes on "defaultRunRunner" become running client process handlers.
    host { runs[4] = process(4, runner = "defaultRunRunner"); runs[5] = process(5, runner = "defaultRunRunner") }
    val handlers = running
    // Process 4 reports exit code 3 before removal; process 5 is removed without one.
    host { runs[4]!!.exitCode.set(3); runs.remove(4); runs.remove(5) }
    // A process removed without an exit code ends with -1.
    assertEquals(listOf(3, -1), handlers.map { it.exitCode })

    var executed = ""
    // Adding process 202 under key 201 is expected to call the configuration's execute with
    // executor "Run".
    host { app.execute.set { executed = it.executorId }; runs[201] = process(202, runner = "defaultRunRunner") }
    assertEquals("Run", executed)
    val shop = process(101, runner = "defaultRunRunner")
    host {
      shop.terminateFromFrontend.advise(lifetime) { executed = "terminate" }
      runs[101] = shop
      // The second line of output is marked with the flag set to true.
      listOf("Tomcat started on 8080\n", "ERROR db timeout\n").forEachIndexed { i, s -> shop.consoleOutput[i] = ConsoleOutputModel(s, i > 0) }
    }
    val content = RunContentManager.getInstance(project).allDescriptors.last()
    // Destroying the newest run content must terminate the host process.
    content.processHandler.destroyProcess()
    assertEquals("terminate", executed)
    // The console keeps both lines and then adds a closing line with exit code -1.
    assertEquals("Tomcat started on 8080\nERROR db timeout\n\nProcess finished with exit code -1\n", content.executionConsole!!.text)
  }
}
