// Stand-in for named scopes: only the members this project calls.
package com.intellij.psi.search.scope.packageSet

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class NamedScope(val scopeId: String, val defaultColorName: String?)

@Service(Service.Level.PROJECT)
class NamedScopesHolder {
  val scopes = ArrayList<NamedScope>()
  fun getScope(name: String?) = scopes.firstOrNull { it.scopeId == name }

  companion object {
    /**
     * One holder here, while the platform returns two, local and shared.
     */
    @JvmStatic fun getAllNamedScopeHolders(project: Project) = arrayOf(project.service<NamedScopesHolder>())
  }
}
