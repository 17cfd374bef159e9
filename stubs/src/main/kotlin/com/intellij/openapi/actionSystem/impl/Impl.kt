// Stand-in for the IDE platform's actionSystem.impl: only the members this project calls.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.util.Key

object ActionButton {
  @JvmField val CUSTOM_HELP_TOOLTIP = Key.create<Any>("CUSTOM_HELP_TOOLTIP")
}

interface ActionConfigurationCustomizer {
  fun customize(actionManager: ActionManager) {}
  interface LightCustomizeStrategy {
    suspend fun customize(actionRegistrar: ActionRuntimeRegistrar)
  }
}
