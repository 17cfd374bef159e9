/*
 * Mirrors a debug session that runs on the backend into the local debugger UI. The process follows
 * the session model's active stack. A null stack resumes the session, and any other stack suspends
 * it at a context whose only stack wraps that model. Stack frames evaluate through an evaluator
 * built from the frame model. Named values show the model's type and value as text, with no icon
 * and no children. toModel turns a local source position into the model's path-and-line form.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.jetbrains.ide.model.codeWithMe.CodeWithMeDebugSessionModel
import com.jetbrains.ide.model.codeWithMe.CodeWithMeSourcePositionModel
import com.jetbrains.ide.model.codeWithMe.CodeWithMeStackFrameModel
import com.jetbrains.ide.model.codeWithMe.CodeWithMeValueModel
import com.jetbrains.rd.util.lifetime.Lifetime

/** The session is suspended at the backend's active stack while there is one. */
class ThinClientDebugProcess(session: XDebugSession, lifetime: Lifetime, sessionModel: CodeWithMeDebugSessionModel) : XDebugProcess(session) {
    init {
        // Each new stack value builds a fresh suspend context and execution stack, so nothing from
        // an earlier stop is reused.
        sessionModel.activeStack.advise(lifetime) { stackModel ->
            if (stackModel == null) session.sessionResumed()
            else session.positionReached(object : XSuspendContext() {
                val stack = ThinClientExecutionStack(lifetime, session.project, stackModel)
                override fun getActiveExecutionStack() = stack
            })
        }
    }

    override fun getEditorsProvider() = ThinClientEditorsProvider()
}

class ThinClientStackFrame(private val lifetime: Lifetime, private val project: Project, private val frameModel: CodeWithMeStackFrameModel) : XStackFrame() {
    override fun getEvaluator() = ThinClientDebuggerEvaluator(lifetime, project, frameModel)
}

class ThinClientNamedValue(lifetime: Lifetime, project: Project, private val valueModel: CodeWithMeValueModel) : XNamedValue(valueModel.name) {
    override fun computePresentation(node: XValueNode, place: XValuePlace) = node.setPresentation(null, valueModel.type, valueModel.value, false)
}

fun XSourcePosition.toModel() = CodeWithMeSourcePositionModel(file.path, line)
