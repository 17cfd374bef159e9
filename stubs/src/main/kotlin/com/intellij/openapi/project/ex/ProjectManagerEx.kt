// Stand-in for the IDE platform's project manager: only the members this project calls.
package com.intellij.openapi.project.ex

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.VetoableProjectManagerListener
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

open class ProjectManagerEx : ProjectManager() {
  private val projects = CopyOnWriteArrayList<Project>()
  private val vetoers = CopyOnWriteArrayList<Pair<Project, VetoableProjectManagerListener>>()

  override val openProjects: Array<Project> get() = projects.toTypedArray()

  override fun addProjectManagerListener(project: Project, listener: VetoableProjectManagerListener) {
    val entry = project to listener
    vetoers.add(entry)
    Disposer.register(project) { vetoers.remove(entry) }
  }

  // beforeOpen runs before the project's components and preloaded services are made; postStartupActivity extensions run last.
  fun openProject(name: String, basePath: String? = null, beforeOpen: (Project) -> Unit = {}): Project {
    val project = ProjectImpl(name, basePath)
    beforeOpen(project)
    project.createComponents()
    project.preloadServices()
    projects.add(project)
    // Startup activities run here on the caller's thread before openProject returns, unlike the
    // platform, which runs them after the project has opened.
    for (a in ExtensionPointName<StartupActivity>("com.intellij.postStartupActivity").extensionList) {
      try { a.runActivity(project) } catch (e: Exception) { Logger.getInstance(ProjectManagerEx::class.java).error("startup activity failed", e) }
    }
    return project
  }

  // False (project stays open) when a vetoable listener's canClose says no.
  fun closeAndDispose(project: Project): Boolean {
    if (project !in projects || vetoers.any { it.first === project && !it.second.canClose(project) }) return false
    projects.remove(project)
    Disposer.dispose(project)
    return true
  }

  /**
   * checkCanClose is ignored, so vetoers are always asked. all stops at the first project that
   * stays open, and later projects are left open too.
   */
  fun closeAndDisposeAllProjects(checkCanClose: Boolean) = projects.all { closeAndDispose(it) }

  companion object {
    private val instance by lazy { ProjectManagerEx() }
    @JvmStatic fun getInstanceEx() = instance
  }
}
