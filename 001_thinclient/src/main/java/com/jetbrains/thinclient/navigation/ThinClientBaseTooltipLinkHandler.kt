/*
 * Forwards a clicked tooltip link to the backend. It needs the editor's project and text control
 * id, then fires a request carrying the subclass's prefix, the link suffix and that id.
 */
package com.jetbrains.thinclient.navigation

import com.intellij.codeInsight.highlighting.TooltipLinkHandler
import com.intellij.openapi.editor.Editor
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.TooltipLinkNavigationRequest
import com.jetbrains.rider.model.navigationModel

abstract class ThinClientBaseTooltipLinkHandler(private val refPrefix: String) : TooltipLinkHandler() {
  override fun handleLink(refSuffix: String, editor: Editor): Boolean {
    val project = editor.project ?: return false
    val controlId = editor.getTextControlId()

    if (controlId != null) {
      IdeBackend.getInstance(project).solution.navigationModel.tooltipLinkClicked.fire(
        TooltipLinkNavigationRequest(refPrefix, refSuffix, controlId)
      )
      return true
    }

    // Without a text control id the link is reported as unhandled.
    return false
  }
}
