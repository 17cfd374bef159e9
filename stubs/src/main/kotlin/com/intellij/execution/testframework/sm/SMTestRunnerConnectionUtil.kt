// Stand-in for the IDE platform's test runner console: only the members this project calls.
package com.intellij.execution.testframework.sm

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.impl.ConsoleViewContentType
import com.intellij.execution.impl.ConsoleViewImpl

object SMTestRunnerConnectionUtil {
  /**
   * This stub fills the console at once through feed, while the platform's console gets its
   * results from the process it is attached to.
   */
  fun createConsole(testFrameworkName: String, consoleProperties: SMTRunnerConsoleProperties) =
    SMTRunnerConsoleView(consoleProperties).also { consoleProperties.feed(it) }
}

abstract class SMTRunnerConsoleProperties(val configuration: RunConfiguration, testFrameworkName: String, executor: Executor) {
  abstract fun feed(console: SMTRunnerConsoleView)
}

class SMTRunnerConsoleView(val properties: SMTRunnerConsoleProperties) : ConsoleViewImpl(properties.configuration.project, true) {
  val results = LinkedHashMap<String, Boolean>()

  fun testFinished(name: String, passed: Boolean) {
    results[name] = passed
    print("${if (passed) "passed" else "FAILED"}: $name\n", if (passed) ConsoleViewContentType.NORMAL_OUTPUT else ConsoleViewContentType.ERROR_OUTPUT)
  }
}
