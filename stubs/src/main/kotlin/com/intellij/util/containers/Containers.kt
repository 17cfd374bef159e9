// Stand-in for the IDE platform's containers: only the members this project calls.
package com.intellij.util.containers

import java.lang.ref.SoftReference
import java.util.AbstractMap.SimpleEntry

object ContainerUtil {
  // Values are softly held: a collected value reads as absent.
  @JvmStatic fun <K : Any, V : Any> createSoftValueMap(): MutableMap<K, V> = object : AbstractMutableMap<K, V>() {
    val map = HashMap<K, SoftReference<V>>()
    override fun get(key: K) = map[key]?.get()
    override fun put(key: K, value: V) = map.put(key, SoftReference(value))?.get()
    override fun remove(key: K) = map.remove(key)?.get()
    override val entries get() = map.entries.mapNotNullTo(LinkedHashSet<MutableMap.MutableEntry<K, V>>()) { e -> e.value.get()?.let { SimpleEntry(e.key, it) } }
  }
}

class BidirectionalMap<K, V> : HashMap<K, V>() {
  fun getKeysByValue(value: V) = keys.filter { get(it) == value }.ifEmpty { null }
}
