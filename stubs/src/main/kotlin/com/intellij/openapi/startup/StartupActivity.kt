// Stand-in for the IDE platform's StartupActivity: only the members this project calls.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface StartupActivity {
  fun runActivity(project: Project)
  interface DumbAware : StartupActivity, com.intellij.openapi.project.DumbAware
}
