// Stand-in for named scopes: only the members this project calls.
package com.intellij.psi.search.scope.packageSet

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase

class NamedScope(val scopeId: String, val defaultColorName: String?)

class NamedScopesHolder {
  val scopes = ArrayList<NamedScope>()
  fun getScope(name: String?) = scopes.firstOrNull { it.scopeId == name }

  companion object {
    private val KEY = Key.create<NamedScopesHolder>("scopes")
    @JvmStatic fun getAllNamedScopeHolders(project: Project) = arrayOf((project as UserDataHolderBase).putUserDataIfAbsent(KEY, NamedScopesHolder()))
  }
}
