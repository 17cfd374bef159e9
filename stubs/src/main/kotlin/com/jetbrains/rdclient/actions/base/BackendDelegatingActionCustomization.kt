// Stand-in for the client's delegated actions: only the members this project calls.
package com.jetbrains.rdclient.actions.base

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rdclient.protocol.hasProtocol

/** Decides whether the action (attribute actionId) is handed to the host. */
abstract class BackendDelegatingActionCustomization {
  open fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String) =
    CommonDataKeys.PROJECT.getData(dataContext)?.hasProtocol == true

  companion object {
    val EP_NAME = ExtensionPointName<BackendDelegatingActionCustomization>("com.intellij.rdclient.backendDelegatingActionCustomization")
  }
}
