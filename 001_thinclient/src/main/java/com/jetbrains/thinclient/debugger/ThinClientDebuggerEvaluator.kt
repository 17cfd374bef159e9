/*
 * Evaluates a debugger expression by sending its text to the remote frame model's
 * evaluateExpression task and reporting the outcome to the IDE callback. A successful result is
 * wrapped as a ThinClientNamedValue; a fault or a cancellation becomes an error message.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.jetbrains.ide.model.codeWithMe.CodeWithMeEvaluateArg
import com.jetbrains.ide.model.codeWithMe.CodeWithMeStackFrameModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime

class ThinClientDebuggerEvaluator(val lifetime: Lifetime, val project: Project, val frameModel: CodeWithMeStackFrameModel) : XDebuggerEvaluator() {
    override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
        // Only the expression text is sent, and the source position is ignored. Both the task and
        // the subscription to its result are scoped to the evaluator's lifetime.
        frameModel.evaluateExpression.start(lifetime, CodeWithMeEvaluateArg(expression)).result.advise(lifetime) { res ->
            when (res) {
                is RdTaskResult.Success -> callback.evaluated(ThinClientNamedValue(lifetime, project, res.value))
                is RdTaskResult.Fault -> callback.errorOccurred(res.error.reasonMessage)
                is RdTaskResult.Cancelled -> callback.errorOccurred("Evaluation was cancelled")
            }
        }
    }
}
