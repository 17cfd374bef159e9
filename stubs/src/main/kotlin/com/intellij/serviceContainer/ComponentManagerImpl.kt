// Stand-in for the IDE platform's service container: only what this project uses.
package com.intellij.serviceContainer

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

@Retention(AnnotationRetention.RUNTIME)
annotation class NonInjectable

// plugin.xml services (keyed by serviceInterface, else implementation) and @Service classes: one each, made on first request.
abstract class ComponentManagerImpl(private val parent: ComponentManagerImpl?) : UserDataHolderBase(), ComponentManager {
  protected abstract val services: Map<String, ServiceDescriptor>
  protected abstract val listeners: List<Pair<String, String>>
  private val instances = ConcurrentHashMap<String, Any>()
  private val locks = ConcurrentHashMap<String, Any>()
  private val declaredListeners = ConcurrentHashMap<String, List<Any>>()
  override val extensionArea = ExtensionsArea(this)
  override val messageBus: MessageBus = MessageBus(parent?.messageBus) { topic ->
    declaredListeners.computeIfAbsent(topic.listenerClass.name) { name ->
      listeners.filter { it.second == name }.mapNotNull { runCatching { instantiateClass<Any>(it.first) }.onFailure(::log).getOrNull() }
    }
  }
  override val isDisposed get() = Disposer.isDisposed(this)

  @Suppress("UNCHECKED_CAST")
  override fun <T> getService(serviceClass: Class<T>): T {
    val key = serviceClass.name
    instances[key]?.let { return it as T }
    val light = serviceClass.getAnnotation(Service::class.java)
    if (parent != null && (key !in services && key in parent.services || light?.value?.toList() == listOf(Service.Level.APP)))
      return parent.getService(serviceClass)
    val impl = services[key]?.implementation ?: (if (light != null) key else return null as T)
    synchronized(locks.computeIfAbsent(key) { Any() }) {
      return (instances[key] ?: instantiateClass<Any>(impl).also {
        instances[key] = it
        if (it is Disposable) Disposer.register(this, it)
      }) as T
    }
  }

  /**
   * Always null here, while the platform returns the instance registered for that interface.
   */
  override fun <T> getComponent(interfaceClass: Class<T>): T? = null

  // `()` or `(this container)` constructor (not @NonInjectable), or a Kotlin object's INSTANCE.
  @Suppress("UNCHECKED_CAST")
  fun <T> instantiateClass(className: String): T {
    val cls = Class.forName(className, true, Plugins.classLoader)
    cls.declaredFields.firstOrNull { it.name == "INSTANCE" && Modifier.isStatic(it.modifiers) }?.let { it.isAccessible = true; return it.get(null) as T }
    val ctors = cls.declaredConstructors.filter { !it.isAnnotationPresent(NonInjectable::class.java) }
    val c = ctors.firstOrNull { it.parameterCount == 1 && it.parameterTypes[0].isInstance(this) } ?: ctors.first { it.parameterCount == 0 }
    c.isAccessible = true
    try { return (if (c.parameterCount == 1) c.newInstance(this) else c.newInstance()) as T } catch (e: InvocationTargetException) { throw e.cause ?: e }
  }

  fun preloadServices() = services.values.filter { it.preload }.forEach { getService(Class.forName(it.key, true, Plugins.classLoader)) }

  override fun dispose() = messageBus.dispose()

  protected fun log(e: Throwable) = Logger.getInstance(ComponentManagerImpl::class.java).error("cannot create", e)
}
