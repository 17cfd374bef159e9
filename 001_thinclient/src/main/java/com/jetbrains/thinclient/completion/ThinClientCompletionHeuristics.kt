/*
 * Tunes completion heuristics for the thin client. Rescheduling is refused while following a lead
 * user that is not fully synced, and terminate-if-no-results advice is ignored.
 */
package com.jetbrains.thinclient.completion

import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rdclient.completion.CompletionSessionHeuristics

class ThinClientCompletionHeuristics(project: Project) : CompletionSessionHeuristics(project) {
  override fun shouldRescheduleDefaultStrategy(character: Char?): Boolean {
    val userManager = UserManager.getInstance(project)
    val userWeAreFollowingNow = userManager.lead.value

    // With no lead user, the base rule decides.
    if (userWeAreFollowingNow != null && !userManager.isFullSyncWith(userWeAreFollowingNow)) {
      return false
    }

    return super.shouldRescheduleDefaultStrategy(character)
  }

  override fun adviceTerminateIfNoResults(project: Project) {
    // Disable
  }
}
