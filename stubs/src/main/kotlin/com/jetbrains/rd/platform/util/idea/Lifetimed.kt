// Stand-in for the rd platform's lifetimed services: only the members this project calls.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.intellij.openapi.rd.util.lifetime as disposableLifetime

open class LifetimedService : Disposable {
  val serviceLifetime: Lifetime get() = disposableLifetime
  override fun dispose() {}
}

open class LifetimedProjectService(project: Project) : Disposable {
  private val definition = project.lifetime.createNested()
  val projectServiceLifetime: Lifetime get() = definition
  override fun dispose() = definition.terminate()
}
