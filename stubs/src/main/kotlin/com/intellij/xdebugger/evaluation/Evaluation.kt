// Stand-in for the IDE platform's debugger evaluation: only the members this project calls.
package com.intellij.xdebugger.evaluation

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XValue

abstract class XDebuggerEvaluator {
  abstract fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?)

  interface XEvaluationCallback {
    fun evaluated(result: XValue)
    fun errorOccurred(errorMessage: String)
  }
}

enum class EvaluationMode { EXPRESSION, CODE_FRAGMENT }
