/*
 * Looks up localized UI strings in one resource bundle, which is loaded on first use, and fills
 * their placeholders with MessageFormat.
 */
package com.jetbrains.thinclient

import java.text.MessageFormat
import java.util.ResourceBundle

object IntellijClientBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.IntellijClientBundle") }

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
