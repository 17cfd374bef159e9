/*
 * Replaces the registered 'Terminal.NewTab' action with MyTerminalNewTabAction at action
 * configuration time, writing a trace log line first.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.diagnostic.Logger

internal val logger = Logger.getInstance(ThinClientTerminalActionConfigurationCustomizer::class.java)

internal class ThinClientTerminalActionConfigurationCustomizer : ActionConfigurationCustomizer,
                                                                 ActionConfigurationCustomizer.LightCustomizeStrategy {

  override suspend fun customize(actionRegistrar: ActionRuntimeRegistrar) {
    logger.trace("Patch action 'Terminal.NewTab'...")
    // The action id must match the terminal plugin's id exactly, or the replacement has no effect.
    actionRegistrar.replaceAction("Terminal.NewTab", MyTerminalNewTabAction())
  }
}
