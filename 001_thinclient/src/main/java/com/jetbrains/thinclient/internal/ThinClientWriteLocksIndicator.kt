/*
 * Shows in the status bar the first seven characters of the name of any user who takes a foreign
 * write lock, in bold red, and later returns to a grey idle label. install subscribes to the
 * backend's writeLockAcquired signal under a lifetime nested in the project's lifetime. Each event
 * updates the text and queues a reset on a merging queue with a one-second span. dispose
 * terminates that lifetime, which ends the subscription and turns any reset still queued into a
 * no-op.
 */
package com.jetbrains.thinclient.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.impl.status.TextPanel
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.WriteLockInfo
import com.jetbrains.thinclient.IntellijClientBundle
import java.awt.Color
import java.awt.Font
import javax.swing.JComponent

class ThinClientWriteLocksIndicator(val project: Project) : TextPanel(), CustomStatusBarWidget {
  private val lifetimeDef: LifetimeDefinition = project.lifetime.createNested()
  /**
   * Every reset is queued under the same identity "update", so resets still pending from a burst
   * of lock events merge into one.
   */
  private val clearTextQueue = MergingUpdateQueue("clearTextQueue", 1_000, true, MergingUpdateQueue.ANY_COMPONENT)

  private val logger = Logger.getInstance(ThinClientWriteLocksIndicator::class.java)

  init {
    // Sets the idle look at construction, so the widget shows it before any lock arrives.
    resetText()
  }

  override fun ID(): String = ThinClientWriteLocksIndicatorFactory.ID

  override fun install(statusBar: StatusBar) {
    val ideBackend = IdeBackend.getInstance(project)
    ideBackend.solution.writeLockAcquired.advise(lifetimeDef) { lockInfo: WriteLockInfo ->
      logger.info("foreign write lock by ${lockInfo.userName} with action ${lockInfo.actionName}")
      updateState(lockInfo.userName)
    }
  }

  private fun updateState(userName: String) {
    // A nine-letter name such as "alexander" becomes "alexand"; shorter names are kept whole and
    // an empty name leaves empty text.
    val substringLength = userName.length.coerceAtMost(7)
    text = userName.substring(0, substringLength)
    foreground = Color.RED
    font = Font(Font.MONOSPACED, Font.BOLD, 12)

    clearTextQueue.queue(object : Update("update") {
      override fun run() {
        // Skips the reset once dispose has terminated the lifetime.
        if (lifetimeDef.isNotAlive)
          return

        resetText()
      }
    })
  }

  private fun resetText() {
    foreground = Color.GRAY
    font = Font(Font.MONOSPACED, Font.PLAIN, 12)
    text = IntellijClientBundle.message("locks.indicator.idle", "...  ")
  }

  override fun dispose() {
    lifetimeDef.terminate()
  }

  override fun getComponent(): JComponent = this
}
