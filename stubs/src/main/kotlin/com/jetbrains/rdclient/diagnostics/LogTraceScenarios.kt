// Stand-in for the client's log trace scenarios: only the members this project calls.
package com.jetbrains.rdclient.diagnostics

open class LogTraceScenario(vararg categories: String) {
  val categories = categories.toMutableList()
  fun extend(vararg categories: String) = this.categories.addAll(categories)
}

object RdLogTraceScenarios {
  object Documents : LogTraceScenario()
  object Editors : LogTraceScenario()
  object Completion : LogTraceScenario()
  object Protocol : LogTraceScenario()
}
