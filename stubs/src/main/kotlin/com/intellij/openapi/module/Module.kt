// Stand-in for the IDE platform's Module: only the members this project calls.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder

interface Module : UserDataHolder {
  val name: String
  val project: Project
}
