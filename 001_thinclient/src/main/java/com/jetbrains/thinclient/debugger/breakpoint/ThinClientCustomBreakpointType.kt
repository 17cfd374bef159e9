/*
 * Wraps a non-line breakpoint type from the protocol model as a local breakpoint type, reusing the
 * model's id and title. The class is open, so subclasses can override its behaviour.
 */
package com.jetbrains.thinclient.debugger.breakpoint

import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.jetbrains.ide.model.codeWithMe.BreakpointTypeModelBase

open class ThinClientCustomBreakpointType(model: BreakpointTypeModelBase) :
  XBreakpointType<XBreakpoint<ThinClientBreakpointProperties>, ThinClientBreakpointProperties>(model.id, model.title) {
  override fun getDisplayText(breakpoint: XBreakpoint<ThinClientBreakpointProperties>?): String {
    return "TODO getDisplayText"
  }
}
