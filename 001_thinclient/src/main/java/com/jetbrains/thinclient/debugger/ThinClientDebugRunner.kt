package com.jetbrains.thinclient.debugger

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ProgramRunner
import com.jetbrains.thinclient.execution.configurations.ThinClientRunConfiguration

/** Debugs backend configurations: the backend starts them, and its session comes through ThinClientDebuggerHost. */
class ThinClientDebugRunner : ProgramRunner<Any> {
    override val runnerId = "ThinClientDebugRunner"
    override fun canRun(executorId: String, profile: RunConfiguration) = executorId == "Debug" && profile is ThinClientRunConfiguration
}
