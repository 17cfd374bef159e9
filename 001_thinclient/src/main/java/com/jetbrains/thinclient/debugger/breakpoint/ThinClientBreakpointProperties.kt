/*
 * Properties without fields: getState returns the object itself, and loadState does nothing.
 */
package com.jetbrains.thinclient.debugger.breakpoint

import com.intellij.xdebugger.breakpoints.XBreakpointProperties

class ThinClientBreakpointProperties : XBreakpointProperties<ThinClientBreakpointProperties>() {
  override fun getState() = this
  override fun loadState(state: ThinClientBreakpointProperties) {}
}
