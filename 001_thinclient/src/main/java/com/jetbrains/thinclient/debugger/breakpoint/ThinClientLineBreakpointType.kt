/*
 * A line breakpoint type built from a protocol line type model; it keeps the model and reuses its
 * id and title. It never reports a line as placeable and creates no properties. The host's
 * getCanPutAtTypesAsync decides which of these types fit a line by asking the backend.
 */
package com.jetbrains.thinclient.debugger.breakpoint

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.jetbrains.ide.model.codeWithMe.LineBreakpointTypeModel

class ThinClientLineBreakpointType(val model: LineBreakpointTypeModel):
  XLineBreakpointType<ThinClientBreakpointProperties>(model.id, model.title) {
  override fun createBreakpointProperties(file: VirtualFile, line: Int): ThinClientBreakpointProperties? {
    return null
  }

  override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean {
    return false
  }
}
