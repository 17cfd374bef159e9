// Stand-in for the platform's tooltip link handler: only the members this project calls.
package com.intellij.codeInsight.highlighting

import com.intellij.openapi.editor.Editor

abstract class TooltipLinkHandler {
  open fun handleLink(refSuffix: String, editor: Editor): Boolean = false
}
