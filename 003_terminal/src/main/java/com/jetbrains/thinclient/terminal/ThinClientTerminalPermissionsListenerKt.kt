@file:JvmName("ThinClientTerminalPermissionsListenerKt")

package com.jetbrains.thinclient.terminal

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.rd.util.userData
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Per-session lifetime of the "terminal disabled" warnings; null or terminated means none are
 * shown.
 */
internal var ClientProjectSession.disabledNotificationLt: LifetimeDefinition? by userData()
