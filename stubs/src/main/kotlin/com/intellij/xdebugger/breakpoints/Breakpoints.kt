// Stand-in for the IDE platform's debugger breakpoints: only the members this project calls.
package com.intellij.xdebugger.breakpoints

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.xdebugger.XDebuggerUtil
import java.util.concurrent.CopyOnWriteArrayList

abstract class XBreakpointProperties<T> {
  abstract fun getState(): T?
  abstract fun loadState(state: T)
}

interface XBreakpoint<P : XBreakpointProperties<*>?> {
  val type: XBreakpointType<*, *>
}

interface XBreakpointListener<B : XBreakpoint<*>> {
  fun breakpointAdded(breakpoint: B) {}
  fun breakpointRemoved(breakpoint: B) {}
}

abstract class XBreakpointType<B : XBreakpoint<P>, P : XBreakpointProperties<*>?>(val id: String, val title: String) {
  /**
   * This falls back to the title here, while in the platform this method is abstract, so each type
   * supplies its own text.
   */
  open fun getDisplayText(breakpoint: B?): String? = title

  companion object {
    val EXTENSION_POINT_NAME = ExtensionPointName<XBreakpointType<*, *>>("com.intellij.xdebugger.breakpointType")
  }
}

abstract class XLineBreakpointType<P : XBreakpointProperties<*>?>(id: String, title: String) : XBreakpointType<XLineBreakpoint<P>, P>(id, title) {
  abstract fun createBreakpointProperties(file: VirtualFile, line: Int): P?
  open fun canPutAt(file: VirtualFile, line: Int, project: Project) = false
}

class XLineBreakpoint<P : XBreakpointProperties<*>?>(override val type: XLineBreakpointType<*>, val fileUrl: String, val line: Int,
                                                     private val file: VirtualFile? = null) : XBreakpoint<P> {
  val sourcePosition get() = XDebuggerUtil.getInstance().createPosition(file ?: VirtualFileManager.getInstance().findFileByUrl(fileUrl), line)
}

class XBreakpointManager internal constructor() {
  private val listeners = CopyOnWriteArrayList<Pair<XBreakpointType<*, *>?, XBreakpointListener<*>>>()
  val allBreakpoints = CopyOnWriteArrayList<XBreakpoint<*>>()

  fun addBreakpointListener(type: XBreakpointType<*, *>?, listener: XBreakpointListener<*>) { listeners.add(type to listener) }

  fun <P : XBreakpointProperties<*>?> addLineBreakpoint(breakpoint: XLineBreakpoint<P>) = breakpoint.also { allBreakpoints.add(it); tell(it, true) }

  fun findBreakpointsAtLine(type: XLineBreakpointType<*>, file: VirtualFile, line: Int) =
    allBreakpoints.filterIsInstance<XLineBreakpoint<*>>().filter { it.type == type && it.fileUrl == file.url && it.line == line }

  fun removeBreakpoint(breakpoint: XBreakpoint<*>) { if (allBreakpoints.remove(breakpoint)) tell(breakpoint, false) }

  @Suppress("UNCHECKED_CAST")
  private fun tell(breakpoint: XBreakpoint<*>, added: Boolean) = listeners.filter { it.first == null || it.first == breakpoint.type }.forEach {
    val listener = it.second as XBreakpointListener<XBreakpoint<*>>
    if (added) listener.breakpointAdded(breakpoint) else listener.breakpointRemoved(breakpoint)
  }
}
