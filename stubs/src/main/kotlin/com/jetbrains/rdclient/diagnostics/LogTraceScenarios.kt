// Stand-in for the client's log trace scenarios: only the members this project calls.
package com.jetbrains.rdclient.diagnostics

open class LogTraceScenario(vararg categories: String) {
  val categories = categories.toMutableList()
  fun extend(vararg categories: String) = this.categories.addAll(categories)
}

object RdLogTraceScenarios {
  object Documents : LogTraceScenario("#com.jetbrains.rdclient.document")
  object Editors : LogTraceScenario("#com.jetbrains.rdclient.editors")
  object Completion : LogTraceScenario("#com.jetbrains.rdclient.completion")
  object Protocol : LogTraceScenario("#com.jetbrains.rd.framework")
}
