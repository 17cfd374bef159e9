/*
 * Supplies a test console with the backend's test results for a single execution.
 */
package com.jetbrains.thinclient.tests

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.testframework.sm.SMTRunnerConsoleProperties
import com.intellij.execution.testframework.sm.SMTRunnerConsoleView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.TestsRunContentModel

/** Feeds the test console the backend's results of one execution's tests while the lifetime lasts. */
class ThinClientTestConsoleProperties(configuration: RunConfiguration, executor: Executor, private val executionId: Long,
                                      testFramework: String, private val model: TestsRunContentModel, private val lifetime: Lifetime)
  : SMTRunnerConsoleProperties(configuration, testFramework, executor) {
  /**
   * Views the shared tests map, so entries present now and entries added later both reach the
   * console. Other executions are skipped: a test with executionId 7 is ignored by a console made
   * for 3.
   */
  override fun feed(console: SMTRunnerConsoleView) = model.tests.view(lifetime) { _, _, test ->
    if (test.executionId == executionId) console.testFinished(test.name, test.passed)
  }
}
