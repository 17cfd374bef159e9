// Stand-in for the IDE platform's com.intellij.ide start-up and settings classes: only the members this project calls.
package com.intellij.ide

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.text.MessageFormat
import java.util.ResourceBundle

interface ApplicationInitializedListener {
  fun componentsInitialized()
}

@Service
class GeneralSettings {
  var showTipsOnStartup = true
  var reopenLastProject = true
  companion object {
    @JvmStatic fun getInstance() = service<GeneralSettings>()
  }
}

data class CliResult(val exitCode: Int, val message: String?) {
  companion object {
    @JvmField val OK = CliResult(0, null)
  }
}

object IdeBundle {
  @JvmStatic fun message(key: String, vararg params: Any?): String = MessageFormat.format(ResourceBundle.getBundle("messages.IdeBundle").getString(key), *params)
}
