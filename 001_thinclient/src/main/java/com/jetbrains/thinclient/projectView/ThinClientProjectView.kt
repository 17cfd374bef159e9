/*
 * Project view that reports the show-members option as unsupported.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.openapi.project.Project

@Suppress("UnstableApiUsage")
class ThinClientProjectView(project: Project) : ProjectViewImpl(project) {
  override fun isShowMembersOptionSupported() = false
}
