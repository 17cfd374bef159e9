// Stand-in for project view: only the members this project calls.
package com.intellij.ide.projectView

abstract class ProjectView {
  abstract fun isShowMembersOptionSupported(): Boolean
}
