// Stand-in for the IDE platform's extension points: only the members this project calls.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import com.intellij.openapi.util.Disposer
import com.intellij.serviceContainer.ComponentManagerImpl
import com.intellij.serviceContainer.Plugins
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

open class ExtensionPointName<T : Any>(val name: String) {
  val point: ExtensionPoint<T> get() = Extensions.getRootArea().getExtensionPoint(name)
  val extensionList get() = point.extensionList
  val extensions get() = point.extensionList
  fun <V : T> findExtension(cls: Class<V>) = extensionList.firstNotNullOfOrNull { if (cls.isInstance(it)) cls.cast(it) else null }
  // The point in [area]'s own extension area: instances made with that project.
  fun getExtensions(area: ComponentManager?) = (area?.extensionArea ?: Extensions.getRootArea()).getExtensionPoint<T>(name).extensionList
}

object Extensions {
  @JvmStatic fun getRootArea() = ApplicationManager.getApplication().extensionArea
}

class ExtensionsArea(val owner: ComponentManagerImpl) {
  private val points = ConcurrentHashMap<String, ExtensionPoint<*>>()
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getExtensionPoint(name: String) = points.computeIfAbsent(name) { ExtensionPoint<T>(it, this) } as ExtensionPoint<T>
  fun <T : Any> getExtensionPoint(ep: ExtensionPointName<T>) = getExtensionPoint<T>(ep.name)
}

class ExtensionPoint<T : Any>(val name: String, val area: ExtensionsArea) {
  /**
   * Only "first" and "last" in the order attribute count, matched as substrings. "before" and
   * "after" another extension's id are ignored here, unlike the platform, which sorts by them.
   */
  private val adapters = CopyOnWriteArrayList(Plugins.extensions.filter { it.epName == name }
    .sortedBy { val o = it.attributes["order"].orEmpty(); if ("first" in o) 0 else if ("last" in o) 2 else 1 }
    .map { ExtensionComponentAdapter(it, null, this) })

  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = adapters.mapNotNull { it.getInstance() as T? }

  fun registerExtension(extension: T, parentDisposable: Disposable) {
    val a = ExtensionComponentAdapter(null, extension, this)
    adapters.add(a)
    Disposer.register(parentDisposable) { adapters.remove(a) }
  }

  // [filter] (class name, adapter) true keeps the extension.
  fun unregisterExtensions(filter: (String, ExtensionComponentAdapter) -> Boolean, stopAfterFirstMatch: Boolean) {
    for (a in adapters) if (!filter(a.assignableToClassName, a)) {
      adapters.remove(a)
      if (stopAfterFirstMatch) break
    }
  }

  fun unregisterExtension(extensionClass: Class<out T>) { adapters.removeIf { it.assignableToClassName == extensionClass.name } }
}
