// Stand-in for the IDE platform's execution API: only the members this project calls.
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.ResourceBundle
import java.util.concurrent.CopyOnWriteArrayList

internal fun <T : Any> Project.perProject(key: Key<T>, create: () -> T): T =
  synchronized(this) { getUserData(key) ?: create().also { putUserData(key, it) } }

open class Executor(val id: String)

object ExecutorRegistry {
  val EP = ExtensionPointName<Executor>("com.intellij.executor")
  fun getInstance() = this
  fun getExecutorById(executorId: String) = (EP.extensionList + DefaultRunExecutor).firstOrNull { it.id == executorId }
}

/**
 * IntelliJ declares ExecutionResult as an interface; in this stub it is a class holding the
 * console and the process handler.
 */
open class ExecutionResult(val executionConsole: ConsoleViewImpl?, val processHandler: ProcessHandler)

class DefaultExecutionResult(console: ConsoleViewImpl?, handler: ProcessHandler) : ExecutionResult(console, handler)

interface RunnerAndConfigurationSettings {
  val uniqueID: String
  val configuration: RunConfiguration
  var folderName: String?
}

class ExecutionManager private constructor() {
  private val processes = CopyOnWriteArrayList<ProcessHandler>()
  val runningProcesses get() = processes.toTypedArray()

  fun startRunProfile(environment: ExecutionEnvironment): ExecutionResult? {
    val state = environment.runProfile.getState(environment.executor, environment) ?: return null
    return state.execute(environment.executor, environment.runner)?.also { result ->
      RunContentManager.getInstance(environment.project).allDescriptors +=
        RunContentDescriptor(result.executionConsole, result.processHandler, environment.runProfile.getName())
      processes.add(result.processHandler)
      result.processHandler.addProcessListener { handler, _ -> processes.remove(handler) }
    }
  }

  companion object {
    private val key = Key.create<ExecutionManager>("ExecutionManager")
    fun getInstance(project: Project) = project.perProject(key) { ExecutionManager() }
  }
}

class RunContentDescriptor(val executionConsole: ConsoleViewImpl?, val processHandler: ProcessHandler, val displayName: String)

/** The Run tool window's content: each started run's console and process handler, kept after the run ends. */
class RunContentManager private constructor() {
  /**
   * IntelliJ exposes the descriptors as a read-only list, whereas this stub exposes a mutable list
   * that startRunProfile appends to.
   */
  val allDescriptors = CopyOnWriteArrayList<RunContentDescriptor>()

  companion object {
    private val key = Key.create<RunContentManager>("RunContentManager")
    fun getInstance(project: Project) = project.perProject(key) { RunContentManager() }
  }
}

object ExecutionBundle {
  fun message(key: String): String = ResourceBundle.getBundle("messages.ExecutionBundle").getString(key)
}
