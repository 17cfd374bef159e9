// Stand-in for the IDE platform's project implementation: only what this project uses.
package com.intellij.openapi.project.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.serviceContainer.ComponentManagerImpl
import com.intellij.serviceContainer.Plugins
import java.util.concurrent.ConcurrentHashMap

class ProjectImpl(override val name: String, override val basePath: String?) : ComponentManagerImpl(ApplicationImpl.instance), Project {
  override val services get() = Plugins.projectServices
  override val listeners get() = Plugins.projectListeners
  private val components = ConcurrentHashMap<String, Any>()
  @Volatile private var started = false

  init { Disposer.register(ApplicationImpl.instance, this) }

  // plugin.xml project components in file order; one asked for by another during this is made at once.
  fun createComponents() {
    started = true
    Plugins.projectComponents.forEach(::component)
  }

  @Synchronized private fun component(d: Pair<String, String>): Any? = components[d.first] ?: try {
    instantiateClass<Any>(d.second).also { components[d.first] = it; if (it is Disposable) Disposer.register(this, it) }
  } catch (e: Throwable) { log(e); null }

  @Suppress("UNCHECKED_CAST")
  override fun <T> getComponent(interfaceClass: Class<T>): T? = (components[interfaceClass.name]
    ?: Plugins.projectComponents.firstOrNull { started && it.first == interfaceClass.name }?.let(::component)
    ?: components.values.firstOrNull { interfaceClass.isInstance(it) }) as T?

  override fun toString() = "Project($name)"
}
