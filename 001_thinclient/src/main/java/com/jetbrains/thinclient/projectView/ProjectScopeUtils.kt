/*
 * Resolves a display colour for a project scope model. It prefers a colour named by a same-named
 * scope in the project's scope holders, then the model's colour name, then its raw colour value,
 * and otherwise returns null.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.openapi.project.Project
import com.intellij.psi.search.scope.packageSet.NamedScopesHolder
import com.intellij.ui.FileColorManager
import com.jetbrains.rider.model.RdProjectScope
import java.awt.Color

object ProjectScopeUtils {

  fun getScopeColor(project: Project, colorManager: FileColorManager, scopeModel: RdProjectScope): Color? {
    val fileColor: Color?
    var color: Color? = null

    // Holders are tried in order, and the first whose scope has a default colour name that the
    // colour manager resolves wins.
    for (scopeHolder in NamedScopesHolder.getAllNamedScopeHolders(project)) {
      val scopeFromManager = scopeHolder.getScope(scopeModel.name)
      if (scopeFromManager != null) {
        val colorName = scopeFromManager.defaultColorName
        if (colorName != null) {
          color = colorManager.getColor(colorName)
          if (color != null)
            return color
        }
      }
    }

    fileColor = scopeModel.colorName?.let {
      colorManager.getColor(it)
    }

    // A resolved colour name beats the raw integer colour; if neither exists, color stays null.
    if (fileColor != null)
      color = fileColor
    else if (scopeModel.color != null)
      color = Color(scopeModel.color!!)

    return color
  }
}
