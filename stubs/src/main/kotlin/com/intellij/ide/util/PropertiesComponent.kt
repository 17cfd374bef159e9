// Stand-in for the IDE platform's PropertiesComponent: only the members this project calls.
package com.intellij.ide.util

import com.intellij.openapi.application.PathManager
import java.io.File
import java.util.Properties

// Application-level values kept across runs in <config>/options/<name>.properties (also the Registry's store).
class PropertiesComponent(name: String) {
  private val file = File(PathManager.getConfigPath(), "options/$name.properties")
  private val props = Properties().apply { if (file.isFile) file.inputStream().use { load(it) } }

  fun getValue(name: String): String? = props.getProperty(name)
  fun getBoolean(name: String) = getValue(name).toBoolean()
  fun setValue(name: String, value: Boolean) = setValue(name, value.toString())
  @Synchronized fun setValue(name: String, value: String) {
    props.setProperty(name, value)
    file.parentFile.mkdirs()
    file.outputStream().use { props.store(it, null) }
  }

  companion object {
    @JvmStatic fun getInstance() = PropertiesComponent("other")
  }
}
