// Stand-in for the remote-session breakpoint host base: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.jetbrains.ide.model.codeWithMe.CodeWithMeBreakpointModel
import com.jetbrains.ide.model.codeWithMe.CodeWithMeBreakpointsModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

// Both sides' line breakpoints share model.breakpoints: the far side's live here (at urlTransformer's URL) while they last.
abstract class CommonBreakpointHost(lifetime: Lifetime, protocol: IProtocol, val project: Project) {
  open val componentLifetime = lifetime
  val model = CodeWithMeBreakpointsModel.create(lifetime, protocol)
  private val keys = ConcurrentHashMap<XBreakpoint<*>, String>()
  private var incomingKey: String? = null

  abstract fun urlTransformer(oldUrl: String): String
  abstract fun beforeBreakpointAdd(breakpoint: XBreakpoint<*>)
  abstract fun doIgnoreBreakpoint(breakpoint: XBreakpoint<*>): Boolean

  init {
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    manager.addBreakpointListener(null, object : XBreakpointListener<XBreakpoint<*>> {
      override fun breakpointAdded(breakpoint: XBreakpoint<*>) {
        incomingKey?.let { keys[breakpoint] = it; return }
        if (!lifetime.isAlive || breakpoint !is XLineBreakpoint<*> || doIgnoreBreakpoint(breakpoint)) return
        beforeBreakpointAdd(breakpoint)
        val key = UUID.randomUUID().toString().also { keys[breakpoint] = it }
        model.breakpoints[key] = CodeWithMeBreakpointModel(breakpoint.type.id, breakpoint.fileUrl, breakpoint.line)
      }

      override fun breakpointRemoved(breakpoint: XBreakpoint<*>) {
        keys.remove(breakpoint)?.let { if (lifetime.isAlive) model.breakpoints.remove(it) }
      }
    })
    // Later: the subclass registers its breakpoint types first.
    application.invokeLater {
      model.breakpoints.view(lifetime) { entryLifetime, key, remote ->
        if (keys.containsValue(key)) return@view
        val type = XBreakpointType.EXTENSION_POINT_NAME.point.extensionList.firstOrNull { it.id == remote.typeId } as? XLineBreakpointType<*> ?: return@view
        incomingKey = key
        val local = try { manager.addLineBreakpoint(XLineBreakpoint<Nothing?>(type, urlTransformer(remote.url), remote.line)) } finally { incomingKey = null }
        entryLifetime.onTermination { if (keys.remove(local) != null) manager.removeBreakpoint(local) }
      }
    }
  }
}
