@file:JvmName("ThinClientTerminalActionConfigurationCustomizerKt")

package com.jetbrains.thinclient.terminal

import com.intellij.openapi.diagnostic.Logger

/**
 * Shared top-level logger for this package, keyed to the customizer class.
 */
internal val logger = Logger.getInstance(ThinClientTerminalActionConfigurationCustomizer::class.java)
