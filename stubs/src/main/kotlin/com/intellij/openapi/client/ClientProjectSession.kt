// Stand-in for the IDE platform's client sessions: only the members this project calls.
package com.intellij.openapi.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase

open class ClientProjectSession(val project: Project) : UserDataHolderBase(), Disposable {
  override fun dispose() {}
}
