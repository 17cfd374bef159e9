// Stand-in for the IDE platform's process handler: only the members this project calls.
package com.intellij.execution.process

import java.io.OutputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The platform's ProcessListener takes a ProcessEvent and has further callbacks; this stub has
 * only processTerminated with the handler and exit code.
 */
fun interface ProcessListener {
  fun processTerminated(handler: ProcessHandler, exitCode: Int?)
}

abstract class ProcessHandler {
  private val listeners = CopyOnWriteArrayList<ProcessListener>()
  var isProcessTerminated = false
  var exitCode: Int? = null

  fun addProcessListener(listener: ProcessListener) { listeners.add(listener) }
  /**
   * This stub only calls destroyProcessImpl, while the platform first tells listeners that the
   * process will terminate.
   */
  fun destroyProcess() = destroyProcessImpl()
  fun detachProcess() = detachProcessImpl()

  protected abstract fun destroyProcessImpl()
  protected abstract fun detachProcessImpl()
  abstract fun detachIsDefault(): Boolean
  abstract fun getProcessInput(): OutputStream?

  protected fun notifyProcessTerminated(exitCode: Int) = end(exitCode)
  protected fun notifyProcessDetached() = end(null)

  private fun end(code: Int?) {
    synchronized(this) { if (isProcessTerminated) return; isProcessTerminated = true; exitCode = code }
    listeners.forEach { it.processTerminated(this, code) }
  }
}
