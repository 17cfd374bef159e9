// Stand-in for the IDE platform's debugger frames and values: only the members this project calls.
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import javax.swing.Icon

abstract class XSuspendContext {
  abstract fun getActiveExecutionStack(): XExecutionStack?
}

abstract class XExecutionStack(val displayName: String) {
  abstract fun getTopFrame(): XStackFrame?
  abstract fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer)

  interface XStackFrameContainer {
    fun addStackFrames(stackFrames: List<XStackFrame>, last: Boolean)
    fun errorOccurred(errorMessage: String)
  }
}

abstract class XStackFrame {
  /**
   * This is abstract here, while the platform's XStackFrame is open and returns null unless
   * overridden.
   */
  abstract fun getEvaluator(): XDebuggerEvaluator?
}

abstract class XValue {
  abstract fun computePresentation(node: XValueNode, place: XValuePlace)
}

abstract class XNamedValue(val name: String) : XValue()

interface XValueNode {
  fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean)
}

enum class XValuePlace { TREE }
