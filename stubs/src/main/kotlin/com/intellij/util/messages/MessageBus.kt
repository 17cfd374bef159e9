// Stand-in for the IDE platform's message bus: only the members this project calls.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L>(private val displayName: String, val listenerClass: Class<L>) {
  override fun toString() = displayName
}

// Publishing reaches the plugin.xml listeners of the topic ([declared]), the subscribers, then the child buses (open projects).
open class MessageBus(private val parent: MessageBus?, private val declared: (Topic<*>) -> List<Any>) {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
  private val children = CopyOnWriteArrayList<MessageBus>()
  init { parent?.children?.add(this) }

  fun connect(parentDisposable: Disposable) = MessageBusConnection(subscribers).also { Disposer.register(parentDisposable, it) }
  fun connect() = MessageBusConnection(subscribers)
  /**
   * This only detaches the bus from its parent and leaves its subscriptions in place; the
   * platform's dispose also disposes the bus's connections and child buses.
   */
  fun dispose() { parent?.children?.remove(this) }

  private fun handlers(topic: Topic<*>): List<Any> =
    declared(topic) + subscribers.filter { it.first == topic }.map { it.second } + children.flatMap { it.handlers(topic) }

  @Suppress("UNCHECKED_CAST")
  fun <L> syncPublisher(topic: Topic<L>): L = Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, m, args ->
    if (m.declaringClass == Any::class.java) return@newProxyInstance if (m.name == "toString") "publisher($topic)" else m.invoke(this, *args.orEmpty())
    for (h in handlers(topic)) {
      try { m.invoke(h, *args.orEmpty()) }
      catch (e: InvocationTargetException) { Logger.getInstance(MessageBus::class.java).error("$topic handler failed", e.cause) }
    }
    if (m.returnType == java.lang.Boolean.TYPE) false else null
  } as L
}

class MessageBusConnection internal constructor(private val subscribers: MutableList<Pair<Topic<*>, Any>>) : Disposable {
  private val mine = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    mine.add(topic to handler)
    subscribers.add(topic to handler)
  }
  fun disconnect() = Disposer.dispose(this)
  override fun dispose() { subscribers.removeAll(mine) }
}
