// Stand-in for the IDE platform's run executor: only the members this project calls.
package com.intellij.execution.executors

import com.intellij.execution.Executor

object DefaultRunExecutor : Executor("Run") {
  const val EXECUTOR_ID = "Run"
  fun getRunExecutorInstance(): Executor = this
}
