package com.jetbrains.thinclient.debugger.breakpoint

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XLineBreakpointType

/** Fits any line of the project; ThinClientBreakpointHost swaps it for a type the host allows there. */
class TemporaryLineBreakpointType(private val project: Project) :
  XLineBreakpointType<ThinClientBreakpointProperties>("thinClientTemporaryLine", "Line") {
  override fun createBreakpointProperties(file: VirtualFile, line: Int): ThinClientBreakpointProperties? = null
  override fun canPutAt(file: VirtualFile, line: Int, project: Project) = project == this.project
}
