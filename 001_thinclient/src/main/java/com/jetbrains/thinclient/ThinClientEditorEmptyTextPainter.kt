/*
 * Paints the hints shown in an empty editor area of the thin client: a line naming the host, then
 * Search Everywhere, the project view with its shortcut, and recent files.
 */
package com.jetbrains.thinclient

import com.intellij.ide.IdeBundle
import com.intellij.ide.actions.ActivateToolWindowAction
import com.intellij.openapi.fileEditor.impl.EditorEmptyTextPainter
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.impl.ProjectFrameHelper
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.getHost
import javax.swing.JComponent

class ThinClientEditorEmptyTextPainter : EditorEmptyTextPainter()
{
  override fun advertiseActions(splitters: JComponent, painter: UIUtil.TextPainter) {
    val window = UIUtil.getWindow(splitters)
    val frameHelper = ProjectFrameHelper.getFrameHelper(window)
    // With no frame helper or project for the window, or with a disposed project, nothing at all
    // is painted.
    val currentProject = frameHelper?.project ?: return

    if (currentProject.isDisposed) return

    // Uses the host user's name when the host and its name are known, otherwise the literal word
    // host.
    UserManager.getInstance(currentProject).getHost()?.name?.let { host ->
      appendLine(painter, IntellijClientBundle.message("editor.empty.text", host))
    } ?: run {
      appendLine(painter, IntellijClientBundle.message("editor.empty.text", "host"))
    }

    appendSearchEverywhere(painter)

    val action = ActivateToolWindowAction.getActionIdForToolWindow(ToolWindowId.PROJECT_VIEW)
    appendAction(painter, IdeBundle.message("empty.text.project.view"), getActionShortcutText(action))

    appendAction(painter, IdeBundle.message("empty.text.recent.files"), getActionShortcutText("RecentFiles"))
  }
}
