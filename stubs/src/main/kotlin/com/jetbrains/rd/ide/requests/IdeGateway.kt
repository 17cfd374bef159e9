// Stand-in for the rd IDE gateway to the host: only the members this project calls.
package com.jetbrains.rd.ide.requests

import com.jetbrains.rider.model.*

interface IdeGateway {
  fun sendEditorChange(change: RdCaretModelChange, oldVersion: RdEditorVersion, newVersion: RdEditorVersion, documentVersion: RdDocumentVersion)
}
