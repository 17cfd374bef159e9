// Stand-in for the IDE platform's openapi.util (Disposer, Key, user data, Ref, build number): only the members this project calls.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap

// Disposing a parent disposes its children first, last registered first; registering under a disposed parent disposes the child.
object Disposer {
  private val kids = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val parents = IdentityHashMap<Disposable, Disposable>()
  private val disposed = Collections.newSetFromMap(WeakHashMap<Disposable, Boolean>())

  @JvmStatic fun register(parent: Disposable, child: Disposable) {
    val late = synchronized(this) {
      if (parent in disposed) true else {
        parents.put(child, parent)?.let { kids[it]?.remove(child) }
        kids.getOrPut(parent) { mutableListOf() }.add(child)
        false
      }
    }
    if (late) dispose(child)
  }

  @JvmStatic fun isDisposed(d: Disposable) = synchronized(this) { d in disposed }

  @JvmStatic @JvmOverloads fun newDisposable(debugName: String = "newDisposable"): Disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = debugName
  }

  @JvmStatic fun newDisposable(parent: Disposable, debugName: String) = newDisposable(debugName).also { register(parent, it) }

  @JvmStatic fun dispose(d: Disposable) {
    val children = synchronized(this) {
      if (!disposed.add(d)) return
      parents.remove(d)?.let { kids[it]?.remove(d) }
      kids.remove(d).orEmpty()
    }
    for (c in children.asReversed()) dispose(c)
    try { d.dispose() } catch (e: Throwable) { Logger.getInstance(Disposer::class.java).error("dispose failed: $d", e) }
  }
}

class Key<T>(private val name: String) {
  override fun toString() = name
  companion object {
    @JvmStatic fun <T> create(name: String) = Key<T>(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  private val data = HashMap<Key<*>, Any?>()
  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = synchronized(data) { data[key] as T? }
  override fun <T> putUserData(key: Key<T>, value: T?) { synchronized(data) { if (value == null) data.remove(key) else data[key] = value } }
  fun <T : Any> putUserDataIfAbsent(key: Key<T>, value: T): T = synchronized(data) { getUserData(key) ?: value.also { data[key] = it } }
}

class Ref<T>(private var value: T? = null) {
  fun get(): T? = value
  fun set(v: T?) { value = v }
}

class NlsContexts {
  annotation class NotificationContent
}

class BuildNumber(private val productCode: String, private val components: List<Int>) : Comparable<BuildNumber> {
  fun asString() = (if (productCode.isEmpty()) "" else "$productCode-") + components.joinToString(".")
  override fun toString() = asString()
  override fun compareTo(other: BuildNumber): Int = (0 until maxOf(components.size, other.components.size))
    .map { components.getOrElse(it) { 0 }.compareTo(other.components.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
  override fun equals(other: Any?) = other is BuildNumber && compareTo(other) == 0
  override fun hashCode() = components.dropLastWhile { it == 0 }.hashCode()

  companion object {
    // A component that is not an integer, such as SNAPSHOT, makes this return null, while the
    // platform reads SNAPSHOT as the highest value.
    @JvmStatic fun fromString(s: String): BuildNumber? =
      BuildNumber(s.substringBefore('-', ""), s.substringAfter('-').split('.').map { it.toIntOrNull() ?: return null })
  }
}
