// Stand-in for the IDE platform's browser launcher: prints the URL it is given.
package com.intellij.ide

import com.intellij.openapi.project.Project

object BrowserUtil {
  fun browse(url: String, project: Project?) = println("Browse: $url")
}
