// Stand-in for the IDE platform's debugger utilities: only the members this project calls.
package com.intellij.xdebugger.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType

object XDebuggerUtilImpl {
  /**
   * The temporary and editor arguments are ignored, so this never makes a temporary breakpoint as
   * the platform can.
   */
  fun toggleAndReturnLineBreakpoint(project: Project, types: List<XLineBreakpointType<*>?>, position: XSourcePosition, temporary: Boolean,
                                    editor: Editor?, canRemove: Boolean): XLineBreakpoint<*>? {
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    val (file, line) = position.file to position.line
    val present = types.filterNotNull().flatMap { manager.findBreakpointsAtLine(it, file, line) }
    if (present.isNotEmpty()) return null.also { if (canRemove) present.forEach(manager::removeBreakpoint) }
    val type = types.firstNotNullOfOrNull { it } ?: return null
    return manager.addLineBreakpoint(XLineBreakpoint<Nothing?>(type, file.url, line, file))
  }
}
