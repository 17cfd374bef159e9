/*
 * Gives the protocol completion contributor a ThinClientCompletionProvider bound to this same
 * contributor instance.
 */
package com.jetbrains.thinclient.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.jetbrains.rdclient.completion.ProtocolCompletionContributor

class ThinClientCompletionContributor : ProtocolCompletionContributor() {
  override fun createCompletionProvider(): CompletionProvider<CompletionParameters> = ThinClientCompletionProvider(this)
}
