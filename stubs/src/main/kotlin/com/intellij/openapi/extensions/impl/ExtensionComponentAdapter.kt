// Stand-in for the IDE platform's extension adapter: only the members this project calls.
package com.intellij.openapi.extensions.impl

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPoint
import com.intellij.serviceContainer.ExtensionDescriptor
import com.intellij.serviceContainer.Plugins

// A plugin.xml extension is created on first use; a point declared with a beanClass gets a bean whose String fields take the XML attributes.
class ExtensionComponentAdapter(private val descriptor: ExtensionDescriptor?, private var instance: Any?, private val point: ExtensionPoint<*>) {
  val orderId get() = descriptor?.attributes?.get("id")
  private val beanClass = Plugins.extensionPoints[point.name]
  val assignableToClassName: String = descriptor?.implementation ?: beanClass ?: instance!!.javaClass.name
  private var failed = false

  @Synchronized fun getInstance(): Any? {
    if (instance == null && !failed) try {
      val o = point.area.owner.instantiateClass<Any>(assignableToClassName)
      if (beanClass != null) for ((k, v) in descriptor!!.attributes) {
        generateSequence<Class<*>>(o.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
          .firstOrNull { it.name == k && it.type == String::class.java }?.apply { isAccessible = true }?.set(o, v)
      }
      instance = o
    }
    catch (e: Throwable) {
      failed = true
      Logger.getInstance(ExtensionComponentAdapter::class.java).error("cannot create extension of ${point.name}", e)
    }
    return instance
  }
}
