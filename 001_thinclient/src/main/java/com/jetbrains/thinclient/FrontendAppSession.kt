package com.jetbrains.thinclient

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import java.util.concurrent.CopyOnWriteArrayList

/** The application's client session: one project session per project open with the host. */
class FrontendAppSession {
  val projectSessions = CopyOnWriteArrayList<ClientProjectSession>()

  /** A session for [project], gone and disposed when [lifetime] ends. */
  fun addProjectSession(project: Project, lifetime: Lifetime): ClientProjectSession {
    val session = ClientProjectSession(project)
    projectSessions += session
    lifetime.onTermination {
      projectSessions -= session
      Disposer.dispose(session)
    }
    return session
  }
}

val frontendAppSession = FrontendAppSession()
