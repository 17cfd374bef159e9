/*
 * Policy that always reports the custom typing session as forcibly disabled.
 */
package com.jetbrains.thinclient.editorActions

import com.jetbrains.rdclient.editorActions.CustomTypingSessionPolicy

class ThinClientTypingSessionPolicy : CustomTypingSessionPolicy {
  override fun forceDisable() = true
}
