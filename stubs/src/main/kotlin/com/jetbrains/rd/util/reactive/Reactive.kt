// Stand-in for the rd framework's reactive entities: only the members this project calls.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.onTermination
import java.util.concurrent.CopyOnWriteArrayList

interface IScheduler {
  fun queue(action: () -> Unit)
  val isActive: Boolean
}

/** Tells whether the change being made now comes from the far side of the protocol (see IProtocol.fromHost). */
object ChangeOrigin {
  private val remote = ThreadLocal.withInitial { false }

  val isRemote: Boolean get() = remote.get()

  fun <T> run(isRemote: Boolean, block: () -> T): T {
    val old = remote.get()
    remote.set(isRemote)
    try { return block() } finally { remote.set(old) }
  }
}

interface ISource<out T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

/** Each handler runs as the side that advised it, whichever side fires: what it does in turn is that side's own change. */
open class Signal<T> : ISignal<T> {
  private val handlers = CopyOnWriteArrayList<Pair<Boolean, (T) -> Unit>>()

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    val entry = ChangeOrigin.isRemote to handler
    handlers.add(entry)
    lifetime.onTermination { handlers.remove(entry) }
  }

  override fun fire(value: T) {
    for ((remote, handler) in handlers) ChangeOrigin.run(remote) { handler(value) }
  }
}

interface IPropertyView<out T> : ISource<T> {
  val value: T
  val change: ISource<T>
}

interface IProperty<T> : IPropertyView<T> {
  override var value: T
  fun set(value: T) { this.value = value }
}

/** Keeps a value; advising gives the current value first, then every change. Setting an equal value tells nobody. */
open class Property<T>(initial: T) : IProperty<T> {
  override val change = Signal<T>()

  /** Whether the last change came from the far side of the protocol. */
  var lastChangeIsRemote = false
    private set

  @Volatile
  private var current: T = initial

  // Setting and advising hold the property's lock, so a handler added on one thread misses no value set on another.
  override var value: T
    get() = current
    set(newValue) = synchronized(this) {
      if (current == newValue) return
      current = newValue
      lastChangeIsRemote = ChangeOrigin.isRemote
      change.fire(newValue)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = synchronized(this) {
    if (!lifetime.isAlive) return
    handler(current)
    change.advise(lifetime, handler)
  }
}

interface IOptPropertyView<out T : Any> : ISource<T> {
  val valueOrNull: T?
  val change: ISource<T>
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(value: T)
}

/** A property with no value until the first set. */
open class OptProperty<T : Any>() : IOptProperty<T> {
  constructor(initial: T) : this() { set(initial) }

  override val change = Signal<T>()

  @Volatile
  private var current: T? = null

  override val valueOrNull: T? get() = current

  override fun set(value: T) = synchronized(this) {
    if (current == value) return
    current = value
    change.fire(value)
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = synchronized(this) {
    if (!lifetime.isAlive) return
    valueOrNull?.let(handler)
    change.advise(lifetime, handler)
  }
}

val <T : Any> IOptPropertyView<T>.valueOrThrow: T get() = valueOrNull ?: throw IllegalStateException("Property has no value")

fun <T : Any> ISource<T?>.adviseNotNull(lifetime: Lifetime, handler: (T) -> Unit) = advise(lifetime) { if (it != null) handler(it) }

/** Calls the handler for each non-null value with a lifetime that ends when the value changes. */
fun <T : Any> IPropertyView<T?>.viewNotNull(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
  var current: LifetimeDefinition? = null
  advise(lifetime) { value ->
    current?.terminate()
    current = null
    if (value != null) handler(lifetime.createNested().also { current = it }, value)
  }
}

/** Calls the handler each time the value becomes true, with a lifetime that ends when it turns false. */
fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, handler: (Lifetime) -> Unit) {
  var current: LifetimeDefinition? = null
  advise(lifetime) { value ->
    if (value && current == null) handler(lifetime.createNested().also { current = it })
    else if (!value) { current?.terminate(); current = null }
  }
}

interface IViewableMap<K : Any, V : Any> : MutableMap<K, V> {
  sealed class Event<K, V>(val key: K) {
    class Add<K, V>(key: K, val newValue: V) : Event<K, V>(key)
    class Update<K, V>(key: K, val oldValue: V, val newValue: V) : Event<K, V>(key)
    class Remove<K, V>(key: K, val oldValue: V) : Event<K, V>(key)
  }

  /** Replays the current entries as Add, then tells every change. */
  fun advise(lifetime: Lifetime, handler: (Event<K, V>) -> Unit)

  /** Calls the handler for each entry with a lifetime that ends when the entry is removed or replaced. */
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val entryLifetimes = HashMap<K, LifetimeDefinition>()
    advise(lifetime) { event ->
      entryLifetimes.remove(event.key)?.terminate()
      when (event) {
        is Event.Add -> handler(lifetime.createNested().also { entryLifetimes[event.key] = it }, event.key, event.newValue)
        is Event.Update -> handler(lifetime.createNested().also { entryLifetimes[event.key] = it }, event.key, event.newValue)
        is Event.Remove -> {}
      }
    }
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, Pair<K, V>) -> Unit) = view(lifetime) { lt: Lifetime, k: K, v: V -> handler(lt, k to v) }
}

open class ViewableMap<K : Any, V : Any> : IViewableMap<K, V>, AbstractMutableMap<K, V>() {
  private val map = LinkedHashMap<K, V>()
  private val changes = Signal<IViewableMap.Event<K, V>>()

  override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = map.entries

  override fun put(key: K, value: V): V? {
    val old = map.put(key, value)
    when {
      old == null -> changes.fire(IViewableMap.Event.Add(key, value))
      old != value -> changes.fire(IViewableMap.Event.Update(key, old, value))
    }
    return old
  }

  override fun remove(key: K): V? = map.remove(key)?.also { changes.fire(IViewableMap.Event.Remove(key, it)) }

  override fun clear() = map.keys.toList().forEach { remove(it) }

  override fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    if (!lifetime.isAlive) return
    for ((k, v) in map.entries.toList()) handler(IViewableMap.Event.Add(k, v))
    changes.advise(lifetime, handler)
  }
}

open class ViewableList<T : Any> : AbstractMutableList<T>() {
  private val list = ArrayList<T>()
  override val size: Int get() = list.size
  override fun get(index: Int) = list[index]
  override fun add(index: Int, element: T) = list.add(index, element)
  override fun removeAt(index: Int) = list.removeAt(index)
  override fun set(index: Int, element: T) = list.set(index, element)
}
