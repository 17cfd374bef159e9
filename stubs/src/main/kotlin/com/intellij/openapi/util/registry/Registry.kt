// Stand-in for the IDE platform's Registry: only the members this project calls.
package com.intellij.openapi.util.registry

import com.intellij.ide.util.PropertiesComponent

// A named setting (unset reads as false), kept across runs in <config>/options/registry.properties.
class RegistryValue(private val key: String) {
  fun asBoolean() = PropertiesComponent("registry").getBoolean(key)
  fun setValue(value: Boolean) = PropertiesComponent("registry").setValue(key, value)
}

object Registry {
  @JvmStatic fun get(key: String) = RegistryValue(key)
}
