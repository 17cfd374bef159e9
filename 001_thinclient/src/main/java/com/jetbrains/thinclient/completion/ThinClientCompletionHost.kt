/*
 * Configures preemptive completion for the thin client. Lookup items are created as
 * ThinClientLookupItem, and the session-start and pre-insert hooks do nothing. The consumer counts
 * as ready once the session is Completed or Inactive.
 */
package com.jetbrains.thinclient.completion

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.completion.CompletionSessionState
import com.jetbrains.rdclient.completion.PreemptiveCompletionHost
import com.jetbrains.rdclient.completion.ProtocolLookupItem
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.CompleteData
import com.jetbrains.rider.model.CompletionItem

class ThinClientCompletionHost(project: Project) : PreemptiveCompletionHost(project) {
  override fun createProtocolLookupItem(backend: IdeBackend, completionItem: CompletionItem, completeCall: IRdCall<CompleteData, Boolean>, currentSessionLifetime: Lifetime): ProtocolLookupItem {
    return ThinClientLookupItem(backend, completionItem, completeCall, currentSessionLifetime)
  }

  override fun initParams() {
    // Additions within the 20-unit merging span are combined into one request. Because each add
    // restarts the timer, a steady stream of additions keeps postponing the flush.
    preemptiveCompletionQueue.mergingTimeSpan = 20
    preemptiveCompletionQueue.restartTimerOnAdd = true
  }

  override fun completionStarted(sessionLifetime: Lifetime, offset: Int) {
    // Intentionally empty
  }

  override fun beforeCompletionItemInserted(backend: IdeBackend) {
    // Intentionally empty
  }

  override fun isConsumerReady(): Boolean = state.value == CompletionSessionState.Completed || state.value == CompletionSessionState.Inactive
}
