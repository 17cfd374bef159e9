/*
 * Opens an IDE debug session tab for each debugger session that the remote backend publishes. The
 * debugger model is built over the backend protocol when the component is created, and its
 * sessions map is watched for the component's lifetime. Each session entry has its own lifetime,
 * which is passed to the ThinClientDebugProcess and also stops the IDE session when it ends.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.ide.model.codeWithMe.CodeWithMeDebuggerModel
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.LifetimedProjectComponent

class ThinClientDebuggerHost(project : Project) : LifetimedProjectComponent(project) {
    companion object {
        /**
         * Throws IllegalStateException when the component is not registered, so callers never
         * receive null.
         */
        fun getInstance(project : Project) : ThinClientDebuggerHost =
            project.getComponent(ThinClientDebuggerHost::class.java)
                ?: throw IllegalStateException("Component ${ThinClientDebuggerHost::class.java} not found in container $project")
    }

    val debuggerModel = CodeWithMeDebuggerModel.create(componentLifetime, IdeBackend.getInstance(project).protocol)

    init {
        // The handler runs for every session already in the map and for every one added later.
        // Each call gets a lifetime that ends when that entry is removed.
        debuggerModel.sessions.view(componentLifetime) { lifetime, _, sessionModel ->
            val sessionManager = XDebuggerManager.getInstance(project)
            sessionManager.startSessionAndShowTab(
                sessionModel.sessionName, sessionModel.sessionIcon?.toIdeaIcon(project), null, false, object : XDebugProcessStarter() {
                    override fun start(session: XDebugSession): XDebugProcess {
                        // Stop the IDE session when the remote session goes away
                        lifetime.onTerminationIfAlive { session.stop() }
                        return ThinClientDebugProcess(session, lifetime, sessionModel)
                    }
                })
        }
    }
}
