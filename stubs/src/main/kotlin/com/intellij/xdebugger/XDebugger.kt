// Stand-in for the IDE platform's debugger sessions: only the members this project calls.
package com.intellij.xdebugger

import com.intellij.execution.perProject
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.XSuspendContext
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

interface XSourcePosition {
  val file: VirtualFile
  val line: Int
}

class XDebuggerManager private constructor(private val project: Project) {
  val breakpointManager = XBreakpointManager()
  val debugSessions = CopyOnWriteArrayList<XDebugSession>()

  /**
   * The icon, contentToReuse and showToolWindowOnSuspendOnly are ignored and no tab is shown,
   * unlike the platform, which opens the debugger tab.
   */
  fun startSessionAndShowTab(sessionName: String, icon: Icon?, contentToReuse: Any?, showToolWindowOnSuspendOnly: Boolean,
                             starter: XDebugProcessStarter) = XDebugSession(project, sessionName) { debugSessions.remove(it) }.also {
    debugSessions.add(it)
    it.debugProcess = starter.start(it)
  }

  companion object {
    private val key = Key.create<XDebuggerManager>("XDebuggerManager")
    fun getInstance(project: Project) = project.perProject(key) { XDebuggerManager(project) }
  }
}

class XDebugSession internal constructor(val project: Project, val sessionName: String, private val onStop: (XDebugSession) -> Unit) {
  lateinit var debugProcess: XDebugProcess
  var suspendContext: XSuspendContext? = null
  var isStopped = false

  fun positionReached(context: XSuspendContext) { suspendContext = context }
  fun sessionResumed() { suspendContext = null }

  /**
   * This only marks the session stopped and drops it from the manager's list; the debug process is
   * not told, unlike the platform, where stopping a session stops its process.
   */
  fun stop() {
    synchronized(this) { if (isStopped) return; isStopped = true }
    onStop(this)
  }
}

abstract class XDebugProcess(val session: XDebugSession) {
  abstract fun getEditorsProvider(): XDebuggerEditorsProvider
}

abstract class XDebugProcessStarter {
  abstract fun start(session: XDebugSession): XDebugProcess
}

object XDebuggerUtil {
  fun getInstance() = this
  fun removeBreakpoint(project: Project, breakpoint: XBreakpoint<*>) = XDebuggerManager.getInstance(project).breakpointManager.removeBreakpoint(breakpoint)
  fun createPosition(file: VirtualFile?, line: Int): XSourcePosition? = file?.let { Position(it, line) }

  private data class Position(override val file: VirtualFile, override val line: Int) : XSourcePosition
}
