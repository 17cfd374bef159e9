/*
 * Represents one remote thread's stack as an IDE execution stack. Frames are fetched on demand
 * through the remote computeFrames task, starting at the requested index. They are wrapped as
 * ThinClientStackFrame objects and handed to the container. getTopFrame returns null until a
 * request starting at index zero succeeds.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.jetbrains.ide.model.codeWithMe.CodeWithMeExecutionStackModel
import com.jetbrains.ide.model.codeWithMe.ComputeFramesArg
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime

class ThinClientExecutionStack(
    val lifetime: Lifetime,
    val project: Project,
    private val executionStackModel : CodeWithMeExecutionStackModel) : XExecutionStack(executionStackModel.displayName) {
    private var topFrame : XStackFrame? = null
    override fun getTopFrame(): XStackFrame? {
        return topFrame
    }

    override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
        executionStackModel.computeFrames.start(lifetime, ComputeFramesArg(firstFrameIndex)).result.advise(lifetime) {
            when (it) {
                is RdTaskResult.Success -> {
                    val frames = it.value.map { ThinClientStackFrame(lifetime, project, it) }
                    // The top frame is cached only from a request that begins at index zero.
                    if (firstFrameIndex == 0) topFrame = frames[0]
                    // Passing true marks this batch as the last, so each response delivers all
                    // remaining frames at once.
                    container.addStackFrames(frames, true)
                }
                is RdTaskResult.Fault -> container.errorOccurred(it.error.reasonMessage)
                is RdTaskResult.Cancelled -> container.errorOccurred("Task was cancelled")
            }
        }
    }
}
