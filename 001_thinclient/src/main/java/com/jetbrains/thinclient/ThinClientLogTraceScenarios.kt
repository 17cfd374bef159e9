/*
 * Declares log trace scenarios for connections and actions. When the object is first used, it adds
 * thin client and protocol log categories to the shared document, editor, completion and protocol
 * scenarios.
 */
package com.jetbrains.thinclient

import com.jetbrains.rdclient.diagnostics.LogTraceScenario
import com.jetbrains.rdclient.diagnostics.RdLogTraceScenarios

object ThinClientLogTraceScenarios
{
  object Connections : LogTraceScenario(
    "#com.jetbrains.thinclient.ThinClientProjectInitializer",
    "#com.jetbrains.thinclient.ThinClientConnectionHandler"
  )

  object Actions : LogTraceScenario("#com.jetbrains.rdclient.actions.cwm")

  init {
    RdLogTraceScenarios.Documents.extend(
      "#com.jetbrains.rd.ide.document",
      "#com.jetbrains.rd.ide.requests",
      "#com.jetbrains.rdclient.requests",
      "#com.jetbrains.thinclient.document"
    )
    /**
     * Must follow the Documents extension above, since it copies all of Documents' categories into
     * Editors, including those just added.
     */
    RdLogTraceScenarios.Editors.extend(*RdLogTraceScenarios.Documents.categories.toTypedArray())
    RdLogTraceScenarios.Editors.extend(
      "#com.jetbrains.thinclient.editors",
      "#com.jetbrains.rdclient.editorActions.cwm",
    )
    RdLogTraceScenarios.Completion.extend(
      "#com.jetbrains.rdclient.completion.cwm",
      "#com.jetbrains.thinclient.completion"
    )
    RdLogTraceScenarios.Protocol.extend(
      "#com.jetbrains.rd.platform.protocol"
    )
  }
}
