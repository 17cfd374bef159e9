// Stand-in for the rd platform's URL helper: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe.util

import com.intellij.openapi.ui.Messages
import java.net.URI

object UrlUtil {
  fun parseOrShowError(url: String): URI? = try {
    URI(url.trim()).also { require(it.scheme != null && it.host != null) }
  } catch (e: Exception) {
    Messages.showErrorDialog("'$url' is not a valid URL", "Code With Me")
    null
  }
}
