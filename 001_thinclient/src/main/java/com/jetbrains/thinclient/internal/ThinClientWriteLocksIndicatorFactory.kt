/*
 * Registers the write-lock indicator as a status bar widget that is offered for every project and
 * every status bar. The factory and the widget share one ID constant, so the widget's ID() matches
 * the factory's getId().
 */
package com.jetbrains.thinclient.internal

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.jetbrains.thinclient.IntellijClientBundle

class ThinClientWriteLocksIndicatorFactory : StatusBarWidgetFactory {
  companion object {
    /**
     * Returned by both getId here and the indicator's ID().
     */
    const val ID: String = "ThinClientWriteLocks"
  }

  override fun getId(): String = ID

  override fun getDisplayName(): String = IntellijClientBundle.message("locks.indicator.name")

  override fun isAvailable(project: Project) = true

  override fun createWidget(project: Project) = ThinClientWriteLocksIndicator(project)

  override fun disposeWidget(widget: StatusBarWidget) {
    // createWidget returns the indicator, and disposing it terminates its lifetime.
    Disposer.dispose(widget)
  }

  override fun canBeEnabledOn(statusBar: StatusBar) = true
}
