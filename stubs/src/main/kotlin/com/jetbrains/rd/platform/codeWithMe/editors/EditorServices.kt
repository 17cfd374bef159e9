// Stand-in for the rd platform's shared editor services: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe.editors

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

abstract class CodeWithMeEditorService(project: Project) {
  abstract fun serverNotify(document: Document, clientId: ClientId)
  abstract fun getActiveClients(editor: Editor): List<ClientId>
}

abstract class GuestNavigationService(project: Project) {
  abstract fun navigateViaBackend(pathRelativeToBasePath: String, offset: Int)
}
